/*
 * Shows one page of picture paths as icon items. The constructor copies the slice of paths that
 * belongs to the given page. getView loads each picture through GetBitMap, rounds it with
 * RoundCorner and keeps it in a per-adapter soft-reference cache keyed by the path. The name label
 * is always hidden, so each item shows only its picture as the icon's background.
 */
package com.dorlador.entry.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlador.entry.R;
import com.dorlador.entry.info.ConfigInfo;
import com.dorlador.entry.utils.FileDirectory;
import com.dorlador.entry.utils.GetBitMap;
import com.dorlador.entry.utils.RoundCorner;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PicShotsAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mList;
	//SoftReference类
	private HashMap<String, SoftReference<Bitmap>> bmCache;
	private RoundCorner roundCorner;	//圆角类
	/**
	 * Number of paths per page, set from pageCount, so page p covers indices p*APP_PAGE_SIZE up to
	 * but not including (p+1)*APP_PAGE_SIZE.
	 */
	private int APP_PAGE_SIZE;	//每页加载应用数量

	public PicShotsAdapter(Context context, List<String> paths,int page,int pageCount) {

		this.mContext = context;
		APP_PAGE_SIZE = pageCount;
		bmCache = new HashMap<String, SoftReference<Bitmap>>();
		roundCorner = new RoundCorner();
		
		mList = new ArrayList<String>();	
		// Copies at most one page and stops early at the end of paths; e.g. page 2 with pageCount
		// 8 and 20 paths copies indices 16 to 19, giving 4 items, while a page past the end gives
		// an empty list and getCount 0.
		for (int i = page * APP_PAGE_SIZE, iEnd = i + APP_PAGE_SIZE; i < paths.size() && i < iEnd; i++) {
			mList.add(paths.get(i));
		}
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {

		return mList.get(position);
	}

	public long getItemId(int id) {
		
		return id;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		ProductItem productItem;
		String picNetPaths = mList.get(position);
		FileDirectory.getFileNameByURL(picNetPaths);
		if(convertView == null) {
		
			LayoutInflater mInflater =LayoutInflater.from(mContext);
			convertView = mInflater.inflate(R.layout.picshots_app_item, null);
			convertView.setClickable(false);		
			convertView.setFocusable(false);
			productItem = new ProductItem();
			productItem.mProductIcon = (ImageView)convertView.findViewById(R.id.ivAppIcon);
			productItem.mProductName = (TextView)convertView.findViewById(R.id.tvAppName);
			convertView.setTag(productItem);
		} else {	
			productItem = (ProductItem)convertView.getTag();
		}
		Bitmap bmProductIco = null;
		// A hit can still hold a cleared soft reference, in which case the picture is loaded and
		// rounded again; both branches store only non-null results, so a failed load is tried
		// again on the next call for that path.
		if(bmCache.containsKey(picNetPaths)){
			SoftReference<Bitmap> soft = bmCache.get(picNetPaths);
			bmProductIco = soft.get();
			if (bmProductIco == null) {								
				bmProductIco = GetBitMap.getBitmap(ConfigInfo.getProductPic(), picNetPaths);
				if(bmProductIco != null){
					bmProductIco = roundCorner.toRoundCorner(bmProductIco, 0);
					bmCache.put(picNetPaths, new SoftReference<Bitmap>(bmProductIco));
				}	
			}
		}else{
			bmProductIco = GetBitMap.getBitmap(ConfigInfo.getProductPic(), picNetPaths);
			if(bmProductIco != null){
				bmProductIco = roundCorner.toRoundCorner(bmProductIco, 0);
				bmCache.put(picNetPaths, new SoftReference<Bitmap>(bmProductIco));
			}	
		}
		
		productItem.mProductIcon.setTag(picNetPaths);
		// Clearing the background when no bitmap is available keeps a recycled view from showing
		// the picture of the item it held before.
		if(bmProductIco != null) {
			productItem.mProductIcon.setBackgroundDrawable(new BitmapDrawable(bmProductIco));
		} else {
			productItem.mProductIcon.setBackgroundDrawable(null);
		}		
		productItem.mProductName.setVisibility(View.GONE); 
		
		return convertView;
	}
		
	class ProductItem {
		ImageView mProductIcon;
		TextView mProductName;
	}
}
