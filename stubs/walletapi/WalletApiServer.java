// A stand-in for the wallet API server the app talks to, written from what the app sends and
// reads. Accounts, wallets and transactions live in memory; mail is printed to standard output.
package walletapi;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

import walletapi.Ledger.Account;
import walletapi.Ledger.Coin;
import walletapi.Ledger.Entry;
import walletapi.Ledger.Tx;
import walletapi.Ledger.Wallet;

public final class WalletApiServer {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final int PAGE_SIZE = 10;
    private static final int COVER_RGB = 0x1E2A44;

    private final Ledger ledger = new Ledger();
    private final HttpServer http;
    private final ExecutorService pool;
    private final String url;

    /** A computed reply: HTTP code, content type and body. */
    private record Reply(int code, String type, byte[] body) {
    }

    private WalletApiServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
        this.url = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static WalletApiServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        WalletApiServer server = new WalletApiServer(http, pool);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The text of the last mail sent to this address, or null. */
    public String lastMail(String email) {
        synchronized (ledger) {
            return email == null ? null : ledger.mails.get(email.trim().toLowerCase(Locale.ROOT));
        }
    }

    public static void main(String[] args) throws Exception {
        WalletApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("wallet API stub listening on " + server.url());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            String in = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> body = method.equals("POST") ? body(in) : Map.of();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (ledger) {
                reply = route(method, path, ex.getRequestURI().getRawQuery(), body, auth);
            }
        } catch (IllegalArgumentException | JSONException e) {
            reply = fail(400, e.getMessage());
        } catch (RuntimeException e) {
            reply = fail(500, "Server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.code(), reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private Reply route(String method, String path, String query, Map<String, String> body, String auth) {
        String[] s = path.split("/");
        boolean get = method.equals("GET"), post = method.equals("POST");
        if (post && path.equals("/auth/register")) return register(body);
        if (post && path.equals("/auth/login")) return login(body);
        if (post && path.equals("/auth/forgotpassword")) return forgotPassword(body);
        if (get && path.equals("/policy")) return page(200, "Privacy policy", "This test service keeps "
                + ledger.byEmail.size() + " account(s) in memory only. Mail is printed, never sent.");
        if (get && path.equals("/about")) return page(200, "About us", "A stand-in wallet service for "
                + Ledger.COINS.size() + " coins; " + ledger.sends + " send(s) mined so far.");
        if (get && s.length == 3 && s[1].equals("chart")) return chart(s[2]);
        if (get && s.length == 3 && s[1].equals("tx")) return txPage(s[2]);
        if (get && s.length == 3 && s[1].equals("qr") && s[2].endsWith(".png")) return qr(s[2].substring(0, s[2].length() - 4));
        if (get && path.equals("/img/cover.png")) return png(solid(COVER_RGB, 512, 256));
        if (get && s.length == 4 && s[1].equals("img") && Ledger.coin(s[2]) != null) {
            if (s[3].equals("icon.png")) return png(solid(Ledger.coin(s[2]).rgb(), 256, 256));
            if (s[3].equals("cover.png")) return png(solid(Ledger.coin(s[2]).rgb(), 512, 256));
        }
        if (path.equals("/user/info") || path.startsWith("/api/")) {
            Account a = account(auth);
            if (a == null) return fail(401, "Not signed in: the token is missing or unknown");
            if (get && path.equals("/user/info")) return ok("OK", obj("info", info(a), "expand", expand()));
            if (get && path.equals("/api/index")) return index(a);
            if (get && s.length == 4 && s[2].equals("wallet")) return wallet(a, s[3]);
            if (get && s.length == 5 && s[2].equals("wallet") && s[4].equals("transactions")) {
                return transactions(a, s[3], pageNumber(query));
            }
            if (post && path.equals("/api/send")) return send(a, body);
        }
        return fail(404, "No such call: " + method + " " + path);
    }

    // ---- accounts ----

    private Reply register(Map<String, String> body) {
        String email = email(body);
        if (!EMAIL.matcher(email).matches()) return no("Email is not valid");
        if (ledger.byEmail.containsKey(email)) return no("Email is already registered");
        Account a = ledger.open(email, body.getOrDefault("password", ""));
        a.code = ledger.code();
        ledger.mail(email, "your verification code is " + a.code);
        return ok("Registered; check your email for the verification code", null);
    }

    private Reply login(Map<String, String> body) {
        String email = email(body);
        Account a = ledger.byEmail.get(email);
        if (a == null || !a.password.equals(body.getOrDefault("password", ""))) return no("Wrong email or password");
        String code = body.get("verify_code");
        if (!a.verified && code == null) {
            a.code = ledger.code();
            ledger.mail(email, "your verification code is " + a.code);
            // The app shows this message as the title of its verify screen.
            return ok("Verify your email", obj("need_verify", 1,
                    "verify_message", "We sent a 6-digit code to " + email + ". Enter it to finish signing in."));
        }
        if (!a.verified && (a.code == null || !a.code.equals(code.trim()))) return no("Wrong verification code");
        a.verified = true;
        a.code = null;
        String token = ledger.token();
        ledger.byToken.put(token, a);
        return ok("Signed in", obj("need_verify", 0, "token", token, "info", info(a), "expand", expand()));
    }

    private Reply forgotPassword(Map<String, String> body) {
        Account a = ledger.byEmail.get(email(body));
        if (a == null) return no("No account with that email");
        a.password = ledger.password();
        ledger.mail(a.email, "your new password is " + a.password);
        return ok("A new password has been sent to " + a.email, null);
    }

    private Account account(String auth) {
        if (auth == null || !auth.trim().regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        return ledger.byToken.get(auth.trim().substring(7).trim());
    }

    private Map<String, Object> info(Account a) {
        return obj("id", a.id, "email", a.email, "fullname", a.fullname, "status", "1",
                "btc_balance", Ledger.amount(a.wallets.get("btc").balance),
                "eth_balance", Ledger.amount(a.wallets.get("eth").balance));
    }

    private Map<String, Object> expand() {
        return obj("policy", url + "/policy", "about_us", url + "/about");
    }

    // ---- wallets ----

    private Reply index(Account a) {
        BigDecimal total = BigDecimal.ZERO;
        List<Object> wallets = new ArrayList<>();
        for (Wallet w : a.wallets.values()) {
            Coin c = w.coin;
            total = total.add(w.balance.multiply(c.price()));
            wallets.add(obj("key", c.key(), "name", c.name(), "ticker", c.ticker(), "icon", obj("s256x256", image(c, "icon")),
                    "balance", Ledger.amount(w.balance), "status", 1, "message", ""));
        }
        return ok("OK", obj("general", obj("total_usd", Ledger.usd(total),
                "btc_rate", Ledger.rate(Ledger.coin("btc")), "eth_rate", Ledger.rate(Ledger.coin("eth")),
                "coin_rate", Ledger.rate(Ledger.coin("etm")), "cover_image", url + "/img/cover.png"), "wallets", wallets));
    }

    private Reply wallet(Account a, String key) {
        Wallet w = a.wallets.get(key.toLowerCase(Locale.ROOT));
        if (w == null) return fail(404, "Unknown wallet " + key);
        Coin c = w.coin;
        Map<String, Object> explorer = explorer();
        explorer.put("chart_link", url + "/chart/" + c.key());
        Map<String, Object> struct = obj("cover_image", obj("s256x256", image(c, "cover")), "name", c.name(),
                "ticker", c.ticker(), "uri", c.uri(), "icon", obj("s256x256", image(c, "icon")), "status", "1",
                "fields", obj("balance", Ledger.amount(w.balance)), "tech", c.tech(), "explorer", explorer);
        return ok("OK", obj("wallet_struct", struct, "balance", Ledger.amount(w.balance), "balance_added", "0",
                "address", w.address, "qr_image", url + "/qr/" + w.address + ".png",
                "total_usd", Ledger.usd(w.balance.multiply(c.price())), "rate", Ledger.rate(c)));
    }

    /**
     * Newest first, ten a page. ETH lists everything under transactions.data with an empty pending
     * list (the app skips it for ETH); the others list pending ones apart, on page 1 only.
     */
    private Reply transactions(Account a, String key, int page) {
        Wallet w = a.wallets.get(key.toLowerCase(Locale.ROOT));
        if (w == null) return fail(404, "Unknown wallet " + key);
        boolean eth = w.coin.ticker().equals("ETH");
        List<Object> pending = new ArrayList<>();
        List<Entry> listed = new ArrayList<>();
        for (int i = w.history.size() - 1; i >= 0; i--) {
            Entry e = w.history.get(i);
            if (eth || ledger.confirmations(e.tx()) > 0) listed.add(e);
            else if (page == 1) pending.add(row(e, "category", "address", null));
        }
        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(listed.size(), page * PAGE_SIZE); i++) {
            rows.add(eth ? row(listed.get(i), "method", "to", "from") : row(listed.get(i), "method", "to_address", "address"));
        }
        return ok("OK", obj("wallet_info", obj("ticker", w.coin.ticker(), "explorer", explorer()),
                "pending_transactions", pending, "transactions", eth ? obj("data", rows) : rows));
    }

    /** One transaction row; a pending row (fromKey null) has only the other party's address. */
    private Map<String, Object> row(Entry e, String kindKey, String toKey, String fromKey) {
        Tx tx = e.tx();
        Map<String, Object> r = obj(kindKey, e.send() ? "send" : "receive", "amount", Ledger.amount(tx.amount()));
        if (fromKey == null) {
            r.put(toKey, e.send() ? tx.to() : tx.from());
        } else {
            r.put(toKey, tx.to());
            r.put(fromKey, tx.from());
        }
        r.put("txid", tx.txid());
        r.put("timereceived", Ledger.time(tx.time()));
        r.put("confirmations", String.valueOf(ledger.confirmations(tx)));
        return r;
    }

    private Reply send(Account a, Map<String, String> body) {
        Coin c = Ledger.coin(body.get("key"));
        if (c == null) return no("Unknown wallet " + body.getOrDefault("key", ""));
        Wallet w = a.wallets.get(c.key());
        String to = body.getOrDefault("address", "").trim();
        if (to.isEmpty()) return no("Enter the address to send to");
        BigDecimal amount;
        try {
            amount = new BigDecimal(body.getOrDefault("amount", "").trim());
        } catch (NumberFormatException e) {
            return no("The amount is not a number");
        }
        if (amount.signum() <= 0) return no("The amount must be more than 0");
        if (amount.stripTrailingZeros().scale() > 18) return no("The amount has too many decimals");
        if (amount.compareTo(w.balance) > 0) {
            return no("The amount is over your balance of " + Ledger.amount(w.balance) + " " + c.ticker());
        }
        Tx tx = ledger.transfer(w, to, amount);
        return ok("Sent " + Ledger.amount(amount) + " " + c.ticker() + " to " + to,
                obj("txid", tx.txid(), "balance", Ledger.amount(w.balance)));
    }

    private Map<String, Object> explorer() {
        return obj("link", url + "/tx/", "tx", "%s");
    }

    private String image(Coin c, String kind) {
        return url + "/img/" + c.key() + "/" + kind + ".png";
    }

    // ---- pages and images ----

    private Reply chart(String key) {
        Coin c = Ledger.coin(key);
        if (c == null) return page(404, "No chart", "Unknown coin " + key);
        BigDecimal held = BigDecimal.ZERO;
        for (Account a : ledger.byEmail.values()) held = held.add(a.wallets.get(c.key()).balance);
        return page(200, c.ticker() + " chart", Ledger.rate(c) + ". Held in this service: "
                + Ledger.amount(held) + " " + c.ticker() + " (" + Ledger.usd(held.multiply(c.price())) + ").");
    }

    private Reply txPage(String txid) {
        Tx tx = ledger.txs.get(txid);
        if (tx == null) return page(404, "Unknown transaction", "No transaction " + txid);
        return page(200, "Transaction " + tx.txid(), Ledger.amount(tx.amount()) + " " + tx.coin().ticker()
                + " from " + tx.from() + " to " + tx.to() + " at " + Ledger.time(tx.time()) + ", "
                + ledger.confirmations(tx) + " confirmation(s).");
    }

    private static Reply page(int code, String title, String text) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>"
                + "<body><h1>" + esc(title) + "</h1><p>" + esc(text) + "</p></body></html>";
        return new Reply(code, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The QR code of an address some wallet owns. */
    private Reply qr(String address) {
        if (ledger.byEmail.values().stream().noneMatch(a -> a.wallets.values().stream()
                .anyMatch(w -> w.address.equals(address)))) return fail(404, "Unknown address " + address);
        try {
            BitMatrix m = new QRCodeWriter().encode(address, BarcodeFormat.QR_CODE, 256, 256,
                    Map.of(EncodeHintType.MARGIN, 2, EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M));
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            return png(img);
        } catch (WriterException e) {
            return fail(500, "QR code failed: " + e.getMessage());
        }
    }

    private static BufferedImage solid(int rgb, int width, int height) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) img.setRGB(x, y, rgb);
        return img;
    }

