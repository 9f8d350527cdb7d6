/*
 * Shows and edits two settings kept through PreferenceUtils: whether message notifications are on,
 * and a temperature number. onCreate reads both once and paints them. After that the screen holds
 * the current state, and onoff and the Settingtem dialog each write the new value back as the user
 * changes it. The public methods that take a View have the form used by layout click handlers.
 */
package com.zalnolio.tem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnolio.tem.utils.PreferenceUtils;

public class Settings extends Activity {
	private RelativeLayout rl_switch_notification;
	/**
	 * Two stacked switch images; exactly one is visible at a time, and which one is visible stands
	 * for the notification setting.
	 */
	private ImageView ivclose, ivopen;
	private TextView tv_tem_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		ivclose = findViewById(R.id.iv_switch_close_notification);
		ivopen = findViewById(R.id.iv_switch_open_notification);
		tv_tem_number=findViewById(R.id.tv_tem_number);
		tv_tem_number.setText(PreferenceUtils.getInstance(getBaseContext()).getSettingTemNumber()+"");
		if (PreferenceUtils.getInstance(getBaseContext()).getSettingMsgNotification()) {
			ivopen.setVisibility(View.VISIBLE);
			ivclose.setVisibility(View.INVISIBLE);
		} else {
			ivopen.setVisibility(View.INVISIBLE);
			ivclose.setVisibility(View.VISIBLE);
		}
	}

	public void onoff(View v) {
		// The visible image decides the current state, not a new preference read, so the toggle
		// always flips what the screen shows.
		if (ivopen.getVisibility() == View.VISIBLE) {
			ivopen.setVisibility(View.INVISIBLE);
			ivclose.setVisibility(View.VISIBLE);
			PreferenceUtils.getInstance(getBaseContext()).setSettingMsgNotification(false);
		} else {
			ivopen.setVisibility(View.VISIBLE);
			ivclose.setVisibility(View.INVISIBLE);
			PreferenceUtils.getInstance(getBaseContext()).setSettingMsgNotification(true);
		}
	}
	public void Settingtem(View v){
		final EditText texta=new EditText(this);
		texta.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Prefills the box with the shown value, so pressing OK without edits stores the same
		// number again.
		texta.setText(tv_tem_number.getText());
		new AlertDialog.Builder(this).setTitle("请输入温度").setView(texta)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						float temnumber;
						try {
							temnumber = Float.valueOf(texta.getEditableText().toString());
						} catch (NumberFormatException e) {
							// 输入为空或无法解析时不修改设置
							return;
						}
						// Converting a float to a string adds a fraction, so entering 38 shows
						// 38.0, and the next dialog opens with that text.
						tv_tem_number.setText(temnumber+"");
						PreferenceUtils.getInstance(getBaseContext()).setSettingTemNumber(temnumber);
					}
				}).setNegativeButton("取消",null).show();
	}
	public void chazhao(View v){
		startActivity(new Intent(Settings.this, Search.class));

	}

	public void back(View v) {
		finish();
	}
}
