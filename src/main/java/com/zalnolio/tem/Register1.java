/*
 * Runs the second registration step. It takes the phone number and SMS code passed by Register,
 * checks that the two password fields match, and sends tel, code, password and this instance's AES
 * key material in one RSA-encrypted request. A progress dialog covers the request and is dismissed
 * on both success and error. On success the reply's data is AES-decrypted, the profile is saved
 * through PreferenceUtils, and MainActivity opens. Both an RSA failure and a failed decryption
 * clear the stored public key, so Register downloads a new one next time.
 */
package com.zalnolio.tem;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zalnolio.tem.net.AESOperator;
import com.zalnolio.tem.net.Net;
import com.zalnolio.tem.net.RSAEncryptor;
import com.zalnolio.tem.utils.PreferenceUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class Register1 extends Activity{
	private EditText password;
	private EditText affirmpassword;
	private ProgressDialog pd;
	/**
	 * Its sKey and ivParameter go into the payload, and this same instance decrypts the reply.
	 */
	AESOperator myAESO = new AESOperator();
	/**
	 * Filled from the "code" and "phone" extras set by Register.commit; getStringExtra gives null
	 * if an extra is missing.
	 */
	String code="";
	String tel="";	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register1);
		
		Intent intent = getIntent();// 获取上一页传过来的参数
		code=intent.getStringExtra("code");
		tel = intent.getStringExtra("phone");
	
		Log.e("userid", code+"---"+tel);
		getview();
	}
	public void getview(){
		password = findViewById(R.id.password);
		affirmpassword = findViewById(R.id.affirmpassword);
	}
	/**
	 * 提交
	 * @param view
	 */
	public void commit(View view){
		// Emptiness is judged on the trimmed text, so a password of only spaces counts as empty.
		if ("".equals(password.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(), "密码不能为空！", Toast.LENGTH_SHORT).show();
		}else if (password.getText().toString().trim().equals(affirmpassword.getText().toString().trim())) {
			pd = new ProgressDialog(Register1.this);
			pd.setMessage("提交中...");
			pd.show();
			// JSONObject.quote adds quotes and escapes tel, code and password; the password is
			// sent untrimmed, and aeskey is sKey followed directly by ivParameter.
			String data="{\"tel\":"+JSONObject.quote(tel)+",\"code\":"+JSONObject.quote(code)+",\"pwd\":"+JSONObject.quote(password.getText().toString())+",\"dev\":\"android\",\"aeskey\":\""+myAESO.sKey+myAESO.ivParameter+"\"}";
			String url =Net.SERVER_URL + Net.SERVLET_USER_QUERY;
			String key = PreferenceUtils.getInstance(getBaseContext()).getSettingRsaEncrypt();//本地保存的RSA
			try {
				data = RSAEncryptor.encryptByPublic(data, key);
			} catch (Exception e) {			
				e.printStackTrace();
				pd.hide();
				// Clearing the key means a fresh one is downloaded before the next attempt.
				PreferenceUtils.getInstance(getBaseContext()).setSettingRsaEncrypt("");//清除本地保存的RSA
				Toast.makeText(getApplicationContext(), "注册失败，请重试！", Toast.LENGTH_SHORT).show();
				return;
			}
			databack(url, data, 2);	
		}else{
			Toast.makeText(getApplicationContext(), "两次密码不一致！", Toast.LENGTH_SHORT).show();
		}				
	}
	/**
	 * 返回到之前的界面
	 * @param view
	 */
	public void back(View view){
		this.finish();
	}
	/**
	 * GET with the encrypted payload in the "data" parameter; commit passes type 2.
	 */
	public void databack(String url,final String data,int type) {
		OkHttpUtils
				.get()
				.url(url)
				.addParams("data", data)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						pd.cancel();
						Toast.makeText(getApplicationContext(), "发送失败，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response, int id) {
						Log.e("返回结果", response);
						// The dialog is closed before parsing, so it also goes away when the reply
						// is not JSON.
						pd.cancel();
						JSONObject jsonObject = null;
						try {							
							jsonObject = new JSONObject(response);// 获取后台发送回来的json参数。
						} catch (JSONException e1) {
							e1.printStackTrace();
							Toast.makeText(getApplicationContext(), "服务器错误！",
									Toast.LENGTH_SHORT).show();
						}
						switch (type) {
						case 2:// 注册提交
							try {
								if(jsonObject != null && jsonObject.getString("result").equals("success")){	
									String ReData = myAESO.decrypt(jsonObject.getString("data"));//AES解密的结果							
									// The decrypt result is compared with this marker string; a
									// match clears the stored RSA key instead of opening the main
									// screen.
									if (ReData.equals("解密失败")) {
										PreferenceUtils.getInstance(getBaseContext()).setSettingRsaEncrypt("");//清除本地保存的RSA
										Toast.makeText(getApplicationContext(),
												"注册失败，请重试！",
												Toast.LENGTH_SHORT).show();	
									}else {
										//解密成功
										JSONObject json = new JSONObject(ReData);
										// The profile is saved before MainActivity starts; a
										// missing field throws into the catch and no navigation
										// happens, though fields already written stay stored.
										pushUsermsg(json);
										
										Intent intent = new Intent().setClass(Register1.this,MainActivity.class);
										startActivity(intent);
										finish();
									}
								
								}else{
									Toast.makeText(getApplicationContext(),
											jsonObject.getString("msg"),
											Toast.LENGTH_SHORT).show();	
								}
							} catch (Exception e) {										
								Toast.makeText(getApplicationContext(), "系统出错，修改失败！",
										Toast.LENGTH_SHORT).show();
							}
							break;
						default:
							break;
						}
					}
				});
	}
	/**
	 * 提取个人信息，并保存至本地
	 * @param obj
	 * @throws JSONException
	 */
	public void pushUsermsg(JSONObject obj) throws JSONException{
		
		// Each field is read with getInt or getString, so a missing or mistyped field throws
		// JSONException to the caller.
		PreferenceUtils.getInstance(getBaseContext()).setSettingUserId(obj.getInt("id"));
		PreferenceUtils.getInstance(getBaseContext()).setSettingUserPic(obj.getString("img"));
		PreferenceUtils.getInstance(getBaseContext()).setSettingUserNickName(obj.getString("nickname"));
		PreferenceUtils.getInstance(getBaseContext()).setSettingUserSex(obj.getString("sex"));
		PreferenceUtils.getInstance(getBaseContext()).setSettingUserBirthday(obj.getString("birthday"));	
		PreferenceUtils.getInstance(getBaseContext()).set_Aeskey(obj.getString("aeskey"));	//保存Aeskey	
	}
}
