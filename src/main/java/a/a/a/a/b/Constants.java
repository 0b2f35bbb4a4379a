package a.a.a.a.b;

import java.util.ArrayList;

/**
 * The SDK's settings holder. a_2 (an import alias), ThemeColors, AppConstants and the constant package's
 * colours are other names for these same fields.
 */
public class Constants {
    /** Base64 PKCS#8 private key of the device certificate. */
    public static String a = "";
    /** Masked holder name. */
    public static String b = "";
    /** merchantId. */
    public static String c = "";
    /** walletId. */
    public static String d = "";
    /** deviceNo (ANDROID_ID). */
    public static String e = "";
    /** requestId. */
    public static String f = "";
    /** Path of the device PKCS12 file. */
    public static String g = "";
    /** Client token. */
    public static String h = "";
    /** API base URL. */
    public static String i = "https://api.samplepay.example/";
    /** Masked ID-card number. */
    public static String j = "";
    /** Masked mobile number. */
    public static String k = "";
    /** Wallet balance in fen. */
    public static String l = "";
    /** Order amount in fen. */
    public static String m = "";
    /** Random-keyboard signing. */
    public static boolean n = false;
    /** Toolbar colour. */
    public static String o = "#FFFFFF";
    /** Button colour. */
    public static String p = "#1494FC";
    /** Privacy-policy URL. */
    public static String q = "https://merchant.samplepay.example/agreement/privacyPolicy.html";
    /** Service-agreement URL. */
    public static String r = "https://merchant.samplepay.example/agreement/serviceAgreement.html";
    /** Liveness provider: 0 silent liveness (FaceActivity), otherwise livedetect (HtcjActivity). */
    public static int s = 0;
    /** Balance-only pay dialog for the businesses in u. */
    public static boolean t = false;
    /** Business codes that pay by balance only. */
    public static ArrayList<String> u = new ArrayList<>();
    /** Base64 X.509 public key of the server. */
    public static String v = "";
}
