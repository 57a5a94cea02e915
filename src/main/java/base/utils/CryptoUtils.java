package base.utils;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import base.utils.codec.EncodeUtils;

/** Encryption of values sent to the server, with the app's RSA public key. */
public class CryptoUtils {

    /**
     * text encrypted with the app's RSA public key (NetworkUtils.getSignKey), in Base64; "" when
     * the key can't be used.
     */
    public static String encrypt(String text) {
        try {
            byte[] keyBytes = EncodeUtils.decode(NetworkUtils.getSignKey().getBytes());
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return new String(EncodeUtils.encode(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            return "";
        }
    }
}
