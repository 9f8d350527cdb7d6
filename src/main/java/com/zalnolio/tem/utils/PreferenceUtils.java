/*
 * Reads and writes the app's settings and the logged-in account's details in one private
 * preferences file named settings, through a single shared instance obtained with getInstance.
 * Each setter writes with apply, so later reads see the value at once while the disk write happens
 * in the background; getters supply defaults when a key was never written.
 */
package com.zalnolio.tem.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and the logged-in user's details, kept in its SharedPreferences.
 */
public class PreferenceUtils {
	private static PreferenceUtils instance;
	private final Context context;
	private final SharedPreferences sp;

	private PreferenceUtils(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	// 同一个Application只建一个实例，换了Application（如重新启动）就重新建
	public static synchronized PreferenceUtils getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Compares against the application context, so an instance built for an earlier
		// Application is replaced rather than kept writing through the old one.
		if (instance == null || instance.context != app) {
			instance = new PreferenceUtils(app);
		}
		return instance;
	}

	// RSA公钥证书
	public String getSettingRsaEncrypt() {
		return sp.getString("rsa_encrypt", "");
	}

	public void setSettingRsaEncrypt(String key) {
		sp.edit().putString("rsa_encrypt", key).apply();
	}

	public void setSettingUserId(int id) {
		sp.edit().putInt("user_id", id).apply();
	}

	public void setSettingUserPic(String pic) {
		sp.edit().putString("user_pic", pic).apply();
	}

	public void setSettingUserNickName(String nickname) {
		sp.edit().putString("user_nickname", nickname).apply();
	}

	public void setSettingUserSex(String sex) {
		sp.edit().putString("user_sex", sex).apply();
	}

	public void setSettingUserBirthday(String birthday) {
		sp.edit().putString("user_birthday", birthday).apply();
	}

	public void set_Aeskey(String aeskey) {
		sp.edit().putString("aeskey", aeskey).apply();
	}

	// 报警温度
	public float getSettingTemNumber() {
		return sp.getFloat("tem_number", 37.5f);
	}

	public void setSettingTemNumber(float tem) {
		sp.edit().putFloat("tem_number", tem).apply();
	}

	// 消息通知开关
	public boolean getSettingMsgNotification() {
		// Defaults to on, so the Settings switch starts with its open icon shown.
		return sp.getBoolean("msg_notification", true);
	}

	public void setSettingMsgNotification(boolean on) {
		sp.edit().putBoolean("msg_notification", on).apply();
	}
}
