package a.a.a.a.b;

import java.util.ArrayList;

/**
 * The SDK's settings holder. ThemeColors, AppConstants and the constant package's colours are other names for
 * some of these fields.
 */
public class Constants {
    /** Base64 PKCS#8 private key of the device certificate. */
    public static String privateKey = "";
    /** Masked holder name. */
    public static String nameDesc = "";
    /** merchantId. */
    public static String merchantId = "";
    /** walletId. */
    public static String walletId = "";
    /** deviceNo (ANDROID_ID). */
    public static String deviceNo = "";
    /** requestId. */
    public static String requestId = "";
    /** Path of the device PKCS12 file. */
    public static String certificatePath = "";
    /** Client token. */
    public static String token = "";
    /** API base URL. */
    public static String baseUrl = "https://api.samplepay.example/";
    /** Masked ID-card number. */
    public static String idCardNoDesc = "";
    /** Masked mobile number. */
    public static String mobileDesc = "";
    /** Wallet balance in fen. */
    public static String balance = "";
    /** Order amount in fen. */
    public static String amount = "";
    /** Random-keyboard signing. */
    public static boolean isRandomKeyboard = false;
    /** Toolbar colour. */
    public static String toolBarColor = "#FFFFFF";
    /** Button colour. */
    public static String buttonColor = "#1494FC";
    /** Privacy-policy URL. */
    public static String privacyPolicyUrl = "https://merchant.samplepay.example/agreement/privacyPolicy.html";
    /** Service-agreement URL. */
    public static String serviceAgreementUrl = "https://merchant.samplepay.example/agreement/serviceAgreement.html";
    /** Liveness provider: 0 silent liveness (FaceActivity), otherwise livedetect (HtcjActivity). */
    public static int biopsy = 0;
    /** Balance-only pay dialog for the businesses in balanceOnlySources. */
    public static boolean isOnlySupportBalance = false;
    /** Business codes that pay by balance only. */
    public static ArrayList<String> balanceOnlySources = new ArrayList<>();
    /** Base64 X.509 public key of the server. */
    public static String rsaPublicKey = "";
}