    private static Reply png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            return fail(500, "PNG failed: " + e.getMessage());
        }
        return new Reply(200, "image/png", out.toByteArray());
    }

    // ---- JSON ----

    /** An ordered object made of alternating keys and values. */
    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** A request's object, its values as text; null values are left out and an empty body is an empty object. */
    private static Map<String, String> body(String text) throws JSONException {
        Map<String, String> body = new HashMap<>();
        JSONObject o = new JSONObject(text.isBlank() ? "{}" : text);
        for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!o.isNull(key)) body.put(key, o.get(key).toString());
        }
        return body;
    }

    private static Reply ok(String message, Object data) {
        Map<String, Object> o = obj("status", 1, "message", message);
        if (data != null) o.put("data", data);
        return json(200, o);
    }

    /** A refusal the app reads from the body: HTTP 200, status 0. */
    private static Reply no(String message) {
        return json(200, obj("status", 0, "message", message));
    }

    private static Reply fail(int code, String message) {
        return json(code, obj("status", 0, "message", message));
    }

    private static Reply json(int code, Map<String, Object> o) {
        return new Reply(code, "application/json; charset=utf-8", new JSONObject(o).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String email(Map<String, String> body) {
        return body.getOrDefault("email", "").trim().toLowerCase(Locale.ROOT);
    }

    private static int pageNumber(String query) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("page=")) {
                try {
                    return Math.max(1, Integer.parseInt(pair.substring(5)));
                } catch (NumberFormatException e) {
                    return 1;
                }
            }
        }
        return 1;
    }
}
