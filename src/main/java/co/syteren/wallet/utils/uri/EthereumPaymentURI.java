/*
 * Builds and reads ethereum: payment URIs of the form ethereum:address?name=value&req-name=value.
 * The Builder collects an address, a numeric value, gas, data and any extra named parameters, and
 * the private constructor folds them into one map from name to Parameter, where each Parameter
 * holds a value string and a required flag. The getters and getURI read only that map. parse goes
 * the other way: it splits the text on '?', '&' and '=', decodes each piece and feeds the result
 * back through the same Builder. Because both directions share that map layout, a URI from getURI
 * can be parsed back.
 */
package co.syteren.wallet.utils.uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to generate/handle an ethereum: scheme URI
 *
 * Optional parameters are represented with parameter_name=parameter_value,
 * required ones with req-parameter_name=parameter_value.
 */
public class EthereumPaymentURI {

    private final static String SCHEME = "ethereum:";
    private final static String PARAMETER_VALUE = "value";
    private final static String PARAMETER_GAS = "gas";
    private final static String PARAMETER_DATA = "data";

    private final String address;
    /**
     * Holds value, gas and data under their fixed keys next to the extra parameters. getParameters
     * and the three getters split this map back apart by key.
     */
    private final HashMap<String, Parameter> parameters;

    private EthereumPaymentURI(Builder builder) {
        this.address = builder.address;
        this.parameters = new HashMap<>();

        if (builder.value != null) {
            // Double's text form is stored, so 1.5 becomes "1.5" but 0.0001 becomes "1.0E-4", and
            // getURI writes that text unchanged.
            this.parameters.put(PARAMETER_VALUE, new Parameter(String.valueOf(builder.value), false));
        }

        if (builder.gas != null) {
            this.parameters.put(PARAMETER_GAS, new Parameter(builder.gas, false));
        }

        if (builder.data != null) {
            this.parameters.put(PARAMETER_DATA, new Parameter(builder.data, false));
        }

        if (builder.otherParameters != null) {
            // putAll runs after the fixed keys are set, so an extra parameter named "value", "gas"
            // or "data" replaces the one given through its dedicated builder method.
            this.parameters.putAll(builder.otherParameters);
        }
    }

    public String getAddress() {
        return this.address;
    }

    /**
     * @return The value parameter, or null if absent
     */
    public Double getValue() {
        if (parameters.get(PARAMETER_VALUE) == null) {
            return null;
        }
        // Parses the stored text on each call. This throws NumberFormatException if a non-numeric
        // "value" arrived through Builder.parameter.
        return Double.valueOf(parameters.get(PARAMETER_VALUE).getValue());
    }

    /**
     * @return The gas parameter, or null if absent
     */
    public String getGas() {
        if (parameters.get(PARAMETER_GAS) == null) {
            return null;
        }
        return parameters.get(PARAMETER_GAS).getValue();
    }

    /**
     * @return The data parameter, or null if absent
     */
    public String getData() {
        if (parameters.get(PARAMETER_DATA) == null) {
            return null;
        }
        return parameters.get(PARAMETER_DATA).getValue();
    }

    /**
     * Variables/Optional parameters that may be in the payment request
     * @return The variable/optional parameters
     */
    public HashMap<String, Parameter> getParameters() {
        // Works on a copy so removing the three fixed keys does not touch this object's map. The
        // Parameter objects inside are still the same instances.
        HashMap<String, Parameter> data = new HashMap<>(parameters);

        data.remove(PARAMETER_VALUE);
        data.remove(PARAMETER_GAS);
        data.remove(PARAMETER_DATA);

        return data;
    }

