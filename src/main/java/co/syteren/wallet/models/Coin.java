/*
 * Holds one coin's display values (key, name, ticker, icon, balance, message, status) and lets
 * Android pass it between components as a Parcel. The values are set once in the constructor and
 * only read afterwards. writeToParcel and the Parcel constructor are a matched pair, and CREATOR
 * rebuilds an instance by reading back the same seven values in the order they were written.
 */
package co.syteren.wallet.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Coin implements Parcelable {
    private String key;
    private String name;
    private String ticker;
    private String icon;
    private String balance;
    private String message;
    private int status;

    public Coin(String key, String name, String ticker, String icon, String balance, int status, String message) {
        this.key = key;
        this.name = name;
        this.ticker = ticker;
        this.icon = icon;
        this.balance = balance;
        this.status = status;
        this.message = message;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getTicker() {
        return ticker;
    }

    public String getIcon() {
        return icon;
    }

    public String getBalance() {
        return balance;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Coin{" +
                "key='" + key + '\'' +
                ", name='" + name + '\'' +
                ", ticker='" + ticker + '\'' +
                ", icon='" + icon + '\'' +
                ", balance='" + balance + '\'' +
                '}';
    }

    /**
     * Reads in exactly the order writeToParcel writes: five strings (key through balance), then
     * message, then the status int. Reordering one side without the other would shift every later
     * value into the wrong field.
     */
    protected Coin(Parcel in) {
        key = in.readString();
        name = in.readString();
        ticker = in.readString();
        icon = in.readString();
        balance = in.readString();
        message = in.readString();
        status = in.readInt();
    }

    /**
     * Parcelable requires this: the framework calls createFromParcel to rebuild a Coin and
     * newArray to size arrays of them.
     */
    public static final Creator<Coin> CREATOR = new Creator<Coin>() {
        @Override
        public Coin createFromParcel(Parcel in) {
            return new Coin(in);
        }

        @Override
        public Coin[] newArray(int size) {
            return new Coin[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(key);
        parcel.writeString(name);
        parcel.writeString(ticker);
        parcel.writeString(icon);
        parcel.writeString(balance);
        parcel.writeString(message);
        parcel.writeInt(status);
    }
}
