/*
 * Holds a coin's icon value, key and address, set once in the constructor and read through
 * getters.
 */
package co.syteren.wallet.models;

public class CoinReceive {
    private String ivCoin, coinKey, coinAddress;

    public String getIvCoin() {
        return ivCoin;
    }

    public String getCoinKey() {
        return coinKey;
    }

    public String getCoinAddress() {
        return coinAddress;
    }

    public CoinReceive(String ivCoin, String coinKey, String coinAddress) {
        this.ivCoin = ivCoin;
        this.coinKey = coinKey;
        this.coinAddress = coinAddress;
    }
}
