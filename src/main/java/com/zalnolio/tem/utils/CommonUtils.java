/*
 * Two static checks: whether the active network is connected (false when there is none), and
 * whether a string is exactly eleven digits starting 1 then 3 to 9, null giving false.
 */
package com.zalnolio.tem.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommonUtils {

	// 当前是否有可用的网络连接
	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// 11位大陆手机号：1开头，第二位3-9
	public static boolean isMobile(String tel) {
		return tel != null && tel.matches("1[3-9]\\d{9}");
	}
}