    /**
     * @return The built URI with percent-encoded parameters
     */
    public String getURI() {
        // A null params means no pair has been written yet, which is how the first pair avoids a
        // leading '&'. Pairs come out in HashMap iteration order, not in the order they were
        // added.
        String params = null;

        try {
            for (Map.Entry<String, Parameter> p : parameters.entrySet()) {
                if (params == null) {
                    // Required parameters get a "req-" prefix, which Builder.parameter strips
                    // again when the URI is parsed.
                    if (p.getValue().isRequired()) {
                        // URLEncoder form-encodes a space as '+' and a literal '+' as %2B, so
                        // swapping '+' for %20 afterwards cannot alter a real plus: "a b+c"
                        // becomes "a+b%2Bc", then "a%20b%2Bc".
                        params = String.format("req-%s=%s", URLEncoder.encode(
                                p.getKey(), "UTF-8").replace("+", "%20"),
                                URLEncoder.encode(p.getValue().getValue(), "UTF-8").replace("+", "%20"));
                    } else {
                        params = String.format("%s=%s", URLEncoder.encode(
                                p.getKey(), "UTF-8").replace("+", "%20"),
                                URLEncoder.encode(p.getValue().getValue(), "UTF-8").replace("+", "%20"));
                    }
                } else {
                    if (p.getValue().isRequired()) {
                        params = String.format("%s&req-%s=%s", params, URLEncoder.encode(
                                p.getKey(), "UTF-8").replace("+", "%20"),
                                URLEncoder.encode(p.getValue().getValue(), "UTF-8").replace("+", "%20"));
                    } else {
                        params = String.format("%s&%s=%s", params, URLEncoder.encode(
                                p.getKey(), "UTF-8").replace("+", "%20"),
                                URLEncoder.encode(p.getValue().getValue(), "UTF-8").replace("+", "%20"));
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // UTF-8 is a charset every Java platform must support, so this branch is not reached
            // in practice.
            return null;
        }

        // The address is written without encoding. For address 0xabc with value 1.5 the result is
        // "ethereum:0xabc?value=1.5", and with no parameters just "ethereum:0xabc".
        return String.format("%s%s%s",
                SCHEME,
                getAddress(),
                (params == null) ? "" : String.format("?%s", params));
    }


    /**
     * Returns null for empty input, another scheme, more than one '?', an empty address, or a
     * parameter without a value. Each parameter's name and value are percent-decoded after
     * splitting, so an encoded '?', '&' or '=' stays in the value.
     */
    public static EthereumPaymentURI parse(String uri) {

        if (uri == null)
            return null;

        if (uri.isEmpty())
            return null;

        if (!uri.toLowerCase().startsWith(SCHEME))
            return null;

        // remove scheme (matched case-insensitively) and split into URI and params
        String uriSplit = uri.substring(SCHEME.length());
        // String.split drops trailing empty pieces, so "0xabc?" gives one piece and is treated as
        // having no parameters. A lone "?" gives zero pieces and is rejected below.
        ArrayList<String> splitBySection = new ArrayList<>(Arrays.asList(uriSplit.split("\\?")));
        if (splitBySection.size() != 1 && splitBySection.size() != 2) {
            return null;
        }

        // address part
        if (splitBySection.get(0).length() == 0)
            return null;

        // No params?
        if (splitBySection.size() == 1) {
            return new Builder()
                    .address(splitBySection.get(0))
                    .build();
        }

        // Split params
        List<String> splitParams = Arrays.asList(splitBySection
                .get(1)
                .split("&"));
        // This happens when the query holds only separators, e.g. "ethereum:0xabc?&": splitting
        // "&" on '&' yields no pieces, so only the address is kept.
        if (splitParams.isEmpty()) {
            return new Builder()
                    .address(splitBySection.get(0))
                    .build();
        }

        // Extract parameters
        HashMap<String, String> params = new HashMap<>();
        for (String p : splitParams) {
            // Only the first two pieces are used, so "a=b=c" keeps "b". An empty piece from
            // "x=1&&y=2" has no second element, so it falls into the catch and the whole parse
            // returns null.
            String[] split = p.split("=");
            try {
                // For a repeated key the last occurrence wins. URLDecoder also turns '+' into a space.
                params.put(URLDecoder.decode(split[0], "UTF-8"), URLDecoder.decode(split[1], "UTF-8"));
            } catch (ArrayIndexOutOfBoundsException | UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }

        // Return URI object
        Builder uriBuilder = new Builder()
                .address(splitBySection.get(0));

        if (params.containsKey(PARAMETER_VALUE)) {
            // A non-numeric value is not caught here, so NumberFormatException reaches the caller
            // instead of parse returning null.
            uriBuilder.value(Double.valueOf(params.get(PARAMETER_VALUE)));
            params.remove(PARAMETER_VALUE);
        }

        if (params.containsKey(PARAMETER_GAS)) {
            uriBuilder.gas(params.get(PARAMETER_GAS));
            params.remove(PARAMETER_GAS);
        }

        if (params.containsKey(PARAMETER_DATA)) {
            uriBuilder.data(params.get(PARAMETER_DATA));
            params.remove(PARAMETER_DATA);
        }

        // Add remaining parameters
        for (Map.Entry<String, String> p : params.entrySet()) {
            // Names still carrying "req-" are turned into required parameters by
            // Builder.parameter. For example, req-token=abc is stored as token, required.
            uriBuilder.parameter(p.getKey(), p.getValue());
        }

        return uriBuilder.build();
    }

    /**
     * Collects fields for EthereumPaymentURI. Every setter returns this so calls can be chained,
     * and build performs no checks, so a missing address prints as "null" in getURI.
     */
    public static class Builder {

        private String address;
        private Double value;
        private String gas;
        private String data;
        private HashMap<String, Parameter> otherParameters;

        public Builder() {

        }

        public Builder address(String address) {
            this.address = address;
            return this;
        }

        public Builder value(Double value) {
            this.value = value;
            return this;
        }

        public Builder gas(String gas) {
            this.gas = gas;
            return this;
        }

        public Builder data(String data) {
            this.data = data;
            return this;
        }

        public Builder parameter(String name, String value) {
            // The map is created only when the first extra parameter arrives. The constructor's
            // null check therefore skips putAll for builders without extras.
            if (otherParameters == null) {
                this.otherParameters = new HashMap<>();
            }

            if (name.startsWith("req-")) {
                // replace removes every "req-" in the name, not only the leading one, so
                // "req-a-req-b" is stored as "a-b".
                this.otherParameters.put(name.replace("req-", ""), new Parameter(value, true));
                return this;
            }

            this.otherParameters.put(name, new Parameter(value, false));
            return this;
        }

        public Builder requiredParameter(String name, String value) {
            if (otherParameters == null) {
                this.otherParameters = new HashMap<>();
            }

            // Unlike parameter, the name is stored exactly as given, with no "req-" stripping.
            this.otherParameters.put(name, new Parameter(value, true));
            return this;
        }

        public EthereumPaymentURI build() {
            return new EthereumPaymentURI(this);
        }
    }
}
