/*
 * Builds a detailed wallet view of one coin from a server JSON object and carries it between
 * Android components as a Parcel. The JSON constructor takes images, name, ticker, status, tech
 * and explorer links from the nested "wallet_struct" object. It takes the per-wallet balance,
 * address, QR image, USD total and rate from the outer object. The Parcel constructor and
 * writeToParcel copy the same seventeen strings in one fixed order.
 */
package co.syteren.wallet.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CoinInfo implements Parcelable {
    private String coverImage, name, ticker, uri, icon,status, balance, tech, link, tx, chartLink;
    /**
     * balance1 holds the outer "balance", while balance above holds wallet_struct.fields.balance.
     * total holds "total_usd".
     */
    private String balance1, balance_added, address, qrImg,total, rate;

    public String getCoverImage() {
        return coverImage;
    }

    public String getName() {
        return name;
    }

    public String getTicker() {
        return ticker;
    }

    public String getUri() {
        return uri;
    }

    public String getIcon() {
        return icon;
    }

    public String getStatus() {
        return status;
    }

    public String getBalance() {
        return balance;
    }

    public String getTech() {
        return tech;
    }

    public String getLink() {
        return link;
    }

    public String getTx() {
        return tx;
    }

    public String getChartLink() {
        return chartLink;
    }

    public String getBalance1() {
        return balance1;
    }

    public String getBalance_added() {
        return balance_added;
    }

    public String getAddress() {
        return address;
    }

    public String getQrImg() {
        return qrImg;
    }

    public String getTotal() {
        return total;
    }

    public String getRate() {
        return rate;
    }

    /**
     * Every key read with getJSONObject or getString must be present, otherwise a JSONException is
     * thrown and no object is built; only the explorer block is optional. Both images use the
     * "s256x256" entry of "cover_image" and "icon".
     */
    public CoinInfo(JSONObject object) throws Exception {
        JSONObject walletStruct = object.getJSONObject("wallet_struct");
        coverImage = walletStruct.getJSONObject("cover_image").getString("s256x256");
        name = walletStruct.getString("name");
        ticker = walletStruct.getString("ticker");
        uri = walletStruct.getString("uri");
        icon = walletStruct.getJSONObject("icon").getString("s256x256");
        status = walletStruct.getString("status");
        balance = walletStruct.getJSONObject("fields").getString("balance");
        tech = walletStruct.getString("tech");
        // When "explorer" is missing or not an object, link, tx and chartLink stay null. When it
        // is present, optString gives "" for any key missing inside it.
        if (walletStruct.optJSONObject("explorer") != null) {
            link = walletStruct.getJSONObject("explorer").optString("link");
            tx = walletStruct.getJSONObject("explorer").optString("tx");
            chartLink = walletStruct.getJSONObject("explorer").optString("chart_link");
        }

        // These six values come from the outer object, not from wallet_struct.
        balance1 = object.getString("balance");
        balance_added = object.getString("balance_added");
        address = object.getString("address");
        qrImg = object.getString("qr_image");
        total = object.getString("total_usd");
        rate = object.getString("rate");
    }

    /**
     * Reads field for field in the order writeToParcel writes: the eleven wallet_struct values
     * first, then the six outer ones. Null strings survive the round trip because writeString and
     * readString carry null.
     */
    protected CoinInfo(Parcel in) {
        coverImage = in.readString();
        name = in.readString();
        ticker = in.readString();
        uri = in.readString();
        icon = in.readString();
        status = in.readString();
        balance = in.readString();
        tech = in.readString();
        link = in.readString();
        tx = in.readString();
        chartLink = in.readString();

        balance1 = in.readString();
        balance_added = in.readString();
        address = in.readString();
        qrImg = in.readString();
        total = in.readString();
        rate = in.readString();
    }

    public static final Creator<CoinInfo> CREATOR = new Creator<CoinInfo>() {
        @Override
        public CoinInfo createFromParcel(Parcel in) {
            return new CoinInfo(in);
        }

        @Override
        public CoinInfo[] newArray(int size) {
            return new CoinInfo[size];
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
        parcel.writeString(coverImage);
        parcel.writeString(name);
        parcel.writeString(ticker);
        parcel.writeString(uri);
        parcel.writeString(icon);
        parcel.writeString(status);
        parcel.writeString(balance);
        parcel.writeString(tech);
        parcel.writeString(link);
        parcel.writeString(tx);
        parcel.writeString(chartLink);

        parcel.writeString(balance1);
        parcel.writeString(balance_added);
        parcel.writeString(address);
        parcel.writeString(qrImg);
        parcel.writeString(total);
        parcel.writeString(rate);
    }
}
