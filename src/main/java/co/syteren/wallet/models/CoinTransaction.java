/*
 * Represents one wallet transaction: direction flag, amount, coin key, address, transaction id,
 * link, date, pending flag and confirmations. It can be parcelled between Android components. All
 * values are set once in the constructor, and writeToParcel and the Parcel constructor must keep
 * the same field order.
 */
package co.syteren.wallet.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CoinTransaction implements Parcelable {
    private boolean send;
    private String amount, key, address, txid, link;
    /**
     * date and confirmations are kept as the strings given and are never parsed here.
     */
    private String date;
    private boolean pending;
    private String confirmations;

    public CoinTransaction(boolean send, String amount, String key, String address, String txid, String link, String date, boolean pending, String confirmations) {
        this.send = send;
        this.amount = amount;
        this.key = key;
        this.address = address;
        this.txid = txid;
        this.link = link;
        this.date = date;
        this.pending = pending;
        this.confirmations = confirmations;
    }

    public boolean isSend() {
        return send;
    }

    public String getAmount() {
        return amount;
    }

    public String getKey() {
        return key;
    }

    public String getAddress() {
        return address;
    }

    public String getTxid() {
        return txid;
    }

    public String getLink() {
        return link;
    }

    public String getDate() {
        return date;
    }

    public boolean isPending() {
        return pending;
    }

    public String getConfirmations() {
        return confirmations;
    }

    /**
     * send and pending travel as one byte each, 1 for true and 0 for false, and any nonzero byte
     * reads back as true. The order is byte, six strings, byte, string, mirroring writeToParcel.
     */
    protected CoinTransaction(Parcel in) {
        send = in.readByte() != 0;
        amount = in.readString();
        key = in.readString();
        address = in.readString();
        txid = in.readString();
        link = in.readString();
        date = in.readString();
        pending = in.readByte() != 0;
        confirmations = in.readString();
    }

    public static final Creator<CoinTransaction> CREATOR = new Creator<CoinTransaction>() {
        @Override
        public CoinTransaction createFromParcel(Parcel in) {
            return new CoinTransaction(in);
        }

        @Override
        public CoinTransaction[] newArray(int size) {
            return new CoinTransaction[size];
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
        parcel.writeByte((byte) (send ? 1 : 0));
        parcel.writeString(amount);
        parcel.writeString(key);
        parcel.writeString(address);
        parcel.writeString(txid);
        parcel.writeString(link);
        parcel.writeString(date);
        parcel.writeByte((byte) (pending ? 1 : 0));
        parcel.writeString(confirmations);
    }
}
