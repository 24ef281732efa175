/*
 * Shows the stored user data in read-only form, from the strings MyAppliction keeps. The avatar
 * path passes through XiaoQianUtils.pinImageUrl and is loaded with the shared image loader and
 * options. The nickname falls back to "未设置昵称", and the phone falls back to an empty string.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.util.XiaoQianUtils;

/**
 * 个人资料: the signed-in user's data as the login stored it (avatar, nickname, phone, sex).
 */
public class UserEditActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_edit);
		((TextView) findViewById(R.id.tv_tittle)).setText("个人资料");
		findViewById(R.id.back_base_tittle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// Uses the static loader and options that MyAppliction.onCreate creates; until they load
		// or if loading fails, the view shows empty_photo.
		MyAppliction.imageLoader.displayImage(XiaoQianUtils.pinImageUrl(myApp.getUserData("avatarimagePath", "")),
				(ImageView) findViewById(R.id.im_user_edit), MyAppliction.options);
		((TextView) findViewById(R.id.tv_user_edit_name)).setText("昵称：" + myApp.getUserData("username", "未设置昵称"));
		((TextView) findViewById(R.id.tv_user_edit_phone)).setText("手机号：" + myApp.getUserData("phonenumber", ""));
		// As in Fragment4User: sex 1 is male, any other value female.
		((TextView) findViewById(R.id.tv_user_edit_sex)).setText("1".equals(myApp.getUserData("sex", "1")) ? "性别：男" : "性别：女");
	}
}
