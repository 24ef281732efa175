/*
 * Shows a blessing-card scene whose name, id and image path come from the launching intent, and
 * lets the user choose girl or boy. The choice is kept in sex and shown as the selected state of
 * one of two layouts. The add button passes sex and sceneId on to SevBlessAddActivity. The back
 * control finishes the screen.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.util.XiaoQianUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class SevMainActivity extends BaseActivity implements OnClickListener{
	private ImageView imSevmain;
	private MyAppliction myApp;
	public DisplayImageOptions options;
	private View  layoutBoy;
	private View  layoutGirl;
	// 0-》girl 1--》boy
	private int sex = 0;
	/**
	 * Set from the "sceneId" extra, which defaults to 0 when absent, and forwarded unchanged by
	 * the add button.
	 */
	private int sceneId=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sev_main);
		myApp=(MyAppliction) getApplication();
		  // A null or failed image URI shows ic_giftcard_me instead. Images are cached on disc but
		  // not in memory, decoded as RGB_565 (2 bytes per pixel) and faded in over 300 ms.
		  options = new DisplayImageOptions.Builder()
		  		.showImageForEmptyUri(R.drawable.ic_giftcard_me)
				.showImageOnFail(R.drawable.ic_giftcard_me)
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.cacheInMemory(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
		findViewById(R.id.button_base_right).setOnClickListener(this);
		findViewById(R.id.back_base_tittle).setOnClickListener(this);
		TextView tvRight=(TextView) findViewById(R.id.tv_right);
		TextView tvTittle=(TextView) findViewById(R.id.tv_tittle);
		tvRight.setVisibility(View.GONE);
		findViewById(R.id.btn_sevmain_add).setOnClickListener(this);
		imSevmain=(ImageView) findViewById(R.id.im_sevmain);
		Intent intent = getIntent();
		String sceneTypeName = intent.getStringExtra("sceneTypeName");
		sceneId = intent.getIntExtra("sceneId", 0);
		String sceneimagePath = intent.getStringExtra("sceneimagePath");
		// If the extra is missing, string concatenation puts "null" in front of the suffix.
		tvTittle.setText(sceneTypeName+"签");
		layoutGirl = findViewById(R.id.layout_sevmain_girl);
		layoutBoy = findViewById(R.id.layout_sevmain_boy);
		layoutGirl.setOnClickListener(sexSelectClick);
		layoutBoy.setOnClickListener(sexSelectClick);
		// This matches the initial sex of 0, so the girl layout starts selected.
		layoutGirl.setSelected(true);
		// imageLoader is a static that may be null, and then the layout's own image stays.
		if (MyAppliction.imageLoader != null) {
			MyAppliction.imageLoader.displayImage(XiaoQianUtils.pinImageUrl(sceneimagePath), imSevmain,options);
		}
	}
	private  OnClickListener sexSelectClick=new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_sevmain_girl:
				changeType(0);
				break;
			case R.id.layout_sevmain_boy:
				changeType(1);
				break;
			default:
				break;
			}
		}
	};
	private void changeType(int sexType){
		// Tapping the layout that is already chosen does nothing. Otherwise both layouts are
		// cleared and only the one for the new value is selected.
		if(sex!=sexType){
			sex=sexType;
			layoutBoy.setSelected(false);
			layoutGirl.setSelected(false);
			switch (sex) {
			case 0:
				layoutGirl.setSelected(true);
				break;
			case 1:
				layoutBoy.setSelected(true);
				break;
			default:
				break;
			}
		}

	}
	@Override
	public void onClick(View v) {
		// button_base_right also reaches this method but has no case, so it falls to default.
		switch (v.getId()) {
		case R.id.btn_sevmain_add:
			Intent intent=new Intent(SevMainActivity.this, SevBlessAddActivity.class);
			intent.putExtra("sex", sex);
			intent.putExtra("sceneId", sceneId);
			startActivity(intent);
			break;
		case R.id.back_base_tittle:
			finish();
			break;
		default:
			break;
		}
	}
}
