/*
 * Signs a user in. login checks that both fields are filled, then RSA_KEY fetches a fresh RSA
 * public key, caches it and calls GetLogin. GetLogin sends the phone, password and the
 * AESOperator's key and IV, encrypted with that key. A successful reply carries AES-encrypted user
 * data, which pushUsermsg writes into preferences before MainActivity opens. The key is refetched
 * on every attempt, whether or not one is cached. Each request creates its own ProgressDialog, and
 * progressShow is set by the dialogs' show and cancel paths.
 */
package com.zalnolio.tem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zalnolio.tem.net.AESOperator;
import com.zalnolio.tem.net.Net;
import com.zalnolio.tem.net.RSAEncryptor;
import com.zalnolio.tem.utils.CommonUtils;
import com.zalnolio.tem.utils.PreferenceUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {
	private EditText usernameEditText;
	private EditText passwordEditText;
	/**
	 * Supplies the sKey and ivParameter sent as aeskey, and decrypts both the certificate reply
	 * and the login reply.
	 */
	AESOperator myAESO = new AESOperator();//aes加密请求
	public static Activity instance = null;
	private boolean progressShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		window_transparency();
		usernameEditText = findViewById(R.id.username);
		passwordEditText = findViewById(R.id.password);
	}

	@SuppressLint("InlinedApi")
	private void window_transparency() {
		// The translucent status and navigation flags are applied only on API 19 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 透明导航栏
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		}
	}

	// 注册
	public void register(View view) {
		startActivity(new Intent(this, Register.class));
	}

	// 忘记密码
	public void findpwd(View view) {
		startActivity(new Intent(this, FindPwd.class));

	}

	// 点击事件 登录
	public void login(View view) {

		String uname = usernameEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		// Only emptiness is checked here; the phone format is not validated on this screen.
		if (uname.equals("") || password.equals("")) {
			Toast.makeText(getApplicationContext(), "密码或账号不能为空 ",
					Toast.LENGTH_LONG).show();
		} else {
			RSA_KEY();// 先请求证书，再请求登录
		}

	}

	// 获取登录的接口
	private void GetLogin() {

		// Connectivity is checked only after the key fetch has already succeeded.
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available,
					Toast.LENGTH_SHORT).show(); // 无网络连接情况下无法获取和加载数据
			return;
		}

		String uname = usernameEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		progressShow = true;
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				progressShow = false;
			}
		});
		pd.setMessage("正在登录 ...");
		pd.show();

		String url=Net.SERVER_URL + Net.SERVLET_USER_QUERY;

		// The same shape as the reset payload, with dev fixed to android; quote escapes the user
		// input.
		String Data = "{\"tel\":" + JSONObject.quote(uname) + ",\"pwd\":" + JSONObject.quote(password)
				+ ",\"dev\":\"android\",\"aeskey\":\""+myAESO.sKey+myAESO.ivParameter+"\"}";
		String key=PreferenceUtils.getInstance(getBaseContext()).getSettingRsaEncrypt();//获取证书

		try {
			Data=RSAEncryptor.encryptByPublic(Data, key);
			Log.e("DatarsaEncryptor", Data);
		} catch (Exception e1) {
			e1.printStackTrace();
			pd.cancel();
			Toast.makeText(getApplicationContext(), "证书无效，请重新获取！", Toast.LENGTH_SHORT).show();
			// The key dialog is still open at this point; RSA_KEY cancels it after GetLogin
			// returns.
			return;
		}
		Log.d("接口", url+"?data="+Data);// 打印传递参数
		
		// Ciphertext is sent as the query parameter data, the same way FindPwd.databack sends it.
		OkHttpUtils.get().url(url).addParams("data", Data).build().execute(new StringCallback() {
			
			@Override
			public void onError(Call call, Exception e, int id) {
				Log.d("失败",""+e);
				Toast.makeText(getApplicationContext(),
						R.string.data_Upload_fault, Toast.LENGTH_SHORT).show();
				pd.cancel();
			}
			
			@Override
			public void onResponse(String response, int id) {
				Log.d("登录返回数据", response);
				try {
					String ReData="";
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getString("result").equals("success")) {
						try {
							ReData=myAESO.decrypt(jsonObject.getString("data"));//aes 解码
							// decrypt signals failure with this marker string. Clearing the cached
							// key makes FindPwd.tel_code fetch a new one next time.
							if(ReData.equals("解密失败"))
							{
								PreferenceUtils.getInstance(getBaseContext()).setSettingRsaEncrypt("");
								pd.cancel();
								Toast.makeText(getApplicationContext(), "登录失败，请重试！", Toast.LENGTH_SHORT).show();
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						JSONObject object=new JSONObject(ReData);
						
						// This throws if any of the six fields is missing, or if id is not
						// numeric; the catch then skips navigation.
						pushUsermsg(object);//存储用户信息
						pd.cancel();
						startActivity(new Intent(Login.this, MainActivity.class));
						finish();
					}else {
						pd.cancel();
						Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					 e.printStackTrace();
				     Toast.makeText(getApplicationContext(),
				    "服务器错误", Toast.LENGTH_SHORT)
				    .show();
				    pd.hide();
				}
			}
		});
	}

	
	/**
	 * 登录成功存储用户信息
	 * */
	public void pushUsermsg(JSONObject obj) throws JSONException {
		
		PreferenceUtils.getInstance(getBaseContext()).setSettingUserId(obj.getInt("id"));
		PreferenceUtils.getInstance(getBaseContext()).setSettingUserPic(obj.getString("img"));
		PreferenceUtils.getInstance(getBaseContext()).setSettingUserNickName(obj.getString("nickname"));
		PreferenceUtils.getInstance(getBaseContext()).setSettingUserSex(obj.getString("sex"));
		PreferenceUtils.getInstance(getBaseContext()).setSettingUserBirthday(obj.getString("birthday"));
		PreferenceUtils.getInstance(getBaseContext()).set_Aeskey(obj.getString("aeskey"));
		
	}

	
	/**
	 * Always refetches the key, even when preferences already hold one, and only then starts the
	 * login request.
	 */
	public void RSA_KEY() {
		progressShow = true;
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				progressShow = false;
			}
		});
		pd.setMessage("证书调取中...");
		pd.show();
		String url=Net.SERVER_URL + "/ser/user/$query.html";
		
		OkHttpUtils.get().url(url).build().execute(new StringCallback() {
			
			@Override
			public void onError(Call call, Exception e, int id) {
				Toast.makeText(getApplicationContext(), "操作失败，您的网络不稳定,请检查网络！", Toast.LENGTH_SHORT).show();
				pd.cancel();
			}
			
			@Override
			public void onResponse(String response, int id) {
				 try {
					 Log.e("arg0", response);
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getString("result").equals("success")) {
							
							String data=jsonObject.getString("data");
							String rsajiemi =myAESO.decrypt(data);//获取证书
							
							// A null result from decrypt is reported as an invalid certificate,
							// and the login request is not made.
							if(rsajiemi!=null)
							{
								JSONObject rsa=new JSONObject(rsajiemi);
								String rsa_key=rsa.getString("ANDKey");//获取到证书，获取成功！
								
								PreferenceUtils.getInstance(getBaseContext()).setSettingRsaEncrypt(rsa_key);//保存证书至本地
								Log.e("获取到的RSA", PreferenceUtils.getInstance(getBaseContext()).getSettingRsaEncrypt());
								//获取到证书，然后继续请求登录
								
								GetLogin();
								pd.cancel();
							}else {
								pd.cancel();
								Toast.makeText(getApplicationContext(), "证书无效，请重新获取！", Toast.LENGTH_SHORT).show();
							}
						} else {
							pd.cancel();
							Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "数据解析错误", Toast.LENGTH_SHORT).show();
						pd.hide();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
						pd.hide();
						e.printStackTrace();
					}
				
			}
		});
	}
	
	
}
