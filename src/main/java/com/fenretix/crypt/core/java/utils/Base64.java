/*
 * Base64 encoding and decoding by hand, with the standard alphabet. Encoding packs each group of
 * up to three bytes into one 24-bit int and writes four characters, padding with '='. Decoding
 * feeds six bits per known character into an accumulator and writes a byte whenever eight or more
 * bits are waiting.
 */
package com.fenretix.crypt.core.java.utils;

import java.io.ByteArrayOutputStream;

/** Base64 with the standard alphabet and no line breaks; decoding skips other characters. */
public class Base64 {
    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public static byte[] encodeBase64(byte[] data) {
        // Output length rounds up to whole four-character groups, e.g. 2 input bytes give
        // (2+2)/3*4 = 4 characters, the last being '='.
        byte[] out = new byte[(data.length + 2) / 3 * 4];
        int o = 0;
        for (int i = 0; i < data.length; i += 3) {
            // The first byte always exists; the next two are added only if present, so a short
            // final group has zero low bits.
            int n = (data[i] & 0xff) << 16;
            if (i + 1 < data.length) n |= (data[i + 1] & 0xff) << 8;
            if (i + 2 < data.length) n |= data[i + 2] & 0xff;
            out[o++] = (byte) ALPHABET[n >> 18 & 63];
            out[o++] = (byte) ALPHABET[n >> 12 & 63];
            // One missing byte pads only the last character; two missing bytes pad the last two.
            out[o++] = (byte) (i + 1 < data.length ? ALPHABET[n >> 6 & 63] : '=');
            out[o++] = (byte) (i + 2 < data.length ? ALPHABET[n & 63] : '=');
        }
        return out;
    }

    public static byte[] decodeBase64(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null input gives an empty array rather than an exception.
        if (text == null) {
            return out.toByteArray();
        }
        int bits = 0;
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // The first '=' ends decoding, so nothing after padding is read.
            if (ch == '=') {
                break;
            }
            int v = ch >= 'A' && ch <= 'Z' ? ch - 'A' : ch >= 'a' && ch <= 'z' ? ch - 'a' + 26
                    : ch >= '0' && ch <= '9' ? ch - '0' + 52 : ch == '+' ? 62 : ch == '/' ? 63 : -1;
            // Characters outside the alphabet, such as line breaks, are skipped rather than
            // rejected.
            if (v < 0) {
                continue;
            }
            // bits is never masked; older bits shift out of the int, but only the low count+8 bits
            // are ever read. Example: four characters add 24 bits and write three bytes.
            bits = bits << 6 | v;
            count += 6;
            if (count >= 8) {
                count -= 8;
                out.write(bits >> count & 0xff);
            }
        }
        return out.toByteArray();
    }
}
