/*
 * Shows the user centre: the signed-in user's nickname, round avatar and sex icon, plus entries
 * for gift cards, transactions, addresses, settings and help. onCreateView builds the image
 * options, inflates the layout and wires the clicks. onResume then refreshes the header from
 * values stored in MyAppliction, so returning from login or profile editing shows current data.
 * onClick sends signed-out users to LoginActivity for the profile, gift card, transaction and
 * address entries, while settings and help open in either state.
 */
package com.Priverel.GiftMarkeyNew.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.activity.AddressActivity;
import com.Priverel.GiftMarkeyNew.activity.GiftCardAllActivity;
import com.Priverel.GiftMarkeyNew.activity.HelpActivity;
import com.Priverel.GiftMarkeyNew.activity.LoginActivity;
import com.Priverel.GiftMarkeyNew.activity.SettingActivity;
import com.Priverel.GiftMarkeyNew.activity.TransactionAllActivity;
import com.Priverel.GiftMarkeyNew.activity.UserEditActivity;
import com.Priverel.GiftMarkeyNew.util.BitMapUtils;
import com.Priverel.GiftMarkeyNew.util.XiaoQianUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * A simple {@link Fragment} subclass.
 *
 */
public class Fragment4User extends Fragment implements View.OnClickListener{
	private TextView mUserName,mUserNumber;
	/**
	 * Set to the host activity in onCreateView and used as the Context for loading drawables and
	 * starting LoginActivity.
	 */
	private Context mContext = null;
	private ImageView imUser;
	private MyAppliction myApp;
	private View loginOut,orderLayout;

	DisplayImageOptions options;
	private ImageView imSex;
	/**
	 * Process-wide ImageLoader singleton used to fetch the avatar.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myApp = (MyAppliction) getActivity().getApplication();
		// The default logo stands in for an empty or failed avatar URI, and the view is cleared
		// before each load. Images are cached on disk and decoded as RGB_565 (2 bytes per pixel,
		// no alpha). They are drawn with 300-pixel rounded corners, so an avatar up to 600 pixels
		// across appears as a circle.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_user_logo) //设置图片Uri为空时显示的图片
		.showImageOnFail(R.drawable.icon_user_logo) //设置图片加载/解码过程中错误时候显示的图片
		.resetViewBeforeLoading(true).cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(300))
		.build();
		mContext=getActivity();
		View layout = inflater.inflate(R.layout.fragment_main_user, null);
		layout.findViewById(R.id.user_center_layout1).setOnClickListener(this);
		layout.findViewById(R.id.layout_user_info).setOnClickListener(this);
		orderLayout=layout.findViewById(R.id.user_center_layout2);
		orderLayout.setOnClickListener(this);
		layout.findViewById(R.id.user_center_layout3).setOnClickListener(this);
		layout.findViewById(R.id.user_center_layout4).setOnClickListener(this);
		layout.findViewById(R.id.user_center_layout5).setOnClickListener(this);
		layout.findViewById(R.id.layout_user_edit).setOnClickListener(this);
		mUserName=(TextView) layout.findViewById(R.id.tv_userName);
		imUser=(ImageView) layout.findViewById(R.id.im_my_user);
		imSex=(ImageView) layout.findViewById(R.id.im_user_sex);
		return layout;	
	}
	@Override
	public void onResume() {
		super.onResume();
		// myApp is assigned in onCreateView, which runs before onResume.
		if(myApp.isSignin()){
			String userName=myApp.getUserData("username", "未设置昵称");
			mUserName.setText(""+userName);
			String avatarimagePath=myApp.getUserData("avatarimagePath", "");
			if (imageLoader != null) {
				// The stored avatar path goes through XiaoQianUtils.pinImageUrl before loading; if
				// the load fails, the options show the default logo.
				imageLoader.displayImage(XiaoQianUtils.pinImageUrl(avatarimagePath),imUser,options);	
			}
			
			// The stored sex is parsed as a decimal integer and defaults to "1" when unset; a
			// non-numeric value throws NumberFormatException. A value of 1 selects icon_user_sex,
			// and any other value, such as 2, selects icon_user_sex_girl.
			int sex=Integer.valueOf(myApp.getUserData("sex", "1"));
			if(sex==1)
				imSex.setImageBitmap(BitMapUtils.readBitMap(mContext, R.drawable.icon_user_sex));
			else
				imSex.setImageBitmap(BitMapUtils.readBitMap(mContext, R.drawable.icon_user_sex_girl));

		}
		else{
			mUserName.setText("未登录");
			// When signed out, placeholder text and the default logo replace any previous name and
			// avatar.
			imUser.setImageBitmap(BitMapUtils.readBitMap(mContext, R.drawable.icon_user_logo));
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.layout_user_info:
		// Both the info header and the edit control lead to profile editing when signed in,
		// otherwise to login.
		case R.id.layout_user_edit:
			if(myApp.isSignin())
				startActivity(new Intent(getActivity(), UserEditActivity.class));
			else
				startActivity(new Intent(mContext, LoginActivity.class));
			break;
		case R.id.user_center_layout1:
			if(!myApp.isSignin()){
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}else{//用户登陆
				startActivity(new Intent(getActivity(), GiftCardAllActivity.class));
			}
			break;
		case R.id.user_center_layout2:
			if(!myApp.isSignin()){
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}else{//用户登陆
				startActivity(new Intent(getActivity(), TransactionAllActivity.class));
			}
			break;
		case R.id.user_center_layout3:
			if(!myApp.isSignin()){
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}else{//用户登陆
				startActivity(new Intent(getActivity(), AddressActivity.class));
			}
			break;
		// Settings and help open without any sign-in check.
		case R.id.user_center_layout4:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		case R.id.user_center_layout5:
			startActivity(new Intent(getActivity(), HelpActivity.class));
			break;

		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();

	}

}
