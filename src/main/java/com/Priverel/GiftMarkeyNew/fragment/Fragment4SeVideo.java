/*
 * Shows the video step of the blessing flow inside SevBlessActivity. onCreate records the host
 * activity and application. onCreateView inflates the video layout and gives the title bar its
 * video title, next label and photo colour. It makes this fragment the click listener for back,
 * next, the initial video area and the shoot control. onClick handles the back control by
 * finishing the host activity.
 */
package com.Priverel.GiftMarkeyNew.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.activity.SevBlessActivity;

/**
 * Acts as its own OnClickListener, so every control registered below routes to onClick.
 */
public class Fragment4SeVideo extends Fragment implements View.OnClickListener{
	private ImageView imVideoView;
	private SevBlessActivity mActivity;
	private MyAppliction myApp;

	/**
	 * Use this factory method to create a new instance of this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment Fragment4SeVideo.
	 */
	public static Fragment4SeVideo newInstance(int vip) {
		Fragment4SeVideo f = new Fragment4SeVideo();
		Bundle bundle = new Bundle();

		f.setArguments(bundle);
		return f;
	}
	public Fragment4SeVideo(){}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs after the fragment is attached, so getActivity() is non-null here; the
		// cast requires a SevBlessActivity host.
		mActivity=(SevBlessActivity) getActivity();
		myApp = (MyAppliction) mActivity.getApplication();

		getArguments();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// get the view
		View layout = inflater.inflate(R.layout.fragment_sevmain_video, null);
		//tittle part
		TextView tv_tittle=(TextView) layout.findViewById(R.id.tv_tittle);
		tv_tittle.setText("添加视频祝福");
		View vTop=layout.findViewById(R.id.top_base);
		// Uses the same colour resource as the photo and camera steps, so all three share one
		// top-bar colour.
		vTop.setBackgroundColor(getResources().getColor(R.color.photo_activity_color));
		layout.findViewById(R.id.back_base_tittle).setOnClickListener(this);
		//下一步
		layout.findViewById(R.id.button_base_right).setOnClickListener(this);
		TextView mRight=(TextView) layout.findViewById(R.id.tv_right);
		mRight.setText("下一步");
		//视频初始界面
		layout.findViewById(R.id.layout_video).setOnClickListener(this);
		//拍摄视频
		layout.findViewById(R.id.im_video).setOnClickListener(this);
		imVideoView=(ImageView) layout.findViewById(R.id.imageView_video);
		return layout;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_base_tittle:
			getActivity().finish();
			break;
		}
	}

}
