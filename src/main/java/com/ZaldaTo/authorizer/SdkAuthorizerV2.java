/*
 * Authenticates the app's user against a remote HTTP API and registers an anonymous account when
 * no stored user exists. initAuthorizer chooses between login for a stored user and autoRegisterV2
 * for a new one, then persists the result through save. login builds a form-encoded POST in one of
 * two ways: username or mobile plus password, or, when the user has an openid, a uid plus profile
 * fields read from the mUser field. initAuthorizer and sync set mUser before they call login.
 * Server replies are parsed into UserResult, and a null parse or an unsuccessful result becomes an
 * AuthorizerException.
 */
package com.ZaldaTo.authorizer;

import android.content.Context;
import android.text.TextUtils;

import com.ZaldaTo.common.Constants;
import com.ZaldaTo.common.User;
import com.ZaldaTo.common.utils.HttpUtils;
import com.ZaldaTo.common.utils.LogUtils;
import com.ZaldaTo.common.utils.StatUtils;
import com.ZaldaTo.core.Authorizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

@SuppressWarnings("deprecation")
public class SdkAuthorizerV2 extends Authorizer {
	/**
	 * Used to add the common request parameters and to report stat events.
	 */
	private Context context;
	
	public SdkAuthorizerV2(Context context) {
		super(context);
		LogUtils.d("SdkAuthorizerV2");
		this.context = context;
	}
	@Override
	public void initAuthorizer() throws AuthorizerException {
		LogUtils.d("SdkAuthorizerV2 initAuthorizer");
		// The stored user comes from the shared Authorizer instance for this context. A non-null
		// user is also kept in mUser because the openid branch of login reads nick, avatars and
		// desc from mUser.
		User user = Authorizer.getInstance(context).getUser();
		if (user != null) {
			mUser = user;
			user = login(user);
		}else {
			user = autoRegisterV2();
			StatUtils.onEvent(context, "RecPlay_Num_of_New_User", "Num_of_New_User");
		}
		// The result of either branch is saved here, and a successful login has already called
		// save internally.
		if (user != null) {
			save(user);
			StatUtils.onEvent(context, "youshixiu_anonymous_register", "anonymous_register");
		}
		LogUtils.d("SdkAuthorizerV2 initAuthorizer user == "+user.toString());
	}
	/**
	 * 自动注册
	 */
	public User autoRegisterV2() throws AuthorizerException{
		// Only the common parameters are posted, with no credentials, and the created account
		// comes back as result_data.
		String url = Constants.API_HOST + "/user/create_user";
		HttpPost post = new HttpPost(url);
		UserResult userResult;
		try {
			HttpUtils.setHeaders(post,null);
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			HttpUtils.addCommonParams(context, postParams);
			post.setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));
			HttpClient httpClient = HttpUtils.getHttpClient();
			HttpResponse response = httpClient.execute(post);
			userResult = HttpUtils.fromResponse(response, UserResult.class, false);
 		} catch (IOException e) {
			// IOException from encoding or the network maps to code 100, while runtime exceptions
			// propagate unchanged.
			throw new AuthorizerException(100, "自动注册失败");
 		}
		// A null parse also uses code 100, so the code alone does not separate it from a network
		// failure.
		if (userResult == null) {
			LogUtils.e("result is null");
			throw new AuthorizerException(100, "服务器内部错误");
		}
		if (userResult.isSuccess()){
			return userResult.getResult_data();
		}else {
			// The server's result_code becomes the exception code.
			throw new AuthorizerException(userResult.getResult_code(), "result = "+userResult.toString());
		}
	}
	@Override
	public void release() {
	}
	/**
	 * Profile source for openid logins, assigned in initAuthorizer and sync.
	 */
	private User mUser;
	/**
	 * 同步 本地AC 用户数据表示到远程服务器
	 * 
	 * @param user
	 */
	@Override
	public boolean sync(Context context, User user) {
		// Assigned before login because the openid branch dereferences mUser for its profile
		// fields.
		mUser = user;
		User sdkuser;
		try {
			sdkuser = login(user);
			if (sdkuser != null) {
				save(sdkuser);
				return true;
			}
		} catch (AuthorizerException e) {
			// Failures are logged and turned into a false return instead of being rethrown.
			LogUtils.w("AuthorizerException:" + e.getMessage());
		}
		return false;
	}
	/**
	 * 登录请求 . 需要http请求返回，所以需要在线服务器
	 * 
	 * @param localUser
	 * @throws AuthorizerException
	 */
	@Override
	public User login(User localUser) throws AuthorizerException {
		String loginUrl = Constants.API_HOST + "/user/login";
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		HttpUtils.addCommonParams(context, postParams);
		// With no openid this is a password login; otherwise it is a third-party login bound to a
		// uid.
		if (TextUtils.isEmpty(localUser.getOpenId())) {
			String userName = localUser.getUsername();
			// Matches eleven digits starting with 1. For example "13800000000" is sent as mobile,
			// while "alice" or a ten-digit number is sent as username.
			Pattern pattern = Pattern.compile("^1\\d{10}$");// 正则表达式判断手机号
			Matcher match = pattern.matcher(userName);
			if (match.matches()) {
				postParams.add(new BasicNameValuePair("mobile", userName));
			} else {
				postParams.add(new BasicNameValuePair("username", userName));

			}
			postParams.add(new BasicNameValuePair("userpwd", localUser.getPassword()));
		}else {
			// The uid comes from the stored user. If there is none, an anonymous account is
			// registered first, and the openid is then bound to that new uid.
			User user = getUser();
			if (user == null) {
				user = autoRegisterV2();
				if (user==null){
					return null;
				}else {
					localUser.setUid(user.getUid());
				}
			} else {
				localUser.setUid(user.getUid());
			}
			postParams.add(new BasicNameValuePair("uid", localUser.getUid()+""));
			postParams.add(new BasicNameValuePair("openid", localUser.getOpenId()));
			postParams.add(new BasicNameValuePair("type", localUser.getType()));
			// Empty or null profile fields are left out of the request instead of being sent
			// blank.
			String nick = mUser.getNick();
			if (!TextUtils.isEmpty(nick)) {
				postParams.add(new BasicNameValuePair("nickname", nick));
			}
			String avatars = mUser.getAvatars();
			if (!TextUtils.isEmpty(avatars)) {
				postParams.add(new BasicNameValuePair("user_avatars", avatars));
			}
			String desc = mUser.getDesc();
			if (!TextUtils.isEmpty(desc)) {
				postParams.add(new BasicNameValuePair("user_sign", desc));
			}
		}
		// Extra properties are appended after the fixed fields, so a key that equals a fixed field
		// name appears twice in the form.
		Properties extParams = localUser.getExtProp();
		if (extParams!= null) {
			for (Object key: extParams.keySet()) {
				String name = key.toString();
				postParams.add(new BasicNameValuePair(name, extParams.getProperty(name, "")));
			}
		}
		HttpPost httpPost = new HttpPost(loginUrl);
		UserResult result;
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));
			HttpClient httpClient = HttpUtils.getHttpClient();
			HttpResponse response = httpClient.execute(httpPost);
			result = HttpUtils.fromResponse(response, UserResult.class, false);
 		} catch (Exception e) {
			// Any exception, including from building the entity, is reported as code 100 without
			// its cause.
			throw new AuthorizerException(100, "登陆失败");
 		}
		if (result == null)
			throw new AuthorizerException(100, "服务器内部错误");
		if (result.isSuccess()) {
			User user = result.getResult_data();
			// The local password is copied onto the returned user before saving, overwriting
			// whatever the reply held for it.
			user.setPassword(localUser.getPassword());
			save(user);
			return user;
		} else
			throw new AuthorizerException(result.getResult_code());
	}
	
	@Override
	public boolean updateUserInfo(User user, String oldPassword) throws AuthorizerException {
        // Multipart form in which each field is a string part.
        MultipartEntity entity = new MultipartEntity();
        String url = Constants.API_HOST + "/user/edit_user_info";
        HttpPost httpPost = new HttpPost(url);
        UserResult result;
        try {
            String nick = user.getNick();
            // A null or empty nick or desc is sent as an empty string, so those parts are always
            // present.
            if (TextUtils.isEmpty(nick)) {
                nick = "";
            }

            String desc = user.getDesc();
            if (TextUtils.isEmpty(desc)) {
                desc = "";
            }
            HttpUtils.addCommonParams(context,entity);
            entity.addPart("uid", new StringBody(String.valueOf(user.getUid()),
                    Constants.UTF_8));
            entity.addPart("username", new StringBody(user.getUsername(),
                    Constants.UTF_8));
            entity.addPart("nick", new StringBody(nick,
                    Constants.UTF_8));
            entity.addPart("user_sign", new StringBody(desc,
                    Constants.UTF_8));
            entity.addPart("old_password",
                    new StringBody(oldPassword, Constants.UTF_8));
            entity.addPart("password",
                    new StringBody(user.getPassword(), Constants.UTF_8));
            Properties extProp = user.getExtProp();
            if (extProp != null) {
                for (Object key:extProp.keySet()) {
                    String skey = key.toString();
                    // These parts are built without an explicit charset, unlike the fixed parts
                    // above.
                    entity.addPart(skey, new StringBody(extProp.getProperty(skey, "")));
                }
            }
           httpPost.setEntity(entity);
            HttpResponse response = HttpUtils.getHttpClient().execute(httpPost);
            result = HttpUtils.fromResponse(response, UserResult.class, false);
        } catch (Exception e) {
            // Any failure keeps its cause and is wrapped with code 101.
            throw new AuthorizerException(101, e);
        }

        if (result == null)
            throw new AuthorizerException(101, "服务器内部错误");

        if (result.isSuccess()) {
            // The user from the reply is saved, not the argument that was passed in.
            save(result.getResult_data());
            return true;
        } else
            throw new AuthorizerException(result.getResult_code());
    }
    @Override
    public boolean changePassword(String username, String newpwd, String oldPwd) throws AuthorizerException {
        return true;
    }
}
