/*
 * Encrypts and decrypts with Triple DES (DESede), using one key decoded from Base64 when the class
 * loads. The string helpers use ECB mode with Base64 text, and the byte helpers use CBC mode with
 * a fixed eight-byte IV. Each call builds a fresh key and Cipher, so calls share no cipher state.
 */
package com.pelrofen.pdf.sdk.key;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES 加密类
 */
public class AESEncryptor {
    public final static String keyStr = "BASE64_3DES_KEY_PLACEHOLDER" ;
    /**
     * DESedeKeySpec uses the first 24 bytes of this key and throws InvalidKeyException if fewer
     * are present.
     */
    private static byte[] keyBytes = Base64.decode(keyStr.getBytes(), Base64.DEFAULT) ;
    /**
     * DESede's 8-byte block requires an IV of exactly this length, and both CBC methods must use
     * the same IV for data to round-trip.
     */
    private static byte[] iv={1,2,3,4,5,6,7,8};
    /**
     * 对指定字符串进行加密,返回Base64字符串. 算法为 des3/ECB/PKCS5Padding.
     *  @param key 未使用，始终采用内置密钥
     *  @param encryptedString 要加密的串
     *  @return Base64 encoded encrypted string.
     */
    public static String encrypt(String key, String encryptedString) throws Exception {
        byte[] input = encryptedString.getBytes("UTF-8");
        DESedeKeySpec spec = new DESedeKeySpec(keyBytes);
        SecretKeyFactory skf = SecretKeyFactory.getInstance("desede");
        SecretKey skey = skf.generateSecret(spec);
        Cipher cipher = Cipher.getInstance("desede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skey) ;
        byte[] output = cipher.doFinal(input);
        // Base64.DEFAULT inserts line breaks into longer output, and Base64.decode in decrypt
        // accepts them.
        String returnString = new String(Base64.encode(output,Base64.DEFAULT),"UTF-8");
        return returnString;
    }
    /**
     * 经过Base64编码的加密字串进行des3解密. 算法 des3/ECB/PKCS5Padding.
     * @param key 未使用，始终采用内置密钥
     * @param Base64decryptedString 要解密的串
     * @return 解密后的字串.
     */
    public static String decrypt(String key, String Base64decryptedString) throws Exception {
        // Malformed Base64 throws IllegalArgumentException; input that is not a whole number of
        // 8-byte blocks, or has bad padding, throws from doFinal.
        byte[] input = Base64.decode(Base64decryptedString.getBytes("UTF-8"), Base64.DEFAULT);
        DESedeKeySpec spec = new DESedeKeySpec(keyBytes);
        SecretKeyFactory skf = SecretKeyFactory.getInstance("desede");
        SecretKey skey = skf.generateSecret(spec);
        Cipher cipher = Cipher.getInstance("desede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skey);
        byte[] output = cipher.doFinal(input);
        String returnString = new String(output, "UTF-8");
        return returnString;
    }

    public static byte[] des3EncodeCBC(byte[] data) throws Exception {
        DESedeKeySpec spec = new DESedeKeySpec(keyBytes);
        SecretKeyFactory skf = SecretKeyFactory.getInstance("desede");
        SecretKey skey = skf.generateSecret(spec);
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        // PKCS5 padding always adds 1 to 8 bytes, so 20 input bytes give 24 output bytes, and 16
        // give 24.
        cipher.init(Cipher.ENCRYPT_MODE, skey,new IvParameterSpec(iv));
        byte[] bOut =cipher.
                doFinal(data);
        return bOut;
    }
    /**
     * CBC解密
     */
    public static byte[] des3DecodeCBC(byte[] data)
            throws Exception {
        DESedeKeySpec spec = new DESedeKeySpec(keyBytes);
        SecretKeyFactory skf = SecretKeyFactory.getInstance("desede");
        SecretKey skey = skf.generateSecret(spec);
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skey,new IvParameterSpec(iv));
        byte[] bOut=cipher.doFinal(data);
        return bOut;
    }
}
