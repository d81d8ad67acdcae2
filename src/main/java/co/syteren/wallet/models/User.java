/*
 * Keeps the signed-in user's profile, balances, passphrase and token in one process-wide instance
 * obtained through getInstance. setData fills identity, profile and balance fields from a JSON
 * object, and updateProfileInfo refreshes only the editable profile fields. setAvatar turns
 * relative avatar paths into absolute addresses.
 */
package co.syteren.wallet.models;

import co.syteren.wallet.utils.Logger;

import org.json.JSONObject;

public class User {
    private String id;
    private String email;
    private String fullName, address, phone, gender, dob, status, avatar;
    private String dateCreate;
    private String token;

    private String passphrase;

    private String btc_balance, eth_balance, ripple_balance, aic_balance;
    private static User instance;

    private User() {
    }

    /**
     * Creates the single instance on the first call and returns that same object afterwards, so
     * every caller shares its state.
     */
    public static User getInstance() {
        if (instance == null)
            instance = new User();
        return instance;
    }

    /**
     * Passes the token already stored, so profile data can be refreshed without losing the login
     * token.
     */
    public void setData(JSONObject object) throws Exception {
        setData(object, token);
    }

    /**
     * optString gives "" for missing keys, so these fields hold "" rather than null when the
     * server omits them. token is taken as passed and can be null.
     */
    public void setData(JSONObject object, String token) throws Exception {
        id = object.optString("id");
        email = object.optString("email");

        fullName = object.optString("fullname");
        address = object.optString("address");
        phone = object.optString("phone");

        gender = object.optString("gender");
        avatar = object.optString("avatar");
        dob = object.optString("dob");

        status = object.optString("status");

        passphrase = object.optString("passphrase");

        btc_balance = object.optString("btc_balance");
        eth_balance = object.optString("eth_balance");
        ripple_balance = object.optString("ripple_balance");
        aic_balance = object.optString("aic_balance");

        this.token = token;
    }

    /**
     * Changes only fullname, address, phone, gender and dob, so email, avatar, balances,
     * passphrase and token keep their values.
     */
    public void updateProfileInfo(JSONObject object) throws Exception {
        fullName = object.optString("fullname");
        address = object.optString("address");
        phone = object.optString("phone");

        gender = object.optString("gender");
        dob = object.optString("dob");
    }

    public void updateProfileAvatar() throws Exception {

    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The "" fallbacks in these getters cover reads made before setData or updateProfileInfo has
     * run.
     */
    public String getFullName() {
        return fullName != null ? fullName : "";
    }

    public String getAddress() {
        return address != null ? address : "";
    }

    public String getPhone() {
        return phone != null ? phone : "";
    }

    public String getGender() {
        return gender != null ? gender : "";
    }

    public String getAvatar() {
        if (avatar != null) {
            Logger.d("AVatar", "get : " + avatar);
            return avatar;
        } else Logger.d("AVatar", "get null");
        return "";
    }

    public String getDob() {
        return dob != null ? dob : "";
    }

    public String getDateCreate() {
        return dateCreate;
    }

    public String getStatus() {
        return status != null ? status : "";
    }

    public String getPassphrase() {
        return passphrase;
    }

    public String getBtc_balance() {
        return btc_balance;
    }

    public String getEth_balance() {
        return eth_balance;
    }

    public String getRipple_balance() {
        return ripple_balance;
    }

    public String getAic_balance() {
        return aic_balance;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /**
     * A value not starting with "http" is treated as a path and prefixed with the API host. A
     * value starting with "http", which includes "https", is stored unchanged.
     */
    public void setAvatar(String avatar) {
        Logger.d("AVatar", "set : " + avatar);
        if (!avatar.startsWith("http")) {
            Logger.d("AVatar", "set http: " + avatar);
            avatar = "https://api-wallet.example/" + avatar;
        }

        this.avatar = avatar;
    }
}
