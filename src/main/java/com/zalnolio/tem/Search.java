/*
 * Shows an approximate distance to the connected Bluetooth device, refreshed each second from the
 * signal strength kept in MainActivity.mDeviceRSSI. While the screen is open, BleWrapper's RSSI
 * polling interval is set to 1000 ms; onPause and onDestroy stop the refresh loop and set it back
 * to 60000 ms. The loop is a runnable on timehandler that reposts itself, and removing its
 * callbacks ends it.
 */
package com.zalnolio.tem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.bluetooth.bledemo.BleWrapper;

/**
 * 此类主要是查看当前设备信号强度！
 */
public class Search extends Activity {
	private TextView temnumber;//信号强度
	int Search_cout = 0;
	int stop_time = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// This is a shared static field, so the faster polling applies everywhere until onPause or
		// onDestroy resets it.
		BleWrapper.RSSI_UPDATE_TIME_INTERVAL = 1000;//获取信号强度的时间
		/** 沉浸式页面 */
		window_transparency();
		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getview();//初始化页面
		// The first refresh runs after one second; after that the runnable reposts itself.
		timehandler.postDelayed(timerunnable1, 1000);
	}

	Handler timehandler = new Handler();
	/**
	 * 返回
	 * @param view
	 */
	public void back(View view) {
		this.finish();
	}

	public void getview() {
		temnumber = findViewById(R.id.temnumber);//信号强度		 
		
	}
	/**
	 * 实现Activity沉浸式状态
	 */
	@SuppressLint("InlinedApi")
	private void window_transparency() {

		// Translucent status and navigation bar flags exist only from KitKat (API 19) on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

	}
	// 信号监测状态
		Runnable timerunnable1 = new Runnable() {
			@Override
			public void run() {
				// 信号搜索
				Search_cout++;				
				
				// Reads the last value MainActivity stored; no new reading is requested here.
				int rssi = MainActivity.mDeviceRSSI;//信号强度
				String distance = "";
				// Thresholds descend: -60 fails > -40 and > -56 but passes > -69, giving the 1 m
				// label, while -85 lands in the >= -88 band, the 5 m label.
				if (rssi > -40) {
					distance = "0.2米内";
				} else if (rssi > -56) {
					distance = "0.5米内";
				} else if (rssi > -69) {
					distance = "1米内";
				} else if (rssi >= -79) {
					distance = "2米内";
				} else if (rssi >= -88) {
					distance = "5米内";
				}else if (rssi < -79) {
					distance = "10米内";
				}
					Log.e("rssi号", distance);
					temnumber.setText(distance);//信号强度	
					// Reposting on every run keeps the one-second cycle going until
					// removeCallbacks.
					timehandler.postDelayed(timerunnable1, 1000);
		
			}
		};

	

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the loop and restores the slower 60-second polling.
		timehandler.removeCallbacks(timerunnable1);
		BleWrapper.RSSI_UPDATE_TIME_INTERVAL = 60000;//获取信号强度的时间
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timehandler.removeCallbacks(timerunnable1);
		BleWrapper.RSSI_UPDATE_TIME_INTERVAL = 60000;//获取信号强度的时间
	}
}
