/*
 * Part of the stand-in for the wallet server (see WalletServer): the server side of the request protocol
 * that com.fenretix.sdk.wepay.net.client.RetrofitClient speaks (AES/ECB/PKCS5Padding bodies, RSA/ECB/PKCS1Padding
 * wrapped keys, SHA-256 hmac over RetrofitClient.sortValue, SHA256withRSA signatures) and the device certificates
 * (PKCS12) the server issues.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private Crypto() {
    }

    public static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] unb64(String text) {
        return Base64.getMimeDecoder().decode(text);
    }

    /** 16 random alphanumeric characters, as CryptManager.getAesKey() makes them. */
    public static String newAesKey() {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) key.append(ALNUM.charAt(RANDOM.nextInt(ALNUM.length())));
        return key.toString();
    }

    public static String aesEncrypt(String plain, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return b64(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    public static String aesDecrypt(String b64, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(unb64(b64.trim())), StandardCharsets.UTF_8);
    }

    public static String rsaEncrypt(String text, PublicKey key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return b64(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String rsaDecrypt(String b64, PrivateKey key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(unb64(b64)), StandardCharsets.UTF_8);
    }

    public static String sha256Hex(String text) {
        return hex("SHA-256", text);
    }

    public static String md5Hex(String text) {
        return hex("MD5", text);
    }

    private static String hex(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder();
            for (byte b : digest) out.append(String.format("%02x", b & 0xff));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String sign(byte[] content, PrivateKey key) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key);
        signature.update(content);
        return b64(signature.sign());
    }

    public static boolean verify(byte[] content, PublicKey key, String sign) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(key);
            signature.update(content);
            return signature.verify(unb64(sign));
        } catch (Exception e) {
            return false;
        }
    }

    /** SHA-256 hex of sortValue over every key of obj except those named in skip. */
    public static String hmacHex(JSONObject obj, String... skip) {
        TreeSet<String> set = new TreeSet<>(obj.keySet());
        for (String s : skip) set.remove(s);
        return sha256Hex(sortValue(obj, set));
    }

    /** RetrofitClient.sortValue, value by value: the values in key order, each non-empty one followed by "#". */
    public static String sortValue(JSONObject obj, TreeSet<String> set) {
        StringBuilder sb = new StringBuilder();
        for (String key : set) {
            Object value = obj.get(key);
            if (value instanceof JSONObject) {
                String inner = isJSON((JSONObject) value);
                sb.append(inner);
                if (!inner.isEmpty()) sb.append("#");
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.size(); i++) {
                    if (array.get(i) instanceof JSONObject) {
                        sb.append(isJSON(array.getJSONObject(i)));
                    } else {
                        sb.append(array.get(i));
                        sb.append("#"); // the client tests the array itself, which is never null or ""
                    }
                }
            } else {
                sb.append(value);
                if (value != null && !"".equals(value)) sb.append("#");
            }
        }
        return sb.toString();
    }

    private static String isJSON(JSONObject obj) {
        return sortValue(obj, new TreeSet<>(obj.keySet()));
    }

    public static PrivateKey privateKey(String pkcs8Base64) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(unb64(pkcs8Base64.trim())));
    }

    /** Keystore password of a device's PKCS12, the value the SDK computes from its ANDROID_ID. */
    public static String keystorePassword(String deviceNo) {
        return md5Hex("samplepay-sdk-wallet_" + deviceNo);
    }

    /** A new device key pair and a certificate for it signed by the server; both in a PKCS12. */
    public static final class IssuedCert {
        public final X509Certificate certificate;
        public final byte[] pkcs12;

        IssuedCert(X509Certificate certificate, byte[] pkcs12) {
            this.certificate = certificate;
            this.pkcs12 = pkcs12;
        }
    }

    public static IssuedCert issueDeviceCert(String deviceNo, String walletId, PrivateKey issuerKey) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048, RANDOM);
        KeyPair pair = generator.generateKeyPair();
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
                new X500Name("CN=Wepay wallet server (stub),O=wahu-wallet"),
                new BigInteger(64, RANDOM),
                new Date(now - 60_000L),
                new Date(now + 2L * 365 * 24 * 3600 * 1000),
                new X500Name("CN=" + deviceNo + ",OU=" + walletId + ",O=wahu-wallet"),
                pair.getPublic());
        X509Certificate cert = new JcaX509CertificateConverter()
                .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
        char[] password = keystorePassword(deviceNo).toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("device", pair.getPrivate(), password, new Certificate[]{cert});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        store.store(out, password);
        return new IssuedCert(cert, out.toByteArray());
    }
}
