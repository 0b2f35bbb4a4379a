/*
 * Part of the stand-in for the wallet server (see WalletServer): the server's state, kept in memory. Wallets
 * (holder, balance in fen, payment password), bound bank cards, client tokens and the orders they pay, trade
 * records, sms codes sent, and the certificates issued to devices. The merchant server and tests use it directly.
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public class WalletState {
    public static final String DEBIT_CARD = "DEBIT_CARD";
    public static final String CREDIT_CARD = "CREDIT_CARD";
    public static final String INCREASE = "INCREASE";
    public static final String DECREASE = "DECREASE";
    /** Businesses a client token can pay; the others (ACCESS_SAFETY, ACCESS_CARDlIST) only open screens. */
    public static final List<String> PAY_TYPES = Collections.unmodifiableList(
            Arrays.asList("RECHARGE", "WITHHOLDING", "TRANSFER", "REDPACKET"));
    public static final int MAX_PASSWORD_ERRORS = 5;

    private final SecureRandom random = new SecureRandom();
    private final AtomicLong sequence = new AtomicLong(1000);
    final Map<String, Wallet> wallets = new LinkedHashMap<>();
    final Map<String, ClientToken> tokens = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<TradeRecord> records = new ArrayList<>();
    final Map<String, Sms> sms = new LinkedHashMap<>();
    final Map<String, DeviceCert> certs = new LinkedHashMap<>();
    final Map<String, BoundCard> pendingBinds = new LinkedHashMap<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();
    private Sms lastSms;

    public static class Wallet {
        public final String walletId;
        public String name;
        public String idCardNo;
        public String mobile;
        /** Balance in fen. */
        public long balance;
        /** The six digits, null until the holder sets one. */
        public String password;
        public int passwordErrors;
        /** The holder must pass the identity check (AUTH_USER) before the next business. */
        public boolean needsUserAuth;
        /** The holder must pass a live check (AUTH_PERSON) before the next business. */
        public boolean needsPersonAuth;
        public final List<BoundCard> cards = new ArrayList<>();
        public final long createTime = System.currentTimeMillis();

        Wallet(String walletId) {
            this.walletId = walletId;
        }

        public String nameDesc() {
            return name == null || name.isEmpty() ? "" : "*" + name.substring(1);
        }

        public String idCardNoDesc() {
            return mask(idCardNo, 1, 1);
        }

        public String mobileDesc() {
            return mask(mobile, 3, 4);
        }

        public BoundCard card(String id) {
            for (BoundCard c : cards) if (c.id.equals(id)) return c;
            return null;
        }
    }

    public static class BoundCard {
        public final String id;
        public final String walletId;
        public final String cardNo;
        public final String phone;
        public final String bankCode;
        public final String bankName;
        public final String cardType;
        public final long createTime = System.currentTimeMillis();
        /** PNG of the bank's logo. */
        public final byte[] logo;
        String kaptchaId;

        BoundCard(String id, String walletId, String cardNo, String phone, Bank bank) {
            this.id = id;
            this.walletId = walletId;
            this.cardNo = cardNo;
            this.phone = phone;
            this.bankCode = bank.code;
            this.bankName = bank.name;
            this.cardType = bank.type;
            this.logo = bank.logo();
        }

        public String numberDesc() {
            return mask(cardNo, 4, 4);
        }
    }

    public static class ClientToken {
        public final String token;
        public final String walletId;
        public final String businessType;
        /** Amount in fen (0 for the businesses that only open screens). */
        public final long amount;
        /** The merchant's order number; the order it pays, for the paying businesses. */
        public final String requestId;
        /** Wallet credited by a TRANSFER or REDPACKET, if any. */
        public String payeeWalletId;
        public boolean used;

        ClientToken(String token, String walletId, String businessType, long amount, String requestId) {
            this.token = token;
            this.walletId = walletId;
            this.businessType = businessType;
            this.amount = amount;
            this.requestId = requestId;
        }
    }

    public static class Order {
        public final String requestId;
        public final String walletId;
        public final String businessType;
        public final long amount;
        public final long createTime = System.currentTimeMillis();
        /** PROCESS until paid, then SUCCESS. */
        public String status = "PROCESS";
        /** BALANCE or BANK_CARD once paid. */
        public String payMode = "";
        public String bindCardId = "";
        public long payTime;

        Order(String requestId, String walletId, String businessType, long amount) {
            this.requestId = requestId;
            this.walletId = walletId;
            this.businessType = businessType;
            this.amount = amount;
        }
    }

    public static class TradeRecord {
        public final String id;
        public final String walletId;
        /** INCREASE or DECREASE of the balance. */
        public final String direction;
        /** The business: RECHARGE, WITHHOLDING, TRANSFER, REDPACKET. */
        public final String type;
        public final long amount;
        /** Balance after the trade, in fen. */
        public final long balance;
        public final String requestId;
        public final String remark;
        public final long time = System.currentTimeMillis();

        TradeRecord(String id, String walletId, String direction, String type, long amount, long balance,
                    String requestId, String remark) {
            this.id = id;
            this.walletId = walletId;
            this.direction = direction;
            this.type = type;
            this.amount = amount;
            this.balance = balance;
            this.requestId = requestId;
            this.remark = remark;
        }
    }

    public static class Sms {
        public final String kaptchaId;
        public final String mobile;
        public final String code;
        boolean used;
        /** Sent for a certificate (wallet/cert/authSms): only generateCert takes it. */
        boolean forCert;

        Sms(String kaptchaId, String mobile, String code) {
            this.kaptchaId = kaptchaId;
            this.mobile = mobile;
            this.code = code;
        }
    }

    public static class DeviceCert {
        public final String deviceNo;
        public final String walletId;
        public final PublicKey publicKey;
        public final String cerToken;

        DeviceCert(String deviceNo, String walletId, PublicKey publicKey, String cerToken) {
            this.deviceNo = deviceNo;
            this.walletId = walletId;
            this.publicKey = publicKey;
            this.cerToken = cerToken;
        }
    }

    /** Card issuers known by the first digits of the card number. */
    static final class Bank {
        final String code;
        final String name;
        final String type;
        final int rgb;

        Bank(String code, String name, String type, int rgb) {
            this.code = code;
            this.name = name;
            this.type = type;
            this.rgb = rgb;
        }

        byte[] logo() {
            BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(new Color(rgb));
            g.fillRect(0, 0, 24, 24);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        }
    }

    private static final Map<String, Bank> BANKS = new LinkedHashMap<>();

    static {
        BANKS.put("6222", new Bank("ICBC", "工商银行", DEBIT_CARD, 0xC7000B));
        BANKS.put("6228", new Bank("ABC", "农业银行", DEBIT_CARD, 0x009882));
        BANKS.put("6217", new Bank("CCB", "建设银行", DEBIT_CARD, 0x0066B3));
        BANKS.put("6216", new Bank("BOC", "中国银行", DEBIT_CARD, 0xA71E32));
        BANKS.put("6214", new Bank("CMB", "招商银行", DEBIT_CARD, 0xE60027));
        BANKS.put("6225", new Bank("CMB", "招商银行", CREDIT_CARD, 0xF39800));
        BANKS.put("4367", new Bank("CCB", "建设银行", CREDIT_CARD, 0x5B9BD5));
    }

    static Bank bankOf(String cardNo) {
        if (cardNo == null || !cardNo.matches("\\d{16,19}")) return null;
        Bank bank = BANKS.get(cardNo.substring(0, 4));
        return bank != null ? bank : new Bank("UNIONPAY", "银联", DEBIT_CARD, 0x808080);
    }

    static String mask(String s, int head, int tail) {
        if (s == null || s.length() <= head + tail) return s == null ? "" : s;
        StringBuilder out = new StringBuilder(s.substring(0, head));
        for (int i = head; i < s.length() - tail; i++) out.append('*');
        return out.append(s.substring(s.length() - tail)).toString();
    }

    String nextId(String prefix) {
        return prefix + System.currentTimeMillis() % 100000000L + sequence.incrementAndGet();
    }

    // ---- wallets ----

    public synchronized Wallet createWallet(String name, String idCardNo, String mobile) {
        Wallet wallet = new Wallet(nextId("W"));
        wallet.name = name;
        wallet.idCardNo = idCardNo;
        wallet.mobile = mobile;
        wallets.put(wallet.walletId, wallet);
        return wallet;
    }

    public synchronized Wallet wallet(String walletId) {
        return walletId == null ? null : wallets.get(walletId);
    }

    public synchronized List<Wallet> wallets() {
        return new ArrayList<>(wallets.values());
    }

    /** Binds a card straight away (no sms), as the bank-side binding does; a card bound twice is refused. */
    public synchronized BoundCard bindCard(String walletId, String cardNo, String phone) {
        Wallet wallet = wallets.get(walletId);
        Bank bank = bankOf(cardNo);
        if (wallet == null || bank == null) throw new IllegalArgumentException("钱包或卡号有误");
        if (boundCard(wallet, cardNo) != null) throw new IllegalStateException("该银行卡已绑定");
        BoundCard card = new BoundCard(nextId("B"), walletId, cardNo, phone, bank);
        wallet.cards.add(card);
        return card;
    }

    BoundCard boundCard(Wallet wallet, String cardNo) {
        for (BoundCard c : wallet.cards) if (c.cardNo.equals(cardNo)) return c;
        return null;
    }

    // ---- client tokens, orders, trade records ----

    /** A token for one business of a wallet; the paying businesses get an order (requestId) to pay. */
    public synchronized ClientToken createClientToken(String walletId, String businessType, long amountFen) {
        if (!wallets.containsKey(walletId)) throw new IllegalArgumentException("钱包不存在");
        String requestId = PAY_TYPES.contains(businessType) ? nextId("R") : "";
        ClientToken token = new ClientToken(Crypto.sha256Hex(nextId("T") + random.nextLong()), walletId,
                businessType, amountFen, requestId);
        tokens.put(token.token, token);
        if (!requestId.isEmpty()) orders.put(requestId, new Order(requestId, walletId, businessType, amountFen));
        return token;
    }

    public synchronized ClientToken clientToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    public synchronized Order order(String requestId) {
        return requestId == null ? null : orders.get(requestId);
    }

    public synchronized List<Order> orders(String walletId) {
        List<Order> out = new ArrayList<>();
        for (Order o : orders.values()) if (o.walletId.equals(walletId)) out.add(o);
        return out;
    }

    /**
     * A wallet's trade records, newest first; direction (INCREASE/DECREASE) and type filter when not empty;
     * pageNo counts from 1.
     */
    public synchronized List<TradeRecord> tradeRecords(String walletId, String direction, String type, int pageNo,
                                                        int pageSize) {
        List<TradeRecord> all = new ArrayList<>();
        for (TradeRecord r : records) {
            if (!r.walletId.equals(walletId)) continue;
            if (direction != null && !direction.isEmpty() && !direction.equals(r.direction)) continue;
            if (type != null && !type.isEmpty() && !type.equals(r.type)) continue;
            all.add(r);
        }
        Collections.reverse(all);
        int from = Math.max(0, (pageNo - 1) * pageSize);
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    TradeRecord record(Wallet wallet, String direction, String type, long amount, String requestId, String remark) {
        TradeRecord r = new TradeRecord(nextId("D"), wallet.walletId, direction, type, amount, wallet.balance,
                requestId, remark);
        records.add(r);
        return r;
    }

    // ---- sms ----

    /** "Sends" a code to a mobile number: the server keeps it to check and tests read it with lastSms(). */
    public synchronized Sms sendSms(String mobile) {
        Sms s = new Sms(nextId("K"), mobile, String.format("%06d", random.nextInt(1_000_000)));
        sms.put(s.kaptchaId, s);
        lastSms = s;
        return s;
    }

    public synchronized Sms lastSms() {
        return lastSms;
    }

    /** True once for the code sent under kaptchaId (to mobile, when given). */
    synchronized boolean checkSms(String kaptchaId, String mobile, String code) {
        Sms s = kaptchaId == null ? null : sms.get(kaptchaId);
        if (s == null || s.used || !s.code.equals(code)) return false;
        if (mobile != null && !mobile.equals(s.mobile)) return false;
        s.used = true;
        return true;
    }

    synchronized boolean forCert(String kaptchaId) {
        Sms s = kaptchaId == null ? null : sms.get(kaptchaId);
        return s != null && s.forCert;
    }

    /** The latest unused code sent to mobile, checked once. */
    synchronized boolean checkSmsTo(String mobile, String code) {
        for (Sms s : sms.values()) {
            if (s.mobile.equals(mobile) && !s.used && s.code.equals(code)) {
                s.used = true;
                return true;
            }
        }
        return false;
    }

    // ---- device certificates ----

    public synchronized DeviceCert cert(String deviceNo, String walletId) {
        return certs.get(deviceNo + "/" + walletId);
    }

    synchronized void putCert(DeviceCert cert) {
        certs.put(cert.deviceNo + "/" + cert.walletId, cert);
    }

    public synchronized boolean deleteCert(String deviceNo, String walletId) {
        return certs.remove(deviceNo + "/" + walletId) != null;
    }

    // ---- files uploaded (auth/imgUpload) ----

    synchronized String putFile(byte[] content) {
        String id = nextId("F");
        files.put(id, content);
        return id;
    }

    public synchronized byte[] file(String id) {
        return files.get(id);
    }
}
