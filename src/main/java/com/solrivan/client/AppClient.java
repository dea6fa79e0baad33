/*
 * Holds the signed-in user for the whole process; the instance is created lazily by getInstance
 * and loaded through DataClient. Local, Weibo and QQ logins set a login type on a User and store
 * it through setUser, which persists it unless save is off. The Weibo and QQ paths then request a
 * profile, and the callbacks fill in nickname and avatar URL and store the user again. share picks
 * Weibo or QQ from the stored login type and reports the outcome by posting a toast through the
 * caller's Handler. A picture-download preference is kept in SharedPreferences.
 */
package com.solrivan.client;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.solrivan.GApplication;
import com.solrivan.model.Lecture;
import com.solrivan.model.User;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link AppClient}类封装了APP用户数据，且是单例的
 * 支持自动保持用户登录状态、第三方登录
 * 
 */
public class AppClient implements IRequestListener,RequestListener{
	/**
	 * Stored as the user's login type, and share branches on these values; the local type has no
	 * share path.
	 */
	public final static int LOGIN_TYPE_LOCAL = 1;
	public final static int LOGIN_TYPE_WEIBO = 2;
	public final static int LOGIN_TYPE_QQ = 3;
	
	private final static String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
	private final static String REDIRECT_URL = "http://www.app.example";
    private static final String APP_ID = "YOUR_QQ_APP_ID";
	
	/**
	 * getInstance is synchronized, so concurrent first calls still create only one instance.
	 */
	private static AppClient instance = null;
	
	private AppClient(){
		// Reads the persisted user so a restarted process keeps it; GApplication.application must
		// be set before the first getInstance.
		user = DataClient.readUser(GApplication.application);
	}

	/**
	 * When false, setUser changes only the in-memory user and nothing is written.
	 */
	private boolean save = true;

	public static synchronized AppClient getInstance() {
		if (instance == null) {
			instance = new AppClient();
		}
		return instance;
	}
	
	public void loginLocal(User user) {
		user.setLogintype(LOGIN_TYPE_LOCAL);
		setUser(user);
	}
	
	public void loginWeiBo(Oauth2AccessToken token,String uid,String access_token,String expires_in){
		// The user is stored before the profile request, so the token is kept even if the profile
		// call fails; uid must parse as a long, or a NumberFormatException is thrown after
		// storing.
		user = new User();
		user.setOauth2AccessToken(token);
		user.setOpenid(uid);
		user.setLogintype(LOGIN_TYPE_WEIBO);
		user.setToken(access_token);
		user.setExpires_in(expires_in);
		setUser(user);
		UsersAPI usersAPI = new UsersAPI(token);
		usersAPI.show(Long.parseLong(uid), this);
	}
	
	/**
	 * Unlike the Weibo path, nothing is stored here; the user is first written when the profile
	 * response reaches doComplete. The Tencent instance is kept for later sharing.
	 */
	public void loginQQ(Tencent tencent){
		this.tencent = tencent;
		user = new User();
		user.setLogintype(LOGIN_TYPE_QQ);
		tencent.requestAsync("user/get_simple_userinfo", null, "GET", this, null);
	}
	
	public boolean downloadpic(Context context){
		// Defaults to true when the preference was never written.
		return context.getSharedPreferences("set", Context.MODE_PRIVATE).getBoolean("downloadpic", true);
	}
	
	public void setDownloadpic(Context context,boolean download){
		SharedPreferences.Editor editor = context.getSharedPreferences("set", Context.MODE_PRIVATE).edit();
		editor.putBoolean("downloadpic", download);
		editor.commit();
	}

	private Tencent tencent;
	public Tencent getTencent() {
		return tencent;
	}

	public void setTencent(Tencent tencent) {
		this.tencent = tencent;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	/**
	 * No login method in this class sets this flag; only setLogin changes it, and logout leaves it
	 * as it was.
	 */
	private boolean login;

	private User user;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		// The write happens before the field is replaced, so a persisted user and the in-memory
		// one match after each call while save is true.
		if(save) DataClient.writeUser(GApplication.application, user);
		this.user = user;
	}

	public boolean isSave() {
		return this.save;
	}

	public void setSave(boolean save) {
		this.save = save;
	}

	public void logout() {
		DataClient.deleteUser(GApplication.application);
		// Replaced with an empty User rather than null, so later share calls can still read its
		// login type.
		user = new User();
	}

	public void share(final Context context,final Handler handler, Lecture lecture) {
		// Any login type other than QQ or Weibo makes share do nothing.
		if (user.getLogintype() == LOGIN_TYPE_QQ) {
			// A valid session is reused; otherwise a new instance logs in and the share continues
			// in onComplete. context must be an Activity because it is cast for login.
			if (tencent!=null&&tencent.isSessionValid()) {
				shareQQ(context, handler, lecture);
			}else {
				tencent = Tencent.createInstance(APP_ID,context.getApplicationContext());
				tencent.login((Activity) context, "all", new IUiListener() {
					
					@Override
					public void onError(UiError uiError) {
						Toast.makeText(context, "\u767b\u5f55QQ\u9519\u8bef", 1000).show();
					}
					
					@Override
					public void onComplete(JSONObject values) {
						shareQQ(context, handler, lecture);
					}
					
					@Override
					public void onCancel() {
						Toast.makeText(context, "\u53d6\u6d88\u767b\u5f55QQ", 1000).show();
					}
				});
			}
		} else if (user.getLogintype() == LOGIN_TYPE_WEIBO) {
			shareWeibo(context, handler, lecture);
		}
	}
	
