/*
 * Shows one banner page image. The URL given through setImageUrl is saved under the "url" key and
 * restored after recreation. onCreateView sets a launcher-icon placeholder, then hands the URL and
 * view to the ImageLoader. ChildViewPager's adapter creates one fragment per page and sets its
 * wrapped position and URL before returning it.
 */
package com.Priverel.GiftMarkeyNew.banner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.image.ImageLoader;

public class ImageFragment extends Fragment
{
	private ImageView banner_imag;
	private String mImgUrl;
	private int resId;
	private int position;
	private ImageLoader mImageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		int threadCount = 3;
		ImageLoader.Type type = ImageLoader.Type.LIFO;
		mImageLoader = ImageLoader.getInstance(threadCount, type);

		// Restores the URL when the fragment is recreated without its setter being called again.
		if (savedInstanceState != null)
		{
			mImgUrl = savedInstanceState.getString("url");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Generate the fragment content
		View rootView = inflater.inflate(R.layout.fragment_image, null);
		banner_imag = (ImageView) rootView.findViewById(R.id.banner_imag);
		// Placeholder set before the load request is made for mImgUrl.
		banner_imag.setImageResource(R.drawable.ic_launcher);
		mImageLoader.loadImage(mImgUrl, banner_imag, true);
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putString("url", mImgUrl);
	}

	// Set the image address
	public void setImageUrl(String mImgUrl)
	{
		this.mImgUrl = mImgUrl;
	}

	// Set the image resource
	public void setImage(int resId)
	{
		this.resId = resId;
	}
	
	public void setposition(int position)
	{
		this.position =position;
    }
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Requests a garbage collection each time the fragment pauses.
		System.gc();
	}
}
