/*
 * Encrypts and decrypts strings with AES, deriving a 128-bit key from a text seed and carrying the
 * ciphertext as uppercase hex. The public encrypt turns the seed and the text into bytes, derives
 * the key with getRawKey, encrypts with the byte-level encrypt and hex-encodes the result. Decrypt
 * reverses this with fromHex and the byte-level decrypt. It only works when getRawKey yields the
 * same key bytes for the same seed both times, and both directions convert strings with the
 * platform default charset.
 */
package app.draredor;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
    public static String encrypt(String seed, String cleartext) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {        
        byte[] rawKey = getRawKey(seed.getBytes());
        byte[] result = encrypt(rawKey, cleartext.getBytes());
        return toHex(result);
    }
    
    // 由种子生成128位AES密钥
    private static byte[] getRawKey(byte[] seed) throws NoSuchAlgorithmException, NoSuchProviderException {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        // The PRNG is seeded before the key generator draws from it, so the generated key depends
        // on the seed rather than on fresh randomness.
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
    	sr.setSeed(seed);
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();
        byte[] raw = skey.getEncoded();
        return raw;
    }
    
    private static byte[] encrypt(byte[] raw, byte[] clear) throws 
    InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    	SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
    	// Plain "AES" leaves mode and padding to the provider's defaults; decrypt passes the same
    	// string so both directions match.
    	Cipher cipher = Cipher.getInstance("AES");
    	cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
    	byte[] encrypted = cipher.doFinal(clear);
    	return (encrypted);
    }
    
	// 十六进制字符转换
	private static final char[] hexChar = {'0', '1', '2', '3', '4',
    	'5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E','F'}; 
	// 二进制转换成十六进制
	public static String toHex(byte[] data) {
		if (data != null) {
			StringBuffer sb = new StringBuffer(2*data.length);
			for (int i = 0; i < data.length; i++) {
				appendHex(sb, data[i]);
			}
			return sb.toString();
		} 
		return "";
	}

	// 将字节转为十六进制数
	private static void appendHex(StringBuffer sb, byte b) {
		// Writes the high nibble, then the low one; masking with 0xF drops the sign bits, so byte
		// -1 gives (-1>>4)&0xF = 15 and -1&0xF = 15, which is "FF".
		sb.append(hexChar[(b>>4) & 0xF]).append(hexChar[b & 0xF]);
	}
	
	public static byte[] fromHex(String hex) {
        // An odd trailing character is ignored; each pair parses as 0..255 and byteValue wraps it,
        // so "FF" gives 255 and then -1.
        int n = hex.length()/2;
        byte[] bytes = new byte[n];
        for (int i=0; i<n; i++) {
            bytes[i] = Integer.valueOf(hex.substring(2*i, 2*i+2), 16).byteValue();
        }
        return bytes;
    }
	
    public static String decrypt(String seed, String encrypted)  throws InvalidKeyException, NoSuchAlgorithmException, 
    NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException { 
		byte[] rawKey = getRawKey(seed.getBytes());
		byte[] enc = fromHex(encrypted);
	    byte[] result = decrypt(rawKey, enc);    
	    return new String(result);
    }
    
    private static byte[] decrypt(byte[] raw, byte[] encrypted)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }
}
