/*
 * Adapts a list the caller owns, and keeps the selection on the items themselves (isChoose), so
 * taps change the caller's objects. On a tap, every item is set to 0, the tapped one to 1, all
 * rows are rebound, and then the listener, if one is set, gets the row view and its position.
 */
package com.Priverel.GiftMarkeyNew.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.bean.RecordLjInfo;

import java.util.List;

/**
 * Binds the photo filters (RecordLjInfo) to rows of item_lj: thumbnail, name, and a marker under
 * the chosen one (isChoose == 1). A tap marks the row chosen before the listener hears of it.
 */
public class LjAdapter extends RecyclerView.Adapter<LjAdapter.ViewHolder>
{
	private LayoutInflater mInflater;
	private List<RecordLjInfo> mDatas;
	public static interface OnItemClickLitener
	{
		void onItemClick(View view, int position);
	}
	private OnItemClickLitener mOnItemClickLitener;
	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
	{
		this.mOnItemClickLitener = mOnItemClickLitener;
	}
	public LjAdapter(Context context, List<RecordLjInfo> datats)
	{
		mInflater = LayoutInflater.from(context);
		// The list is not copied; a caller that adds or removes items must notify the adapter.
		mDatas = datats;
	}
	@Override
	public int getItemCount()
	{
		return mDatas.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
	{
		return new ViewHolder(mInflater.inflate(R.layout.item_lj, viewGroup, false));
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int i)
	{
		RecordLjInfo lj = mDatas.get(i);
		// getLjImag is used as a drawable resource id.
		viewHolder.mImg.setImageResource(lj.getLjImag());
		viewHolder.mTxt.setText(lj.getLjName());
		viewHolder.mSel.setVisibility(lj.getIsChoose() == 1 ? View.VISIBLE : View.INVISIBLE);
		// The listener is rebuilt on every bind and captures i from that bind, so the list must
		// not change order without a rebind.
		viewHolder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clearing every item first leaves exactly one chosen; for example, with row 0
				// chosen, tapping row 2 sets row 0 to 0 and row 2 to 1.
				for (RecordLjInfo info : mDatas)
				{
					info.setIsChoose(0);
				}
				mDatas.get(i).setIsChoose(1);
				// A full rebind, so the old row hides its marker and the new row shows one.
				notifyDataSetChanged();
				if (mOnItemClickLitener != null)
				{
					mOnItemClickLitener.onItemClick(viewHolder.itemView, i);
				}
			}
		});
	}

	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		ImageView mImg;
		TextView mTxt;
		/**
		 * Toggled between VISIBLE and INVISIBLE, so the row keeps the marker's space either way.
		 */
		View mSel;
		public ViewHolder(View view)
		{
			super(view);
			mImg = (ImageView) view.findViewById(R.id.im_lj);
			mTxt = (TextView) view.findViewById(R.id.tv_lj);
			mSel = view.findViewById(R.id.layout_lj_select);
		}
	}
}