	public void shareWeibo(final Context context,final Handler handler, Lecture lecture){
		// When no token object is held, one is built from the stored token string and expiry.
		if(user.getOauth2AccessToken() == null){
			user.setOauth2AccessToken(new Oauth2AccessToken(user.getToken(), user.getExpires_in()));
		}
		StatusesAPI statusesAPI = new StatusesAPI(user.getOauth2AccessToken());
		// The request listener's callbacks may arrive off the UI thread, so each toast is posted
		// through the handler.
		statusesAPI.update("\u5e2e\u4f60\u586b\u5fd7\u613f \u8bb2\u5ea7\uff1a"+lecture.getName()+" \u6b22\u8fce\u6536\u542c "+lecture.getAddress(), null, null, new RequestListener() {
			public void onIOException(IOException e) {
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(context, "\u5206\u4eab\u5931\u8d25", 1000).show();
					}
				});
			}
			
			public void onError(WeiboException e) {
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(context, "\u5206\u4eab\u5931\u8d25", 1000).show();
					}
				});
			}
			
			public void onComplete(String arg0) {
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(context, "\u5206\u4eab\u6210\u529f", 1000).show();
					}
				});
			}
		});
	}
	
	public void shareQQ(final Context context,final Handler handler, Lecture lecture){
		Bundle params = new Bundle();
		params.putString("title", "\u5e2e\u4f60\u586b\u5fd7\u613f \u8bb2\u5ea7\uff1a"+lecture.getName()+" \u6b22\u8fce\u6536\u542c");
		// The current time in milliseconds is appended after '#', so each shared URL differs while
		// playurl keeps the plain address.
		params.putString("url", lecture.getAddress()+"#"+System.currentTimeMillis());
		params.putString("type", "5");
		params.putString("playurl", lecture.getAddress());
		tencent.requestAsync("share/add_share", params, "POST",new IRequestListener() {
			
			@Override
			public void onUnknowException(Exception e, Object arg1) {
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(context, "\u5206\u4eab\u5931\u8d25", 1000).show();
					}
				});
			}
			
			@Override
			public void onSocketTimeoutException(SocketTimeoutException e, Object arg1) {
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(context, "\u5206\u4eab\u5931\u8d25", 1000).show();
					}
				});
			}
			
			@Override
			public void onNetworkUnavailableException(NetworkUnavailableException e, Object arg1) {
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(context, "\u5206\u4eab\u5931\u8d25", 1000).show();
					}
				});
			}
			
			@Override
			public void onMalformedURLException(MalformedURLException e, Object arg1) {
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(context, "\u5206\u4eab\u5931\u8d25", 1000).show();
					}
				});
			}
			
			@Override
			public void onJSONException(JSONException e, Object arg1) {
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(context, "\u5206\u4eab\u5931\u8d25", 1000).show();
					}
				});
			}
			
			@Override
			public void onIOException(IOException e, Object arg1) {
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(context, "\u5206\u4eab\u5931\u8d25", 1000).show();
					}
				});
			}
			
			@Override
			public void onHttpStatusException(HttpStatusException e, Object arg1) {
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(context, "\u5206\u4eab\u5931\u8d25", 1000).show();
					}
				});
			}
			
			@Override
			public void onConnectTimeoutException(ConnectTimeoutException e, Object arg1) {
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(context, "\u5206\u4eab\u5931\u8d25", 1000).show();
					}
				});
			}
			
			@Override
			public void onComplete(JSONObject arg0, Object arg1) {
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(context, "\u5206\u4eab\u6210\u529f", 1000).show();
					}
				});
			}
		}, null);
	}

	@Override
	public void onComplete(JSONObject response, Object arg1) {
		doComplete(response, arg1);
	}
	
	protected void doComplete(JSONObject response, Object state) {
		try {
			if (user!=null) {
				 // A missing key throws JSONException: if nickname is missing, the avatar is not
				 // set either, but the user is still stored below.
				 user.setNickname(response.get("nickname").toString());
				 user.setHeadphotoUrl(response.get("figureurl_qq_2").toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (user!=null) {
			setUser(user);
		}
	}

	/**
	 * Failures of the profile request are ignored; the user keeps what login set, and for QQ
	 * nothing is stored.
	 */
	@Override
	public void onIOException(IOException arg0, Object arg1) {
		
	}

	@Override
	public void onMalformedURLException(MalformedURLException arg0, Object arg1) {
		
	}

	@Override
	public void onJSONException(JSONException arg0, Object arg1) {
		
	}

	@Override
	public void onConnectTimeoutException(ConnectTimeoutException arg0,
			Object arg1) {
		
	}

	@Override
	public void onSocketTimeoutException(SocketTimeoutException arg0,
			Object arg1) {
		
	}

	@Override
	public void onUnknowException(Exception arg0, Object arg1) {
		
	}

	@Override
	public void onHttpStatusException(HttpStatusException arg0, Object arg1) {
		
	}

	@Override
	public void onNetworkUnavailableException(NetworkUnavailableException arg0,
			Object arg1) {
		
	}

	@Override
	public void onComplete(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (user!=null){
				user.setNickname(json.getString("screen_name"));
				user.setHeadphotoUrl(json.getString("profile_image_url"));
				setUser(user);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Weibo profile errors are ignored, leaving the user stored at login unchanged.
	 */
	@Override
	public void onError(WeiboException arg0) {
		
	}

	@Override
	public void onIOException(IOException arg0) {
		
	}
}
