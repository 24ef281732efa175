/*
 * Binds a list of ARInfo items to RecyclerView rows. Each row gets an image loaded from the item's
 * unchecked path, the scene name, and a selection marker. The marker is visible only on the row
 * whose index equals the stored selected position. A tap on a row goes to the optional listener
 * with the index the row was bound at. notifyData swaps in a whole new list and rebinds every row.
 */
package com.Priverel.GiftMarkeyNew.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.bean.ARInfo;
import com.Priverel.GiftMarkeyNew.util.XiaoQianUtils;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder>
{
	
	private LayoutInflater mInflater;
	private List<ARInfo> mDatas;
	public static interface OnItemClickLitener
	{
	    void onItemClick(View view, int position);
	}
	private OnItemClickLitener mOnItemClickLitener;
	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
	{
	    this.mOnItemClickLitener = mOnItemClickLitener;
	}    
	/**
	 * -1 matches no row index, so no marker is visible until setSelPosition stores a real index.
	 */
	private int mSelPosition=-1;
	public GalleryAdapter(Context context, List<ARInfo> datats)
	{
		mInflater = LayoutInflater.from(context);
		mDatas = datats;
	}
	/**
	 * Only stores the index; rows show the change after the caller refreshes the adapter, for
	 * example through notifyData.
	 */
	public void setSelPosition(int position)
	{
		mSelPosition=position;
	}
	/**重新赋值全部数据并刷新**/
	public void notifyData(List<ARInfo> datats)
	{
		mDatas=datats;
		notifyDataSetChanged();
	}
	@Override
	public int getItemCount()
	{
		// The list must be non-null; an empty list gives zero rows.
		return mDatas.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
	{
		View view =mInflater.inflate(R.layout.item_bless_whois_dx, viewGroup,
				false);
		ViewHolder viewHolder = new ViewHolder(view);
		
		viewHolder.mImg =(ImageView) view.findViewById(R.id.imageView);
		viewHolder.mSel =view.findViewById(R.id.layout_select);
		viewHolder.mTxt= (TextView) view.findViewById(R.id.textView);
		
		
		
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int i)
	{
		ARInfo ar=mDatas.get(i);
		MyAppliction.imageLoader.displayImage(XiaoQianUtils.pinImageUrl(ar.getUncheckedPath()),viewHolder.mImg, MyAppliction.options);

		// Concatenating with an empty string shows a null scene name as the text "null" instead of
		// throwing.
		viewHolder.mTxt.setText(""+ar.getSceneName());
		if(mSelPosition==i)
		{
		viewHolder.mSel.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.mSel.setVisibility(View.INVISIBLE);
		}
		// The listener is attached at bind time, so a listener set later reaches only rows bound
		// after it was set.
		if (mOnItemClickLitener != null)
		{
			viewHolder.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mOnItemClickLitener.onItemClick(viewHolder.itemView, i);
				}
			});
		}
	}

	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		ImageView mImg;
		TextView mTxt;
		View mSel;
	public ViewHolder(View view)
		{
			super(view);
		}
	}

    
}
