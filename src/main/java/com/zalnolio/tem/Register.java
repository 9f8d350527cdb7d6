/*
 * Runs the first registration step. It checks a phone number, asks the server to send an SMS
 * verification code, and passes the number and the typed code on to Register1. Asking for a code
 * needs an RSA public key stored through PreferenceUtils. When no key is stored, databack2
 * downloads and saves one and then calls getCode itself, so one tap covers both requests. If
 * encryption fails, the stored key is cleared, so the next tap downloads a fresh one.
 */
package com.zalnolio.tem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zalnolio.tem.net.AESOperator;
import com.zalnolio.tem.net.Net;
import com.zalnolio.tem.net.RSAEncryptor;
import com.zalnolio.tem.utils.CommonUtils;
import com.zalnolio.tem.utils.PreferenceUtils;
import com.zalnolio.tem.utils.TimeCount;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Activity{
	private Button btn_tel_code;
	private EditText login_tel_edit;//手机号码
	private EditText login_code_edit;//手机验证码
	/**
	 * Countdown tied to btn_tel_code; a new one is created for each successful send.
	 */
	private TimeCount time;
	/**
	 * AES helper that decrypts the data field of server replies, both in the key download and in
	 * case 2 of databack.
	 */
	AESOperator myAESO = new AESOperator();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		getview();
	}
	public void getview(){
		
		login_tel_edit = findViewById(R.id.login_tel_edit);//手机号码
		login_code_edit = findViewById(R.id.login_code_edit);//手机验证码
		btn_tel_code = findViewById(R.id.btn_tel_code);
	}
	/**
	 * 获取手机验证码
	 * @param view
	 */
	public void tel_code(View view) {
		if (CommonUtils.isMobile(login_tel_edit.getText().toString())) {
			// An empty stored key means no RSA key yet, so the key is downloaded first and getCode
			// runs after that succeeds.
			if(!PreferenceUtils.getInstance(getBaseContext()).getSettingRsaEncrypt().equals("")) {
				getCode();
			}else {
				RSA_KEY_Code();
			}
		}else {
			Toast.makeText(getApplicationContext(), "请输入正确手机号!", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 进入下一步
	 * @param view
	 */
	public void commit(View view) {
		// Only emptiness is checked here; the code travels to Register1 as the "code" extra and is
		// sent with the password there, and finish drops this screen from the back stack.
		String _m = login_tel_edit.getText().toString();
		String _code = login_code_edit.getText().toString();
		if (!_m.equals("")&&!_code.equals("")) {
			Intent intent =new Intent().setClass(Register.this,Register1.class);
			intent.putExtra("code", _code);
			intent.putExtra("phone", _m);
			startActivity(intent);
			finish();
		}else {
			Toast.makeText(getApplicationContext(), "手机号和验证码不能为空！", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 获取RSA公钥
	 * 
	 */
	private void RSA_KEY_Code() {
		// Type 3 selects the branch in databack2 that stores the downloaded key.
		String url = Net.SERVER_URL + "/ser/user/$query.html";
		databack2(url, 3);
	}

	/**
	 * 获取手机验证码
	 */
	private void getCode() {
		String _m = login_tel_edit.getText().toString();
		// The number is checked again because databack2 also reaches getCode after the key
		// download.
		if (CommonUtils.isMobile(_m) == true){
			// The plain JSON holds the phone number and checkuser "2"; it is RSA-encrypted with
			// the stored public key before sending.
			String data = "{\"tel\":\"" + _m + "\",\"checkuser\":\"2\"}";
			String url = Net.SERVER_URL + Net.SERVLET_USER_SMS_CHECK;
			String key = PreferenceUtils.getInstance(getBaseContext())
					.getSettingRsaEncrypt();
			try {
				data = RSAEncryptor.encryptByPublic(data, key);
			} catch (Exception e1) {
				e1.printStackTrace();
				// Clearing the key makes the next tel_code call download a new one instead of
				// reusing the one that failed.
				PreferenceUtils.getInstance(getBaseContext()).setSettingRsaEncrypt("");
				Toast.makeText(getApplicationContext(), "发送失败，请稍后再试！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			databack(url, 1, data);
		} else {
			Toast.makeText(getApplicationContext(), "请输入正确手机号！",
					Toast.LENGTH_SHORT).show();
		}

	};
	/**
	 * 返回页面
	 * @param view
	 */
	public void back(View view) {
		this.finish();
	}
	/**
	 * Sends the encrypted payload as the "data" parameter of a GET; type selects how the reply is
	 * handled, and getCode passes 1.
	 */
	public void databack(String url, final int type, String data) {
		OkHttpUtils
				.get()
				.url(url)
				.addParams("data", data)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						Toast.makeText(getApplicationContext(), "发送失败，请稍后再试！",
								Toast.LENGTH_SHORT).show();
						Log.d("hh", "msg:" + type);
					}

					@Override
					public void onResponse(String response, int id) {
						Log.d("下一步返回数据", response);
						JSONObject jsonObject = null;
						try {
							// If parsing fails, jsonObject stays null and the switch still runs;
							// in case 1 the else branch then throws on the null object, and the
							// generic catch shows the send-failure toast.
							jsonObject = new JSONObject(response);// 获取后台发送回来的json参数。
						} catch (JSONException e1) {
							e1.printStackTrace();
							Toast.makeText(getApplicationContext(), "服务器错误！",
									Toast.LENGTH_SHORT).show();
						}
						switch (type) {
						case 1:// 获取验证码						
							try {
								if (jsonObject != null && jsonObject.getString("result").equals(
										"success")) {
									Toast.makeText(getApplicationContext(),
											"发送成功！", Toast.LENGTH_SHORT)
											.show();
									// 开始倒计时
									time = new TimeCount(60000, 1000);
									time.setButton(btn_tel_code);
									time.start();
								}else{
									Toast.makeText(getApplicationContext(),
											jsonObject.getString("msg"),
											Toast.LENGTH_SHORT).show();	
								}
							} catch (Exception e) {
								Toast.makeText(getApplicationContext(),
										"发送失败，请稍后再试！", Toast.LENGTH_SHORT).show();
							}
							break;
						case 2:// 下一步					
							try {
								if(jsonObject != null && jsonObject.getString("result").equals("success")){
									Log.e("data==", jsonObject
											.getJSONArray("data") + "");
									String data = jsonObject
											.getString("data");
									// The reply's data is AES-decrypted into a JSON array, and its
									// first element supplies id and pwd.
									String rsajiemi = myAESO.decrypt(data);
									// 获取到的json数组对象
									JSONArray numberList = new JSONArray(rsajiemi);
									// 保存用户id，到下一个界面密码注册
									String uid = numberList.getJSONObject(0)
											.getString("id");
									String pwd = numberList.getJSONObject(0)
											.getString("pwd");
									// A stored pwd longer than one character counts as an existing
									// account; otherwise the id goes to Register1 and both this
									// screen and the login screen are closed.
									if (pwd.length()>1) {
										Toast.makeText(getApplicationContext(),
												"账号已存在！", Toast.LENGTH_SHORT).show();	
									}else{
										Intent intent =new Intent().setClass(Register.this,Register1.class);
										intent.putExtra("userid", uid);
										startActivity(intent);
										Login.instance.finish(); 
										finish();
									}
								}else{
									Toast.makeText(getApplicationContext(),
											"验证码错误!", Toast.LENGTH_SHORT).show();	
								}
							} catch (Exception e) {

								Toast.makeText(getApplicationContext(),
										"系统出错，修改失败！", Toast.LENGTH_SHORT).show();
							}
							break;
						

						default:
							break;
						}
					}
				});
	}
	/**
	 * 下载RSA密钥
	 * 
	 * @param url
	 */
	public void databack2(String url, int type) {
		// A plain GET with no parameters; the reply's data field is AES-encrypted JSON that holds
		// the key under ANDKey.
		OkHttpUtils.get().url(url).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				Toast.makeText(getApplicationContext(), "获取证书失败！",
						Toast.LENGTH_SHORT).show();
				Log.d("hh", "msg:" + type);
			}

			@Override
			public void onResponse(String response, int id) {
				JSONObject jsonObject = null;
				try {
					// json数据处理
					jsonObject = new JSONObject(response);// 获取后台发送回来的json参数。
				} catch (JSONException e1) {
					e1.printStackTrace();
					Toast.makeText(getApplicationContext(), "服务器错误！",
							Toast.LENGTH_SHORT).show();
				}
				switch (type) {
				case 3:
					try {
						if (jsonObject != null && jsonObject.getString("result")
								.equals("success")) {
							String data = jsonObject.getString("data");
							String rsajiemi = myAESO.decrypt(data);
							JSONObject json = new JSONObject(rsajiemi);
							String data1 = json.getString("ANDKey");
							// Logs the value stored before the next line overwrites it.
							Log.e("获取到RSA",PreferenceUtils.getInstance(getBaseContext()).getSettingRsaEncrypt());
							PreferenceUtils.getInstance(getBaseContext()).setSettingRsaEncrypt(data1);//保存RSA
							// Resumes the original code request now that a key is stored; getCode
							// checks the phone number again.
							getCode();
						} else {
							Toast.makeText(
									getApplicationContext(),
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "服务器错误",
								Toast.LENGTH_SHORT).show();
					} catch (Exception e3) {
						e3.printStackTrace();
					}
					break;

				}
			}
		});
	}
	
}
