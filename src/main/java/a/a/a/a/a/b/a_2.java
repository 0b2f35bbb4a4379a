package a.a.a.a.a.b;

import com.fenretix.crypt.core.java.utils.Base64;

import java.nio.charset.StandardCharsets;

/** Base64 codec: a decodes, b encodes. */
public class a_2 {
    public static byte[] a(String s) {
        return Base64.decodeBase64(s);
    }

    public static String b(byte[] bytes) {
        return new String(Base64.encodeBase64(bytes), StandardCharsets.UTF_8);
    }
}
