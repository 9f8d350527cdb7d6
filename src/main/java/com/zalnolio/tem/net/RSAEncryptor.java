/*
 * Encrypts text for the server with its RSA public key: the Base64 X.509 key is decoded into a
 * PublicKey, the UTF-8 bytes go through RSA with PKCS#1 padding, and the cipher text returns as
 * Base64.
 */
package com.zalnolio.tem.net;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAEncryptor {

	/**
	 * 用服务器的公钥（Base64的X.509）加密，返回Base64密文；公钥无效时抛出异常
	 */
	public static String encryptByPublic(String data, String publicKey) throws Exception {
		PublicKey key = KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// NO_WRAP keeps the Base64 free of line breaks.
		return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}
}
