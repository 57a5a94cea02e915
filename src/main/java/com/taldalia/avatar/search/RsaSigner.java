/*
 * Signs bytes with an RSA private key and returns the signature, encoded with EncodeUtils, as a
 * String. The key arrives as text, is decoded with EncodeUtils into PKCS#8 bytes and is turned
 * into a PrivateKey before signing.
 */
package com.taldalia.avatar.search;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import base.utils.codec.EncodeUtils;

public class RsaSigner {
  public static final String SIGNATURE_ALGORITHM = "";
  public static final String ALGORITHM_RSA = "RSA";

  /**
   * Any failure in decoding the key, looking up an algorithm or signing is thrown to the caller
   * unchanged.
   */
  public static String sign( byte[] src, String key ) throws Exception {
    //decode privateKey
    byte[] keyBytes = EncodeUtils.decode( key.getBytes() );
    PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec( keyBytes );
    KeyFactory keyFactory = KeyFactory.getInstance( ALGORITHM_RSA );
    PrivateKey privateKey = keyFactory.generatePrivate( keySpec );
    //sign
    Signature sign = Signature.getInstance( SIGNATURE_ALGORITHM );
    sign.initSign( privateKey );
    sign.update( src );
    // sign() returns the raw signature over all bytes passed to update.
    byte[] digest = sign.sign();
    return new String(EncodeUtils.encode(digest)) ;
  }
}
