package com.meizu.flyme.appcenter.ui.activitys;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.meizu.flyme.appcenter.model.WatchManagerItemInfo;

import flyme.support.v7.widget.MzRecyclerView;

/**
 * Routes taps on list rows to screens. A row whose tag is a WatchManagerItemInfo opens the
 * activity for its item type: 16 opens WatchUpdateActivity, 256 opens WatchManagerActivity and 1
 * opens WatchSystemAppActivity. Rows with any other tag or type do nothing.
 */
public class WatchItemClick implements MzRecyclerView.OnItemClickListener {
	
	public Context mContext;
	
	/**
	 * No NEW_TASK flag is added, so the context must be able to start activities by itself; both
	 * screens here pass themselves.
	 */
	public WatchItemClick(Context context) {
		mContext = context;
	}
	
	@Override
	public void onItemClick(RecyclerView view, View child, int position, long id) {
		
		if ((child.getTag() instanceof WatchManagerItemInfo)) {
			int itemType = ((WatchManagerItemInfo)child.getTag()).getItemType();
			Intent intent;
			switch (itemType) {
			
			case 16:
			    intent = new Intent();
				intent.setClass(mContext, WatchUpdateActivity.class);
				mContext.startActivity(intent);
				break;
				
				
			case 256:
				intent = new Intent();
				intent.setClass(mContext, WatchManagerActivity.class);
				mContext.startActivity(intent);
				break;
				
				
			case 1:
			    intent = new Intent();
			    intent.setClass(mContext, WatchSystemAppActivity.class);
			    mContext.startActivity(intent);
				
				break;

			}
		}
	}

}
