package walletapi;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The in-memory state behind the stub: coins, accounts, their wallets and a chain of transactions
 * where each send mines one block. Callers hold the Ledger's monitor while using it.
 */
final class Ledger {
    /** Market data and looks of one coin; price is the fixed USD price of one unit. */
    record Coin(String key, String name, String ticker, String uri, BigDecimal price,
                BigDecimal opening, int rgb, String tech) {
    }

    static final List<Coin> COINS = List.of(
            new Coin("etm", "Elite", "ETM", "elite", new BigDecimal("0.25"), new BigDecimal("1000"), 0xA5139E,
                    "Elite (ETM): the app's own coin, account based, one block per send."),
            new Coin("btc", "Bitcoin", "BTC", "bitcoin", new BigDecimal("60000"), new BigDecimal("0.5"), 0xF7931A,
                    "Bitcoin (BTC): proof-of-work, SHA-256, UTXO based."),
            new Coin("eth", "Ethereum", "ETH", "ethereum", new BigDecimal("3000"), new BigDecimal("2"), 0x627EEA,
                    "Ethereum (ETH): smart-contract platform, account based."));

    /** One transfer on the chain; block is the number of sends made when it was mined. */
    record Tx(Coin coin, String txid, String from, String to, BigDecimal amount, long time, long block) {
    }

    /** A transaction as one wallet sees it. */
    record Entry(Tx tx, boolean send) {
    }

    static final class Wallet {
        final Coin coin;
        final String address;
        BigDecimal balance = BigDecimal.ZERO;
        final List<Entry> history = new ArrayList<>();

        Wallet(Coin coin, String address) {
            this.coin = coin;
            this.address = address;
        }
    }

    static final class Account {
        final String id, email, fullname;
        String password, code;
        boolean verified;
        final Map<String, Wallet> wallets = new LinkedHashMap<>();

        Account(String id, String email, String password) {
            this.id = id;
            this.email = email;
            this.password = password;
            this.fullname = email.substring(0, email.indexOf('@'));
        }
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneId.systemDefault());
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> faucets = new HashMap<>();
    final Map<String, Account> byEmail = new LinkedHashMap<>();
    final Map<String, Account> byToken = new HashMap<>();
    final Map<String, Tx> txs = new HashMap<>();
    final Map<String, String> mails = new HashMap<>();
    /** Sends made so far; each send mines one block. */
    long sends;

    Ledger() {
        for (Coin c : COINS) faucets.put(c.key(), address(c));
    }

    static Coin coin(String key) {
        for (Coin c : COINS) if (c.key().equalsIgnoreCase(key == null ? "" : key.trim())) return c;
        return null;
    }

    /** A new unverified account whose wallets hold the opening balance from the faucets. */
    Account open(String email, String password) {
        Account a = new Account(String.valueOf(byEmail.size() + 1), email, password);
        for (Coin c : COINS) {
            Wallet w = new Wallet(c, address(c));
            // Mined one block before now, so it is already confirmed.
            Tx tx = new Tx(c, txid(c), faucets.get(c.key()), w.address, c.opening(), System.currentTimeMillis(), sends - 1);
            txs.put(tx.txid(), tx);
            w.balance = c.opening();
            w.history.add(new Entry(tx, false));
            a.wallets.put(c.key(), w);
        }
        byEmail.put(email, a);
        return a;
    }

    /** Mines a send; the owner of the address (any account, same coin) is credited if there is one. */
    Tx transfer(Wallet from, String to, BigDecimal amount) {
        sends++;
        Tx tx = new Tx(from.coin, txid(from.coin), from.address, to, amount, System.currentTimeMillis(), sends);
        txs.put(tx.txid(), tx);
        from.balance = from.balance.subtract(amount);
        from.history.add(new Entry(tx, true));
        for (Account a : byEmail.values()) {
            Wallet owner = a.wallets.get(from.coin.key());
            if (owner.address.equalsIgnoreCase(to)) {
                owner.balance = owner.balance.add(amount);
                owner.history.add(new Entry(tx, false));
            }
        }
        return tx;
    }

    /** 0 while pending; after that, the number of sends made since it was mined. */
    long confirmations(Tx tx) {
        return Math.max(0, sends - tx.block());
    }

    void mail(String email, String text) {
        mails.put(email, text);
        System.out.println("mail to " + email + ": " + text);
    }

    String code() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    String token() {
        return hex(24);
    }

    String password() {
        String chars = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 10; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    private String address(Coin c) {
        return switch (c.key()) {
            case "eth" -> "0x" + hex(20);
            case "btc" -> "1" + hex(17);
            default -> "E" + hex(17);
        };
    }

    private String txid(Coin c) {
        return (c.key().equals("eth") ? "0x" : "") + hex(32);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** Amounts travel as plain strings without trailing zeros. */
    static String amount(BigDecimal v) {
        return v.signum() == 0 ? "0" : v.stripTrailingZeros().toPlainString();
    }

    static String usd(BigDecimal v) {
        return String.format(Locale.US, "$%,.2f", v);
    }

    static String rate(Coin c) {
        return "1 " + c.ticker() + " = $" + amount(c.price());
    }

    static String time(long millis) {
        return TIME.format(Instant.ofEpochMilli(millis));
    }
}
