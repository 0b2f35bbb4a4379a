/*
 * Stand-in for the wallet server of the payment SDK (the service behind
 * com.fenretix.sdk.wepay.net.api.WepayApi), which can't be had here. Plain JVM code: a JDK HttpServer on a free
 * loopback port, serving every WepayApi path in the protocol RetrofitClient speaks:
 *  - request: header encryptKey = RSA(aesKey) with the server's public key (the certificate the app reads from
 *    src/main/assets/120140417.cer; its private key is stubs/stubserver/server-key.txt), body = AES(JSON) whose
 *    hmac is the SHA-256 hex of RetrofitClient.sortValue over the other fields, or (isEncryption) a SHA256withRSA
 *    signature of that hex made with the device key of the certificate this server issued;
 *  - answer: the Beans.* JSON, every field present; once the device holds a certificate, header encryptKey =
 *    RSA(aesKey) with the device's public key and body {"data": AES(JSON with hmac signed by the server key)}.
 * State (WalletState) lives in memory; every answer is computed from the request and that state.
 * Start: new WalletServer().start() in-process (tests, the app's start), or standalone:
 *   mvn -q -o compile exec:java -Dexec.mainClass=stubserver.WalletServer
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WalletServer {
    public static final String WRONG_PASSWORD = "EJ0000302";
    public static final String NOT_ENOUGH_BALANCE = "EJ0000120";
    public static final String NO_CARD = "EJ0000121";
    public static final String CARD_BOUND = "EJ0000518";
    public static final String BAD_REQUEST = "EJ0000001";
    public static final String BAD_TOKEN = "EJ0000401";
    public static final String NO_WALLET = "EJ0000404";
    public static final String PASSWORD_LOCKED = "EJ0000303";
    public static final String BAD_CODE = "EJ0000310";

    /** Answers that stay plain even for a device holding a certificate: the device may be (re)installing one. */
    private static final List<String> PLAIN_PATHS = Arrays.asList("wallet/cert/authSms", "wallet/cert/generateCert");
    /** Requests that must be signed with the device key (isEncryption). */
    private static final List<String> SIGNED_PATHS = Arrays.asList("wallet/query", "wallet/bindcard/query");

    private final WalletState state;
    private final PrivateKey serverKey;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private HttpServer http;
    private ExecutorService executor;
    private volatile boolean tamperNext;
    private volatile boolean unsignNext;

    /** One request, decrypted and checked. */
    public static final class Call {
        public final String path;
        public final JSONObject json;
        public final String deviceNo;
        public final String walletId;
        public final String merchantId;
        /** The hmac was signed with the device's certificate key. */
        public final boolean signed;

        Call(String path, JSONObject json, String deviceNo, String walletId, String merchantId, boolean signed) {
            this.path = path;
            this.json = json;
            this.deviceNo = deviceNo;
            this.walletId = walletId;
            this.merchantId = merchantId;
            this.signed = signed;
        }

        public String str(String key) {
            String v = json.getString(key);
            return v == null ? "" : v;
        }
    }

    interface Route {
        JSONObject answer(Call call) throws Exception;
    }

    public WalletServer() {
        this(new WalletState());
    }

    public WalletServer(WalletState state) {
        this.state = state;
        try {
            serverKey = Crypto.privateKey(readServerKey());
        } catch (Exception e) {
            throw new IllegalStateException("wallet server key", e);
        }
        routes();
    }

    private static String readServerKey() throws IOException {
        try (InputStream in = WalletServer.class.getResourceAsStream("/stubserver/server-key.txt")) {
            if (in != null) return new String(readAll(in), StandardCharsets.US_ASCII);
        }
        Path file = Paths.get(System.getProperty("stubserver.key", "stubs/stubserver/server-key.txt"));
        return new String(Files.readAllBytes(file), StandardCharsets.US_ASCII);
    }

    public synchronized WalletServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "wallet-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    /** "http://<loopback>:<port>/", the base URL the SDK's setting (Constants.baseUrl) points at. */
    public String baseUrl() {
        InetSocketAddress address = http.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
    }

    public WalletState state() {
        return state;
    }

    /** The JDK server, for the merchant server's own paths (createContext). */
    public HttpServer http() {
        return http;
    }

    /** The next encrypted answer is altered after it was signed (for checking the client's signature check). */
    public void tamperNextAnswer() {
        tamperNext = true;
    }

    /** The next encrypted answer goes out without its hmac (for checking that the client asks for one). */
    public void unsignNextAnswer() {
        unsignNext = true;
    }

    public static void main(String[] args) throws Exception {
        WalletServer server = new WalletServer().start();
        System.out.println("wallet server at " + server.baseUrl());
        Thread.currentThread().join();
    }

    // ---- transport and protocol ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = readAll(exchange.getRequestBody());
            if ("GET".equals(exchange.getRequestMethod())) {
                download(exchange, path);
                return;
            }
            String deviceNo = header(exchange, "deviceNo");
            String walletId = header(exchange, "walletId");
            String merchantId = header(exchange, "merchantId");
            if ("auth/imgUpload".equals(path)) {
                reply(exchange, 200, plain(responseData(state.putFile(multipartContent(body)))), null);
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                reply(exchange, 404, plain(fail(BAD_REQUEST, "no such path: " + path)), null);
                return;
            }
            JSONObject json;
            String encryptKey = header(exchange, "encryptKey");
            try {
                String aesKey = Crypto.rsaDecrypt(encryptKey, serverKey);
                json = JSON.parseObject(Crypto.aesDecrypt(new String(body, StandardCharsets.UTF_8), aesKey));
            } catch (Exception e) {
                reply(exchange, 200, plain(fail(BAD_REQUEST, "解密失败")), null);
                return;
            }
            String hmac = (String) json.remove("hmac");
            String hex = Crypto.hmacHex(json, "isEncryption");
            WalletState.DeviceCert cert = state.cert(deviceNo, walletId);
            boolean signed = false;
            if (!hex.equals(hmac)) {
                signed = cert != null && hmac != null
                        && Crypto.verify(hex.getBytes(StandardCharsets.UTF_8), cert.publicKey, hmac);
                if (!signed) {
                    reply(exchange, 200, plain(fail(BAD_REQUEST, "验签失败")), null);
                    return;
                }
            }
            JSONObject answer;
            if (SIGNED_PATHS.contains(path) && !signed) {
                answer = fail(BAD_REQUEST, "请先安装数字证书");
            } else {
                answer = route.answer(new Call(path, json, deviceNo, walletId, merchantId, signed));
            }
            // the device may have got (generateCert) or lost (deleteCert) its certificate during the call
            cert = state.cert(deviceNo, walletId);
            if (cert == null || PLAIN_PATHS.contains(path)) {
                reply(exchange, 200, plain(answer), null);
            } else {
                encrypted(exchange, answer, cert.publicKey);
            }
        } catch (Refused e) {
            reply(exchange, 400, plain(fail(e.code, e.getMessage())), null);
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, plain(fail(BAD_REQUEST, String.valueOf(e))), null);
        } finally {
            exchange.close();
        }
    }

    private static String header(HttpExchange exchange, String name) {
        String v = exchange.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    private static String plain(JSONObject answer) {
        return answer.toJSONString();
    }

    private void encrypted(HttpExchange exchange, JSONObject answer, PublicKey deviceKey) throws Exception {
        JSONObject signedJson = JSON.parseObject(answer.toJSONString());
        String hex = Crypto.hmacHex(signedJson);
        signedJson.put("hmac", Crypto.sign(hex.getBytes(StandardCharsets.UTF_8), serverKey));
        if (unsignNext) {
            unsignNext = false;
            signedJson.remove("hmac");
        }
        if (tamperNext) {
            tamperNext = false;
            String key = signedJson.containsKey("cause") ? "cause" : signedJson.keySet().iterator().next();
            signedJson.put(key, signedJson.getString(key) + "~");
        }
        String aesKey = Crypto.newAesKey();
        JSONObject envelope = new JSONObject();
        envelope.put("data", Crypto.aesEncrypt(signedJson.toJSONString(), aesKey));
        reply(exchange, 200, envelope.toJSONString(), Crypto.rsaEncrypt(aesKey, deviceKey));
    }

    private static void reply(HttpExchange exchange, int code, String text, String encryptKey) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        if (encryptKey != null) exchange.getResponseHeaders().set("encryptKey", encryptKey);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void download(HttpExchange exchange, String path) throws IOException {
        byte[] content = state.file(path.substring(path.lastIndexOf('/') + 1));
        if (content == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    /** The content of the first part of a multipart/form-data body. */
    private static byte[] multipartContent(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n");
        if (start < 0) return body;
        start += 4;
        int end = text.indexOf("\r\n--", start);
        if (end < 0) end = text.length();
        return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- answers (the Beans.* fields, all present) ----

    private static JSONObject bean(Object... keyValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keyValues.length; i += 2) o.put((String) keyValues[i], keyValues[i + 1]);
        return o;
    }

    private static JSONObject fail(String code, String cause) {
        return bean("status", "FAIL", "code", code, "cause", cause);
    }

    /** ResponseData: data plus the status fields. */
    private static JSONObject responseData(Object data) {
        return bean("status", "SUCCESS", "code", "", "cause", "", "data", data);
    }

    private static JSONObject walletResult(String status, WalletState.Wallet w, String cause) {
        return bean("status", status, "balance", w == null ? "" : String.valueOf(w.balance), "cause", cause,
                "idCardNoDesc", w == null ? "" : w.idCardNoDesc(), "nameDesc", w == null ? "" : w.nameDesc(),
                "mobileDesc", w == null ? "" : w.mobileDesc());
    }

    private static JSONObject authSmsResult(String status, String kaptchaId, String cause, WalletState.Wallet w) {
        return bean("status", status, "kaptchaId", kaptchaId, "cause", cause,
                "idCardNoDesc", w == null ? "" : w.idCardNoDesc(), "nameDesc", w == null ? "" : w.nameDesc(),
                "mobileDesc", w == null ? "" : w.mobileDesc());
    }

    private static JSONObject validateTokenResult(List<String> authItems, String status, String tokenStatus,
                                                  String cause, WalletState.ClientToken t, boolean hasPassword) {
        return bean("authItems", new JSONArray(new ArrayList<>(authItems)), "status", status,
                "tokenStatus", tokenStatus, "cause", cause,
                "businessType", t == null ? "" : t.businessType, "requestId", t == null ? "" : t.requestId,
                "amount", t == null ? "" : String.valueOf(t.amount), "walletId", t == null ? "" : t.walletId,
                "hasPassword", hasPassword);
    }

    /** TransferResult / DepositResult / WithdrawResult / RedEnvelopeResult: statusField names the order state. */
    private static JSONObject payResult(String statusField, String status, String code, int errorCount,
                                        String cause, String orderStatus) {
        return bean("status", status, "code", code, "errorCount", errorCount, "errorMessage", "", "cause", cause,
                statusField, orderStatus);
    }

    private static JSONObject checkPassword(String status, String code, int errorCount, String cause,
                                            String safeStatus) {
        return bean("status", status, "code", code, "errorCount", errorCount, "cause", cause,
                "safeStatus", safeStatus);
    }

    private static JSONObject authSource(List<String> authItems, String status, String cause) {
        return bean("authItems", new JSONArray(new ArrayList<>(authItems)), "status", status, "cause", cause);
    }

    private static JSONObject bindCard(String status, String code, String cause, String bindStatus,
                                       String kaptchaId, WalletState.BoundCard card) {
        return bean("cause", cause, "bindStatus", bindStatus, "kaptchaId", kaptchaId,
                "bindCardId", card == null ? "" : card.id, "status", status, "code", code,
                "cardType", card == null ? "" : card.cardType, "bankName", card == null ? "" : card.bankName);
    }

    private static JSONObject authUser(String status, String cause, String authStatus) {
        return bean("status", status, "cause", cause, "authStatus", authStatus);
    }

    private static JSONObject captcha(String kaptchaId, String status, String cause) {
        return bean("kaptchaId", kaptchaId, "status", status, "cause", cause);
    }

    private static JSONObject card(WalletState.Wallet w, WalletState.BoundCard c) {
        return bean("id", c.id, "memberId", w.walletId, "nameDesc", w.nameDesc(), "bankCode", c.bankCode,
                "phoneNumber", c.phone, "bankCardType", c.cardType, "bankCardNumberDesc", c.numberDesc(),
                "bindStatus", "SUCCESS", "createDateTime", c.createTime, "isBalanceFoot", false,
                "defaultCard", w.cards.indexOf(c) == 0, "active", true, "bankLogo", Crypto.b64(c.logo),
                "bankName", c.bankName);
    }

    // ---- routes ----

    private void routes() {
        routes.put("wallet/query", c -> {
            WalletState.Wallet w = state.wallet(c.walletId);
            return w == null ? walletResult("FAIL", null, "钱包不存在") : walletResult("SUCCESS", w, "");
        });
        routes.put("clientToken/validate", c -> validateToken(c, false));
        routes.put("clientToken/validateAndAuth", c -> validateToken(c, true));
        routes.put("wallet/bindcard/query", c -> {
            WalletState.Wallet w = state.wallet(c.walletId);
            if (w == null) return bean("bindCards", new JSONArray(), "queryStatus", "FAIL", "cause", "钱包不存在",
                    "status", "FAIL");
            JSONArray cards = new JSONArray();
            synchronized (state) {
                for (WalletState.BoundCard card : w.cards) cards.add(card(w, card));
            }
            return bean("bindCards", cards, "queryStatus", "SUCCESS", "cause", "", "status", "SUCCESS");
        });
        routes.put("wallet/bindcard/submit", this::bindCardSubmit);
        routes.put("bindcard/bindSendSms", c -> {
            WalletState.BoundCard pending;
            synchronized (state) {
                pending = state.pendingBinds.get(c.str("bindCardId"));
            }
            if (pending == null || !pending.walletId.equals(c.walletId))
                return bindCard("FAIL", BAD_REQUEST, "绑卡申请不存在", "FAIL", "", null);
            pending.kaptchaId = state.sendSms(pending.phone).kaptchaId;
            return bindCard("SUCCESS", "", "", "PROCESS", pending.kaptchaId, pending);
        });
        routes.put("wallet/bindcard/confirm", c -> {
            WalletState.BoundCard pending;
            synchronized (state) {
                pending = state.pendingBinds.get(c.str("bindCardId"));
            }
            if (pending == null || !pending.walletId.equals(c.walletId))
                return bindCard("FAIL", BAD_REQUEST, "绑卡申请不存在", "FAIL", "", null);
            if (!state.checkSms(pending.kaptchaId, pending.phone, c.str("msgCode")))
                return bindCard("FAIL", BAD_CODE, "验证码错误", "FAIL", pending.kaptchaId, pending);
            synchronized (state) {
                WalletState.Wallet w = state.wallet(pending.walletId);
                if (state.boundCard(w, pending.cardNo) != null)
                    return bindCard("FAIL", CARD_BOUND, "该银行卡已绑定", "FAIL", "", state.boundCard(w, pending.cardNo));
                state.pendingBinds.remove(pending.id);
                w.cards.add(pending);
            }
            return bindCard("SUCCESS", "", "", "SUCCESS", pending.kaptchaId, pending);
        });
        routes.put("app/bankcard/bind", c -> {
            try {
                return responseData(state.bindCard(c.walletId, c.str("bankCardNo"), c.str("phoneNumber")).id);
            } catch (IllegalStateException e) {
                return fail(CARD_BOUND, e.getMessage());
            } catch (IllegalArgumentException e) {
                return fail(BAD_REQUEST, e.getMessage());
            }
        });
        routes.put("wallet/bindcard/unbind", c -> {
            WalletState.Wallet w = state.wallet(c.walletId);
            synchronized (state) {
                WalletState.BoundCard card = w == null ? null : w.card(c.str("bindCardId"));
                if (card == null) return bindCard("FAIL", NO_CARD, "银行卡不存在", "FAIL", "", null);
                w.cards.remove(card);
                return bindCard("SUCCESS", "", "", "SUCCESS", "", card);
            }
        });
        routes.put("wallet/cert/generateCert", this::generateCert);
        routes.put("wallet/cert/authSms", c -> {
            WalletState.Wallet w = state.wallet(c.walletId);
            if (w == null) return authSmsResult("FAIL", "", "钱包不存在", null);
            WalletState.Sms sms = state.sendSms(w.mobile);
            sms.forCert = true;
            return authSmsResult("SUCCESS", sms.kaptchaId, "", w);
        });
        routes.put("wallet/cert/deleteCert", c -> {
            state.deleteCert(c.deviceNo, c.walletId);
            return responseData("");
        });
        routes.put("wallet/recharge/confirm", c -> pay(c, "RECHARGE", "orderStatus", "SUCCESS"));
        routes.put("wallet/withholding/confirm", c -> pay(c, "WITHHOLDING", "withholdingStatus", "SUCCESS"));
        routes.put("wallet/transfer/confirmTransfer", c -> pay(c, "TRANSFER", "transferStatus", "SEND"));
        routes.put("wallet/redpacket/confirm", c -> pay(c, "REDPACKET", "orderStatus", "SEND"));
        routes.put("wallet/auth/sendCaptcha", c -> {
            WalletState.Wallet w = state.wallet(c.walletId);
            if (w == null) return captcha("", "FAIL", "钱包不存在");
            return captcha(state.sendSms(w.mobile).kaptchaId, "SUCCESS", "");
        });
        routes.put("wallet/auth/authSource", c -> {
            WalletState.Wallet w = state.wallet(c.walletId);
            if (w == null) return authSource(Collections.<String>emptyList(), "FAIL", "钱包不存在");
            return authSource(authItems(w, null), "SUCCESS", "");
        });
        routes.put("wallet/auth/authUser", c -> {
            WalletState.Wallet w = state.wallet(c.walletId);
            if (w == null) return authUser("FAIL", "钱包不存在", "FAIL");
            if (!w.idCardNo.equalsIgnoreCase(c.str("idCardNo"))) return authUser("SUCCESS", "身份证号与开户信息不一致", "FAIL");
            if (state.forCert(c.str("kaptchaId")) || !state.checkSms(c.str("kaptchaId"), w.mobile, c.str("msgCode")))
                return authUser("SUCCESS", "验证码错误", "FAIL");
            w.needsUserAuth = false;
            return authUser("SUCCESS", "", "SUCCESS");
        });
        routes.put("wallet/auth/authPerson", c -> {
            WalletState.Wallet w = state.wallet(c.walletId);
            if (w == null) return authUser("FAIL", "钱包不存在", "FAIL");
            if (!isImage(c.str("image"))) return authUser("SUCCESS", "未检测到人脸照片", "FAIL");
            w.needsPersonAuth = false;
            return authUser("SUCCESS", "", "SUCCESS");
        });
        routes.put("wallet/auth/authSingleIdCardNo", c -> {
            WalletState.Wallet w = state.wallet(c.walletId);
            if (w == null) return authUser("FAIL", "钱包不存在", "FAIL");
            return w.idCardNo.equalsIgnoreCase(c.str("idCardNo")) ? authUser("SUCCESS", "", "SUCCESS")
                    : authUser("SUCCESS", "身份证号与开户信息不一致", "FAIL");
        });
        routes.put("wallet/safe/validatePassWord", c -> {
            WalletState.Wallet w = state.wallet(c.walletId);
            if (w == null) return checkPassword("FAIL", NO_WALLET, 0, "钱包不存在", "FAIL");
            String error = checkPassword(w, c.str("password"));
            if (error != null) return checkPassword("FAIL", error, w.passwordErrors, passwordCause(w, error), "FAIL");
            return checkPassword("SUCCESS", "", 0, "", "SUCCESS");
        });
        routes.put("wallet/auth/sendBindCardPhoneSms", c -> {
            WalletState.Wallet w = state.wallet(c.walletId);
            if (w == null) return captcha("", "FAIL", "钱包不存在");
            if (!hasCardPhone(w, c.str("phoneNumber"))) return captcha("", "FAIL", "手机号与银行预留手机号不一致");
            return captcha(state.sendSms(c.str("phoneNumber")).kaptchaId, "SUCCESS", "");
        });
        routes.put("wallet/auth/authBindCardPhoneSms", c -> {
            WalletState.Wallet w = state.wallet(c.walletId);
            if (w == null) return authUser("FAIL", "钱包不存在", "FAIL");
            String phone = c.str("phoneNumber");
            if (!hasCardPhone(w, phone) || !state.checkSmsTo(phone, c.str("msgCode")))
                return authUser("SUCCESS", "验证码错误", "FAIL");
            return authUser("SUCCESS", "", "SUCCESS");
        });
        routes.put("wallet/safe/setPayPassWord", c -> {
            WalletState.Wallet w = state.wallet(c.walletId);
            if (w == null) return checkPassword("FAIL", NO_WALLET, 0, "钱包不存在", "FAIL");
            String digits = digits(c.str("password"));
            if (digits == null) return checkPassword("FAIL", BAD_REQUEST, 0, "支付密码须为6位数字", "FAIL");
            synchronized (state) {
                w.password = digits;
                w.passwordErrors = 0;
            }
            return checkPassword("SUCCESS", "", 0, "", "SUCCESS");
        });
        routes.put("updateTradePassword", c -> setPassword(c));
        routes.put("forgetTradePassword", c -> setPassword(c));
    }

    private JSONObject setPassword(Call c) {
        WalletState.Wallet w = state.wallet(c.walletId);
        String digits = digits(c.str("password"));
        if (w == null) return fail(NO_WALLET, "钱包不存在");
        if (digits == null) return fail(BAD_REQUEST, "支付密码须为6位数字");
        synchronized (state) {
            w.password = digits;
            w.passwordErrors = 0;
        }
        return responseData("");
    }

    private boolean hasCardPhone(WalletState.Wallet w, String phone) {
        synchronized (state) {
            for (WalletState.BoundCard card : w.cards) if (card.phone.equals(phone)) return true;
        }
        return false;
    }

    private static boolean isImage(String b64) {
        try {
            byte[] bytes = Crypto.unb64(b64);
            boolean png = bytes.length > 8 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' && bytes[2] == 'N';
            boolean jpeg = bytes.length > 3 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8;
            return png || jpeg;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** What the wallet still needs before a business (null: the authSource items only). */
    private List<String> authItems(WalletState.Wallet w, Call certCheck) {
        List<String> items = new ArrayList<>();
        if (certCheck != null && state.cert(certCheck.deviceNo, certCheck.walletId) == null) items.add("VERIFY_CERT");
        if (certCheck != null && w.password == null) items.add("FIRSTSET_PASSWORD");
        if (w.needsUserAuth) items.add("AUTH_USER");
        if (w.needsPersonAuth) items.add("AUTH_PERSON");
        return items;
    }

    private JSONObject validateToken(Call c, boolean withAuth) {
        WalletState.ClientToken t = state.clientToken(c.str("token"));
        if (t == null) return validateTokenResult(Collections.<String>emptyList(), "FAIL", "INVALID", "token不存在", null, false);
        if (t.used) return validateTokenResult(Collections.<String>emptyList(), "FAIL", "USED", "token已使用", t, false);
        WalletState.Wallet w = state.wallet(t.walletId);
        List<String> items = withAuth ? authItems(w, c) : Collections.<String>emptyList();
        return validateTokenResult(items, "SUCCESS", "VALID", "", t, w.password != null);
    }

    /** The six digits of a password: the keypad's codes joined by ";" (each code is its digit), or six digits. */
    static String digits(String password) {
        String joined = password.replace(";", "");
        return joined.matches("\\d{6}") ? joined : null;
    }

    /** null when right; else the error code, counting the wrong tries. */
    private String checkPassword(WalletState.Wallet w, String password) {
        synchronized (state) {
            if (w.password == null) return BAD_REQUEST;
            if (w.passwordErrors >= WalletState.MAX_PASSWORD_ERRORS) return PASSWORD_LOCKED;
            if (w.password.equals(digits(password))) {
                w.passwordErrors = 0;
                return null;
            }
            w.passwordErrors++;
            return w.passwordErrors >= WalletState.MAX_PASSWORD_ERRORS ? PASSWORD_LOCKED : WRONG_PASSWORD;
        }
    }

    private static String passwordCause(WalletState.Wallet w, String code) {
        if (WRONG_PASSWORD.equals(code))
            return "支付密码错误，您还可以输入" + (WalletState.MAX_PASSWORD_ERRORS - w.passwordErrors) + "次";
        if (PASSWORD_LOCKED.equals(code)) return "支付密码已锁定，请找回密码";
        return "请先设置支付密码";
    }

    /**
     * A confirm request: the token's order paid with the password, from the balance or a bound card. RECHARGE
     * moves money from the card to the balance; WITHHOLDING from the balance to the card; TRANSFER and REDPACKET
     * pay from the balance (paymentModel BALANCE) or the card, crediting the payee wallet if the token names one.
     */
    private JSONObject pay(Call c, String business, String statusField, String doneStatus) {
        WalletState.ClientToken t = state.clientToken(c.str("token"));
        synchronized (state) {
            if (t == null || t.used || !business.equals(t.businessType) || !t.walletId.equals(c.walletId))
                return payResult(statusField, "FAIL", BAD_TOKEN, 0, "token无效", "FAIL");
            WalletState.Wallet w = state.wallet(t.walletId);
            String error = checkPassword(w, c.str("password"));
            if (error != null) return payResult(statusField, "FAIL", error, w.passwordErrors, passwordCause(w, error), "FAIL");
            boolean byBalance = "BALANCE".equals(c.str("paymentModel"));
            WalletState.BoundCard card = w.card(c.str("bindCardId"));
            boolean needsCard = "RECHARGE".equals(business) || "WITHHOLDING".equals(business) || !byBalance;
            if (needsCard && card == null) return payResult(statusField, "FAIL", NO_CARD, 0, "请先绑定银行卡", "FAIL");
            if ("WITHHOLDING".equals(business) && card != null && WalletState.CREDIT_CARD.equals(card.cardType))
                return payResult(statusField, "FAIL", NO_CARD, 0, "提现需到账储蓄卡，请绑定储蓄卡", "FAIL");
            boolean fromBalance = "WITHHOLDING".equals(business) || (!"RECHARGE".equals(business) && byBalance);
            if (fromBalance && w.balance < t.amount)
                return payResult(statusField, "FAIL", NOT_ENOUGH_BALANCE, 0, "余额不足", "FAIL");
            t.used = true;
            WalletState.Order order = state.order(t.requestId);
            String cardDesc = card == null ? "" : card.bankName + "(" + card.cardNo.substring(card.cardNo.length() - 4) + ")";
            if ("RECHARGE".equals(business)) {
                w.balance += t.amount;
                state.record(w, WalletState.INCREASE, business, t.amount, t.requestId, cardDesc);
            } else {
                if (fromBalance) w.balance -= t.amount;
                String remark = fromBalance && !"WITHHOLDING".equals(business) ? "余额" : cardDesc;
                state.record(w, WalletState.DECREASE, business, t.amount, t.requestId, remark);
                WalletState.Wallet payee = state.wallet(t.payeeWalletId);
                if (payee != null) {
                    payee.balance += t.amount;
                    state.record(payee, WalletState.INCREASE, business, t.amount, t.requestId, w.nameDesc());
                }
            }
            if (order != null) {
                order.status = "SUCCESS";
                order.payMode = fromBalance ? "BALANCE" : "BANK_CARD";
                order.bindCardId = card == null ? "" : card.id;
                order.payTime = System.currentTimeMillis();
            }
            return payResult(statusField, "SUCCESS", "", 0, "", doneStatus);
        }
    }

    private JSONObject bindCardSubmit(Call c) {
        WalletState.Wallet w = state.wallet(c.walletId);
        if (w == null) return bindCard("FAIL", NO_WALLET, "钱包不存在", "FAIL", "", null);
        String cardNo = c.str("bankCardNo").replace(" ", "");
        String phone = c.str("phoneNumber");
        WalletState.Bank bank = WalletState.bankOf(cardNo);
        if (bank == null) return bindCard("FAIL", BAD_REQUEST, "银行卡号有误", "FAIL", "", null);
        if (!phone.matches("1\\d{10}")) return bindCard("FAIL", BAD_REQUEST, "手机号有误", "FAIL", "", null);
        if (WalletState.CREDIT_CARD.equals(bank.type) && !"true".equals(c.str("allowCredit")))
            return bindCard("FAIL", BAD_REQUEST, "暂不支持信用卡，请使用储蓄卡", "FAIL", "", null);
        WalletState.BoundCard pending;
        synchronized (state) {
            WalletState.BoundCard bound = state.boundCard(w, cardNo);
            if (bound != null) return bindCard("FAIL", CARD_BOUND, "该银行卡已绑定", "FAIL", "", bound);
            pending = null;
            for (WalletState.BoundCard p : state.pendingBinds.values())
                if (p.walletId.equals(w.walletId) && p.cardNo.equals(cardNo) && p.phone.equals(phone)) pending = p;
            if (pending == null) {
                pending = new WalletState.BoundCard(state.nextId("B"), w.walletId, cardNo, phone, bank);
                state.pendingBinds.put(pending.id, pending);
            }
        }
        pending.kaptchaId = state.sendSms(phone).kaptchaId;
        return bindCard("SUCCESS", "", "", "PROCESS", pending.kaptchaId, pending);
    }

    /** GenerateCertResult has no status field: a refused request gets HTTP 400 with the cause. */
    private JSONObject generateCert(Call c) throws Exception {
        WalletState.Wallet w = state.wallet(c.walletId);
        if (w == null) throw new Refused(NO_WALLET, "钱包不存在");
        if (!w.idCardNo.equalsIgnoreCase(c.str("idCardNo"))) throw new Refused(BAD_REQUEST, "身份证号与开户信息不一致");
        if (!state.checkSms(c.str("kaptchaId"), w.mobile, c.str("msgCode"))) throw new Refused(BAD_CODE, "验证码错误");
        String deviceNo = c.str("deviceId").isEmpty() ? c.deviceNo : c.str("deviceId");
        byte[] pkcs12 = issueCert(deviceNo, w.walletId);
        return bean("deviceNo", deviceNo, "cerToken", state.cert(deviceNo, w.walletId).cerToken, "pfx", Crypto.b64(pkcs12));
    }

    /**
     * Issues a device certificate for a wallet (replacing the one it had) and returns its PKCS12, protected by
     * the keystore password the SDK computes from deviceNo (Crypto.keystorePassword).
     */
    public byte[] issueCert(String deviceNo, String walletId) throws Exception {
        Crypto.IssuedCert issued = Crypto.issueDeviceCert(deviceNo, walletId, serverKey);
        String cerToken = Crypto.sha256Hex(deviceNo + walletId + issued.certificate.getSerialNumber());
        state.putCert(new WalletState.DeviceCert(deviceNo, walletId, issued.certificate.getPublicKey(), cerToken));
        return issued.pkcs12;
    }

    static final class Refused extends Exception {
        final String code;

        Refused(String code, String cause) {
            super(cause);
            this.code = code;
        }
    }

    /** Reads a whole stream. */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
