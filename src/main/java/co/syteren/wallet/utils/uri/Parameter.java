package co.syteren.wallet.utils.uri;

/**
 * One parameter of a payment URI: its value and whether the URI marks it as required.
 */
public class Parameter {
    private final String value;
    private final boolean required;

    public Parameter(String value, boolean required) {
        this.value = value;
        this.required = required;
    }

    public String getValue() {
        return value;
    }

    public boolean isRequired() {
        return required;
    }
}
