/*
 * Shows the photo-selection step of the blessing flow inside SevBlessActivity and follows the same
 * setup as the camera step. onCreate caches the host activity and its application. onCreateView
 * inflates the photo layout, sets the title bar text and colour, and looks up the photo grid and
 * preview image. It also registers click handling for back, next and the photo tool area. Clicking
 * back finishes the host activity.
 */
package com.Priverel.GiftMarkeyNew.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.activity.SevBlessActivity;

/**
 * A photo fragment of the sev bless activity
 *
 */

public class Fragment4SePhoto extends Fragment implements View.OnClickListener{
	private GridView mGridAll;
	private ImageView imPhotoView;
	private SevBlessActivity mActivity;
	private MyAppliction myApp;
	/**
	 * Use this factory method to create a new instance of this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment Fragment4SePhoto.
	 */
	public static Fragment4SePhoto newInstance(int vip) {
		Fragment4SePhoto f = new Fragment4SePhoto();
		Bundle bundle = new Bundle();

		f.setArguments(bundle);
		return f;
	}
	public Fragment4SePhoto(){}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity=(SevBlessActivity) getActivity();
		myApp = (MyAppliction) mActivity.getApplication();

		getArguments();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// get the view
		View layout = inflater.inflate(R.layout.fragment_sevmain_photo, null);
		//tittle part
		TextView tv_tittle=(TextView) layout.findViewById(R.id.tv_tittle);
		// findViewById returns null if the inflated layout lacks one of the title bar ids, and the
		// chained calls would then throw NullPointerException.
		tv_tittle.setText("添加照片祝福");
		View vTop=layout.findViewById(R.id.top_base);
		// getResources() needs the fragment to be attached, which holds during onCreateView; the
		// colour resource is the same one the camera and video steps use.
		vTop.setBackgroundColor(getResources().getColor(R.color.photo_activity_color));
		layout.findViewById(R.id.back_base_tittle).setOnClickListener(this);
		//下一步
		layout.findViewById(R.id.button_base_right).setOnClickListener(this);
		TextView mRight=(TextView) layout.findViewById(R.id.tv_right);
		mRight.setText("下一步");
		//gridview
		mGridAll=(GridView) layout.findViewById(R.id.gridView_allphoto);
		//画布
		layout.findViewById(R.id.layout_photo_tool2).setOnClickListener(this);
		imPhotoView=(ImageView) layout.findViewById(R.id.imageView_photo);
		return layout;
	}
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; the back control finishes the host activity.
		switch(v.getId()){
		case R.id.back_base_tittle:
			getActivity().finish();
			break;
		}
	}
}
