/*
 * DES-CBC encrypts and decrypts bytes with a key and IV given by the caller. encryptUserData wraps
 * user text with the class's built-in key and IV: it pads the text, encrypts it through encode,
 * prepends a marker byte and Base64-encodes the result.
 */
package com.tencent.ads.utility;

import android.util.Base64;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EncryptUtil {

	public static final String ALGORITHM_DES = "DES/CBC/PKCS5Padding";
	
	private static final String DES_PASSWORD = "CHANGEME";
	private static final String DES_IV = "12345678";
	/**
	 * Pads the data with '&' to a multiple of 8, DES-encrypts it,
	 * prefixes a 0x01 byte and returns it Base64-encoded.
	 * Returns the input unchanged if encryption fails.
	 */
	public static String encryptUserData(String data) {
		// 加密
		int over = 8 - data.length() % 8;
		// over is 8 when the length is already a multiple of 8, so no '&' is added then. For
		// example, 13 chars give over 3, so 3 '&' are added for 16 chars. PKCS5 padding still adds
		// a full block, so 16 bytes encrypt to 24. The data must be non-null, because its length
		// is read first.
		String newStr = data;
		if (over < 8) {
			for (int i = 0; i < over; i++) {
				newStr += "&";
			}
		}
		byte[] dataByte = null;
		try {
			dataByte = EncryptUtil.encode(DES_PASSWORD, DES_IV, newStr.getBytes());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// When encode returns null, the original unpadded text is returned.
		if (dataByte != null) {
			byte[] dataArray = new byte[dataByte.length + 1];
			dataArray[0] = 0x01;
			System.arraycopy(dataByte, 0, dataArray, 1, dataByte.length);
			data = Base64.encodeToString(dataArray, Base64.NO_WRAP);
		}
		return data;
	}

	/**
	 * DES加密
	 */
	public static byte[] encode(String key, String iv, byte[] data) {
		// Returns null for any null argument, or when the cipher throws, in which case the
		// exception message is logged. DESKeySpec needs at least 8 key bytes and uses the first 8,
		// and the IV must be exactly 8 bytes.
		if (key == null || iv == null || data == null) {
			return null;
		}
		byte[] bs = null;
		try {
			DESKeySpec dks = new DESKeySpec(key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			Key secretKey = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
			AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv.getBytes());
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, paramSpec);

			bs = cipher.doFinal(data);

		} catch (Exception ex) {
			SLog.e(ex.getMessage());
		}
		return bs;
	}

	/**
	 * DES解密
	 */
	public static byte[] decode(String key, String iv, byte[] data) {
		// Mirrors encode. If the padding is invalid after decryption, doFinal throws and null is
		// returned.
		if (key == null || iv == null || data == null) {
			return null;
		}
		byte[] bs = null;
		try {
			DESKeySpec dks = new DESKeySpec(key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			Key secretKey = keyFactory.generateSecret(dks);

			Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
			AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv.getBytes());
			cipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);

			bs = cipher.doFinal(data);

		} catch (Exception ex) {
			SLog.e(ex.getMessage());
		}
		return bs;
	}

}
