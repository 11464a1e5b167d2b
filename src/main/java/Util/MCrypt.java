/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, using the fixed key and IV
 * held in its fields. It also converts between bytes and lowercase hex so ciphertext can travel in
 * URLs. The constructor builds a single Cipher, and each encrypt or decrypt call reinitializes it.
 * Because a Cipher is not thread-safe, one instance must not be used from several threads at once.
 */
package Util;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MCrypt {
    private String iv = "REPLACE_WITH_IV_";
    private String secretkey = "REPLACE_WITH_KEY";


    private IvParameterSpec ivspec;
    private SecretKeySpec keyspec;
    private Cipher cipher;

    public MCrypt() {
        // AES needs an IV of 16 bytes and a key of 16, 24 or 32 bytes, measured after getBytes;
        // other lengths make cipher.init fail later.
        ivspec = new IvParameterSpec(iv.getBytes());
        keyspec = new SecretKeySpec(secretkey.getBytes(),"AES");
        try {

            // If either exception occurs, cipher stays null, and later encrypt or decrypt calls
            // fail and rethrow with their prefix.
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();

        } catch (NoSuchPaddingException e) {

            e.printStackTrace();
        }
    }

    /**
     * Rejects null or empty text. Any cipher error is rethrown as a plain Exception prefixed
     * "[encrypt]". Output is always a multiple of 16 bytes: 5 input bytes give 16, and exactly 16
     * give 32 because padding adds a full block.
     */
    public byte[] encrypt(String text) throws Exception{

        if(text == null || text.length() == 0)
            throw new Exception("Empty string");

        byte[] encrypted = null;

        try {
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
            encrypted = cipher.doFinal(text.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new Exception("[encrypt] " + e.getMessage());
        }
        return encrypted;
    }



    /**
     * Expects hex as produced by bytesToHex and returns the plaintext bytes; a wrong key, IV or
     * corrupted input fails at the padding check and is rethrown prefixed "[decrypt]".
     */
    public byte[] decrypt(String code) throws Exception
    {

        if(code == null || code.length() == 0)
            throw new Exception("Empty string");

        byte[] decrypted = null;


        try {
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
            decrypted = cipher.doFinal(hexToBytes(code));
        } catch (Exception e)
        {
            throw new Exception("[decrypt] " + e.getMessage());
        }
        return decrypted;
    }






    /**
     * Each byte becomes two lowercase hex digits. & 0xFF maps negative bytes to 0..255, and values
     * below 16 get a leading zero, so 0x0A gives "0a" and (byte)0xFF gives "ff".
     */
    public static String bytesToHex(byte[] data)
    {
        if (data==null)
        {
            return null;
        }

        int len = data.length;
        String str = "";
        for (int i=0; i<len; i++) {
            if ((data[i]&0xFF)<16)

                str = str + "0" + Integer.toHexString(data[i]&0xFF);

            else

                str = str + Integer.toHexString(data[i]&0xFF);
        }

        return str;
    }



    /**
     * Returns null for null or one-character input. An odd final character is dropped, so "abc"
     * gives the single byte 0xab. Non-hex pairs throw NumberFormatException.
     */
    public static byte[] hexToBytes(String str) {
        if (str==null)
        {
            return null;
        } else if (str.length() < 2) {
            return null;
        } else {
            int len = str.length() / 2;
            byte[] buffer = new byte[len];
            for (int i=0; i<len; i++) {

                buffer[i] = (byte) Integer.parseInt(str.substring(i*2,i*2+2),16);

            }

            return buffer;
        }
    }
}
