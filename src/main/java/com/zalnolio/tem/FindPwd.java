/*
 * Lets a user reset a forgotten password in two server round trips: request an SMS verification
 * code, then submit phone, code and new password. Both payloads are JSON encrypted with an RSA
 * public key cached in preferences. tel_code fetches that key through RSA_KEY_Code only when the
 * cache is empty, using the activity's AESOperator to decrypt the server reply. GetCode and commit
 * both pass their ciphertext to databack, whose type argument selects how the reply is handled.
 * The progress dialog field de is shared across these methods.
 */
package com.zalnolio.tem;

import android.app.Activity;
import android.app.ProgressDialog;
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

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwd extends Activity {
	/**
	 * Bound in getview; every click handler reads these, so they are only valid after onCreate has
	 * run.
	 */
	private EditText login_tel_edit,login_code_edit,password,affirmpassword;
	private Button btn_tel_code;
	/**
	 * Countdown attached to btn_tel_code; a new one is created after each successful code request.
	 */
	private TimeCount time;
	/**
	 * The same instance decrypts the certificate reply and supplies the sKey and ivParameter that
	 * commit sends as aeskey.
	 */
	AESOperator myAESO = new AESOperator();//aes加密请求
	/**
	 * Created by RSA_KEY_Code and commit; databack's onError cancels it only for type 2, because
	 * GetCode never shows a dialog itself.
	 */
	private ProgressDialog de;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);
		// Must follow setContentView, since findViewById searches the inflated layout.
		getview();
	}
	public void getview() {
		login_tel_edit=findViewById(R.id.login_tel_edit);
		login_code_edit=findViewById(R.id.login_code_edit);
		password=findViewById(R.id.password);
		affirmpassword=findViewById(R.id.affirmpassword);
		btn_tel_code=findViewById(R.id.btn_tel_code);
	}
	//获取验证码点击事件
	public void tel_code(View view)
	{
		//查询本地是否存在RSA
		String RSA=PreferenceUtils.getInstance(getBaseContext()).getSettingRsaEncrypt();
		// An empty stored string means no key is cached; both branches end in GetCode.
		if(RSA.equals(""))
		{
			RSA_KEY_Code();//先获取证书，再发验证码
		}else{
			GetCode();
		}
	}

	public void RSA_KEY_Code()
	{
		de = new ProgressDialog(FindPwd.this);		
		de.setMessage("证书调取中...");
		de.show();
		String url=Net.SERVER_URL + "/ser/user/$query.html";
		// Plain GET with no parameters; the reply's data field is AES ciphertext of JSON that
		// holds the key under ANDKey.
		OkHttpUtils.get().url(url).build().execute(new StringCallback() {
				
			@Override
			public void onError(Call call, Exception e, int id) {
				Toast.makeText(getApplicationContext(), "操作失败，您的网络不稳定,请检查网络！", Toast.LENGTH_SHORT).show();
				de.cancel();
			}
			
			@Override
			public void onResponse(String response, int id) {
				 try {
					 Log.e("arg0", response);
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getString("result").equals("success")) {
							String data=jsonObject.getString("data");
							String rsajiemi =myAESO.decrypt(data);//获取证书
							
							// A null result from decrypt is treated as an invalid certificate, and
							// nothing is saved.
							if(rsajiemi!=null)
							{
								JSONObject rsa=new JSONObject(rsajiemi);
								String rsa_key=rsa.getString("ANDKey");//获取到证书，获取成功！
								// Caching the key lets later tel_code and commit calls skip this
								// fetch.
								PreferenceUtils.getInstance(FindPwd.this.getBaseContext()).setSettingRsaEncrypt(rsa_key);//保存证书至本地
								Log.e("获取到的RSA", PreferenceUtils.getInstance(getBaseContext()).getSettingRsaEncrypt());
								//获取到证书，然后继续请求验证码
								
								GetCode();//
								de.cancel();
							}else {
								de.cancel();
								Toast.makeText(getApplicationContext(), "证书无效，请重新获取！", Toast.LENGTH_SHORT).show();
							}
						} else {
							de.cancel();
							Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "数据解析错误", Toast.LENGTH_SHORT).show();
						de.hide();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
						de.hide();
						e.printStackTrace();
					}
						
			}
		});
		
	}
	
	
	private  void GetCode() {
		String _m= login_tel_edit.getText().toString();
		// An invalid number only shows a toast; no request is sent.
		if(CommonUtils.isMobile(_m))
		{
			// The phone value is inserted without quoting; isMobile has already accepted it.
			String json="{\"tel\":\""+_m+"\",\"checkuser\":\"1\"}";// 请求参数
			String url=Net.SERVER_URL + Net.SERVLET_USER_SMS_CHECK;
			String key=PreferenceUtils.getInstance(getBaseContext()).getSettingRsaEncrypt();//获取证书
			try {
				// If encryption fails, the stored key is left unchanged, so the next tel_code
				// reuses it rather than refetching.
				json=RSAEncryptor.encryptByPublic(json, key);
			} catch (Exception e1) {
				e1.printStackTrace();
				Toast.makeText(getApplicationContext(), "证书无效，请重新获取！", Toast.LENGTH_SHORT).show();
				return;
			}
			
			databack(url,1,json);//发送接口 1
		}else{
			Toast.makeText(getApplicationContext(), "请输入正确手机号！", Toast.LENGTH_SHORT).show();
		}
		
	}
	//修改密码
	public void commit(View view) {
		String _m=login_tel_edit.getText().toString();//手机号
		String _code=login_code_edit.getText().toString();//验证码
		
		 // Checks run in order: empty phone or code, then a blank password after trimming, then a
		 // match. For example, password "  " stops at the blank check.
		 if("".equals(_m)||"".equals(_code))
		{
			Toast.makeText(getApplicationContext(), "手机号和验证码不能为空！", Toast.LENGTH_SHORT).show();
		}else if ("".equals(password.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(), "密码不能为空！", Toast.LENGTH_SHORT).show();
		}else {
			// The comparison uses trimmed text, but the payload uses the untrimmed password. For
			// example, "abc " and "abc" pass this check, and "abc " is sent.
			if(password.getText().toString().trim().equals(affirmpassword.getText().toString().trim()))//两次密码是否一致
			{
				de = new ProgressDialog(FindPwd.this);		
				de.setMessage("提交中...");
				de.show();
				// JSONObject.quote escapes the user input; aeskey is sKey followed directly by
				// ivParameter, with no separator.
				String json="{\"tel\":"+JSONObject.quote(_m)+",\"code\":"+JSONObject.quote(_code)+",\"pwd\":"
						+JSONObject.quote(password.getText().toString())+",\"aeskey\":\""+myAESO.sKey+myAESO.ivParameter+"\"}";
				
				String url=Net.SERVER_URL + Net.SERVLET_USER_QUERY;
				
				String key=PreferenceUtils.getInstance(getBaseContext()).getSettingRsaEncrypt();//获取证书	
				
				try {
					// On failure the dialog is cancelled before returning, so it is not left
					// showing.
					json=RSAEncryptor.encryptByPublic(json, key);
				} catch (Exception e1) {
					e1.printStackTrace();
					de.cancel();
					Toast.makeText(getApplicationContext(), "证书无效，请重新获取！", Toast.LENGTH_SHORT).show();
					return;
				}
				
			databack(url, 2,json);//发送接口  2
			Log.e("json", url);
			}else{
				Toast.makeText(getApplicationContext(), "两次密码不一致！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	// 返回按钮
	public void back(View view) {
		this.finish();
	}
	/**
	 * 发送接口请求
	 * 
	 * @param url  接口地址
	 * @param type 请求类型 1:发送验证码 2:修改密码
	 * @param data 加密后的参数
	 */
	public void databack(String url,final int type,String data) {
		// The ciphertext travels as the query parameter data; type is final so the callback can
		// read it.
		OkHttpUtils.get().url(url).addParams("data",data).build().execute(new StringCallback() {
			
			@Override
			public void onError(Call call, Exception e, int id) {
				if (type == 2) de.cancel();
				Toast.makeText(getApplicationContext(), "发送失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onResponse(String response, int id) {
				// If parsing fails, jsonObject stays null, and each case below falls into its
				// failure branch.
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(response);
				} catch (JSONException e1) {
					e1.printStackTrace();
					Toast.makeText(getApplicationContext(), "服务器错误！", Toast.LENGTH_SHORT).show();
				}
				switch (type) {
				case 1://验证码接口返回
					try {
						if (jsonObject!=null&&jsonObject.getString("result").equals("success")) {
							Toast.makeText(getApplicationContext(), "发送成功！", Toast.LENGTH_SHORT).show();
							
							// Runs for 60 seconds, ticking once per second.
							time = new TimeCount(60000, 1000);
							time.setButton(btn_tel_code);
							time.start();
						}else {
							Toast.makeText(getApplicationContext(), "发送失败，请稍后再试！", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "发送失败，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
					
					break;
				case 2://忘记密码接口
					// The dialog is dismissed before the outcome is checked, so it closes on every
					// reply.
					de.cancel();
					try {
						if (jsonObject!=null&&jsonObject.getString("result").equals("success")) {
							Toast.makeText(getApplicationContext(), "修改成功！", Toast.LENGTH_SHORT).show();
							startActivity(new Intent().setClass(FindPwd.this, MainActivity.class));
							FindPwd.this.finish();
							
						}else{
							// Only these two msg values produce a toast; any other failure message
							// shows nothing. A missing msg key throws and reaches the generic
							// toast below.
							if (jsonObject!=null&&jsonObject.getString("msg").equals("未找到记录")) {
								Toast.makeText(getApplicationContext(), "账户不存在!", Toast.LENGTH_SHORT).show();
							}else if (jsonObject!=null&&jsonObject.getString("msg").equals("未找到验证码")) {
								Toast.makeText(getApplicationContext(), "验证码错误!", Toast.LENGTH_SHORT).show();
							}
							
						}
					}catch (Exception e) {
						Toast.makeText(getApplicationContext(), "系统出错，修改失败！", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		});
	}
	
	
}
