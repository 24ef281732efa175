/*
 * Sets up shared app state in onCreate: it opens the "userData" preferences with one editor,
 * configures the global Universal Image Loader with an unlimited disk cache on external storage,
 * and builds one set of display options. The static imageLoader and options stay null until
 * onCreate has run. User data is kept only as strings: the setters stage values in the shared
 * editor, and nothing is saved until updateUserData commits. exit finishes every activity passed
 * to addActivity.
 */
package com.Priverel.GiftMarkeyNew;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * The application: keeps the user's data in SharedPreferences, the open activities for exit(),
 * and the image loader every screen shares.
 */
public class MyAppliction extends Application {
	/** 图片加载器，图片缓存在 /lxq/imageloader/Cache */
	public static ImageLoader imageLoader;
	/**
	 * Shows empty_photo while loading, for an empty URI and on failure; RGB_565 uses 2 bytes a
	 * pixel instead of 4 and drops alpha.
	 */
	public static DisplayImageOptions options;

	private static List<Activity> activityList = new LinkedList<Activity>();

	private SharedPreferences userData;
	private SharedPreferences.Editor userEditor;

	@Override
	public void onCreate() {
		super.onCreate();
		userData = getSharedPreferences("userData", MODE_PRIVATE);
		// One editor shared by every setter, so staged values pile up until the next commit.
		userEditor = userData.edit();

		File cacheDir = new File(Environment.getExternalStorageDirectory(), "lxq/imageloader/Cache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.empty_photo)
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/** 读取用户数据；整数值以十进制字符串返回 */
	public String getUserData(String key, String def) {
		return userData.getString(key, def);
	}

	/** 设置用户数据，updateUserData() 后保存 */
	public void setUserData(String key, String value) {
		userEditor.putString(key, value);
	}

	public void setUserData(String key, int value) {
		userEditor.putString(key, String.valueOf(value));
	}

	/** 保存用户数据 */
	public void updateUserData() {
		userEditor.commit();
	}

	/** 登录时设置 signin = 1 */
	public boolean isSignin() {
		// Only the exact string "1" counts as signed in; a missing key falls back to "0" and reads
		// as signed out.
		return "1".equals(getUserData("signin", "0"));
	}

	/** 退出登录：清除用户数据 */
	public void loginOut() {
		// clear() drops every key, including values staged but not yet committed, so isSignin()
		// returns false afterwards.
		userEditor.clear().commit();
	}

	public static void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 关闭所有界面，退出应用 */
	public static void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Emptied after finishing, so a second exit() does not finish the same activities again.
		activityList.clear();
	}
}
