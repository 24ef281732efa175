/*
 * Shows the camera step of the blessing flow inside SevBlessActivity. onCreate caches the host
 * activity and its application object. onCreateView then inflates the camera layout, fills the
 * shared title bar and makes this fragment the click listener for the back, right-hand, recorder
 * and capture controls. onClick acts only on the back control, which finishes the host activity.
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
import com.Priverel.GiftMarkeyNew.util.RequestData;

/**
 * A camera fragment of the sev bless activity
 *
 */

public class Fragment4SeCamera extends Fragment implements View.OnClickListener{
	private ImageView imCameraView;
	private SevBlessActivity mActivity;
	private MyAppliction myApp;
	private RequestData mRequestData;

	/**
	 * Use this factory method to create a new instance of this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment Fragment4SeCamera.
	 */
	public static Fragment4SeCamera newInstance(int vip) {
		// Attaches an empty argument Bundle, so the getArguments() call in onCreate returns a
		// Bundle rather than null.
		Fragment4SeCamera f = new Fragment4SeCamera();
		Bundle bundle = new Bundle();

		f.setArguments(bundle);
		return f;
	}
	/**
	 * The framework re-creates fragments through this public no-argument constructor, so it must
	 * stay.
	 */
	public Fragment4SeCamera(){}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast ties the fragment to SevBlessActivity; attaching it to any other activity
		// throws ClassCastException here.
		mActivity=(SevBlessActivity) getActivity();
		myApp = (MyAppliction) mActivity.getApplication();

		getArguments();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// get the view
		View layout = inflater.inflate(R.layout.fragment_sevmain_camera, null);
		//tittle part
		TextView tv_tittle=(TextView) layout.findViewById(R.id.tv_tittle);
		tv_tittle.setText("添加照片祝福");
		View vTop=layout.findViewById(R.id.top_base);
		vTop.setBackgroundColor(getResources().getColor(R.color.photo_activity_color));
		layout.findViewById(R.id.back_base_tittle).setOnClickListener(this);
		//下一步
		layout.findViewById(R.id.button_base_right).setOnClickListener(this);
		layout.findViewById(R.id.im_recoder).setOnClickListener(this);
		TextView mRight=(TextView) layout.findViewById(R.id.tv_right);
		mRight.setText("下一步");
		//画布
		layout.findViewById(R.id.button_paizhao).setOnClickListener(this);
		imCameraView=(ImageView) layout.findViewById(R.id.imageView_camera);
		return layout;	
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_base_tittle:
			// Closes the whole host activity, not just this fragment.
			getActivity().finish();
			break;
		}

	}

}
