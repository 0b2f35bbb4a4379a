/*
 * Thin wrappers that turn Base64 text into bytes and bytes into UTF-8 Base64 text through the
 * crypt package's Base64 class.
 */
package a.a.a.a.a.b;

import com.fenretix.crypt.core.java.utils.Base64;

import java.nio.charset.StandardCharsets;

/** Base64 codec. */
public class Base64Util {
    public static byte[] decode(String s) {
        return Base64.decodeBase64(s);
    }

    public static String encode(byte[] bytes) {
        return new String(Base64.encodeBase64(bytes), StandardCharsets.UTF_8);
    }
}
