/*
 * Thin wrappers over Android Base64: decoding takes the default alphabet, and encoding writes
 * output with no line breaks.
 */
package base.utils.codec;

import android.util.Base64;

/** Base64 for keys and signatures. */
public class EncodeUtils {
    public static byte[] decode(byte[] base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
