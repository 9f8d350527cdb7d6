package com.zalnolio.tem.net;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the app's fixed key and iv. The server encrypts its replies with
 * them; the screens send sKey+ivParameter as "aeskey".
 */
public class AESOperator {
	public String sKey = "tem7Qx2Lm9Vr4Kd1";
	public String ivParameter = "a8Zt3Hn6Wp0Ys5Jc";

	// Base64密文解密为UTF-8文本，失败时返回"解密失败"
	public String decrypt(String data) {
		try {
			// Each 16-character string gives 16 ASCII bytes: an AES-128 key and an iv the size of
			// one full block.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE,
					new SecretKeySpec(sKey.getBytes(StandardCharsets.US_ASCII), "AES"),
					new IvParameterSpec(ivParameter.getBytes(StandardCharsets.US_ASCII)));
			return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Bad Base64, a wrong key or bad padding all end here, so callers get this text and
			// never an exception.
			return "解密失败";
		}
	}
}
