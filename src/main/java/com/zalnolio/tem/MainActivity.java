/*
 * Main screen: it shows its layout and opens Settings from its settings handler; tests set the
 * static signal-strength field before building Search.
 */
package com.zalnolio.tem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class MainActivity extends Activity {
	public static int mDeviceRSSI;//体温计的信号强度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	// 设置
	public void settings(View view) {
		startActivity(new Intent(this, Settings.class));
	}
}
