/*
 * Shows order search results from a list of OrderInfo: each row gets its coupon's product,
 * merchant, prices, phone, payment status, time and a small picture. When the first record's
 * create date is "error", every row is a plain TextView whose message includes that record's
 * status. Pictures go through a per-adapter soft-reference cache keyed by a local path (cache
 * directory plus md5 of the URL), and the ImageView is tagged with that path. ImageUtil.loadImage
 * returns a bitmap or null, and the shared callback later finds the view whose tag equals the path
 * it is given, caches the bitmap and sets it. Pictures are scaled to the product_ico drawable's
 * size, and search_ico stands in when none is available.
 */
package com.dorlador.entry.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlador.entry.R;
import com.dorlador.entry.info.OrderInfo;
import com.dorlador.entry.utils.GetBitMap;
import com.dorlador.entry.utils.ImageUtil;
import com.dorlador.entry.view.component.OrderSeListView;

import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SearchReAdapter extends BaseAdapter {

	private int width, height;
	private Context context;
	private OrderSeListView myListView;
	private List<OrderInfo> infos;
	private HashMap<String, SoftReference<Bitmap>> bmCache;
	// 如果没有找到图片使用默认图片替代
	Bitmap defaultMap;

	public SearchReAdapter(OrderSeListView myListView, Context context,List<OrderInfo> infos) {
		this.context = context;
		this.infos = infos;
		bmCache = new HashMap<String, SoftReference<Bitmap>>();
		this.myListView = myListView;
	
		// product_ico is decoded only to read its pixel size, which becomes the target size for
		// scaled pictures.
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.product_ico);
		width = bm.getWidth();
		height = bm.getHeight();

		defaultMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.search_ico);
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// 首条记录的创建时间为"error"时表示获取数据失败，显示错误信息
		if(("error").equals(infos.get(0).getCreateDate())){
			TextView textView = new TextView(context);
			textView.setText("抱歉，获取数据不成功，"+infos.get(0).getSts()+"，请稍候再试或联系客服！");
			view = textView;
		}else{
			final OrderInfo info = infos.get(position);
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.order_search_re_item,null);
			}
			// The views are looked up again on every call into a holder of this call's own.
			holder holder = new holder();
			holder.productName_tv = ((TextView) convertView.findViewById(R.id.productName_tv));
			holder.merchantName_tv = (TextView) convertView.findViewById(R.id.merchantName_tv);
			holder.className_tv = (TextView) convertView.findViewById(R.id.className_tv);
			holder.actPrice_tv = (TextView) convertView.findViewById(R.id.actPrice_tv);
			holder.perPrice_tv = (TextView) convertView.findViewById(R.id.perPrice_tv);
			holder.customerPhone_tv = (TextView) convertView.findViewById(R.id.customerPhone_tv);
			holder.status_tv = (TextView) convertView.findViewById(R.id.status_tv);
			holder.createDate_tv = (TextView) convertView.findViewById(R.id.createDate_tv);
			holder.productIco_img = (ImageView) convertView.findViewById(R.id.productIco_img);

			String productName = info.getCoupon().getProductName();
			if (!TextUtils.isEmpty(productName)) {
				holder.productName_tv.getPaint().setFakeBoldText(true);
				holder.productName_tv.setText(productName);
			}
			String merchantName = info.getCoupon().getMerchant().getMerchantName();
			if (!TextUtils.isEmpty(merchantName)){
				holder.merchantName_tv.setText(merchantName);
			}
				

			String className = info.getCoupon().getClassName();
			if (!TextUtils.isEmpty(className)){
				holder.className_tv.setText(className);
			}

			String actPrice = info.getCoupon().getActPrice();
			// The paid price gets 元 appended, e.g. 12.5 shows as 12.5元, while the original price
			// is shown as given.
			if (!TextUtils.isEmpty(actPrice)) {
				actPrice = actPrice + "元";
				holder.actPrice_tv.setText(actPrice);
			}

			String perPrice = info.getCoupon().getPerPrice();
			if (!TextUtils.isEmpty(perPrice)){
				holder.perPrice_tv.setText(perPrice);
			}

			String customerPhone = info.getCoupon().getCustomerPhone();
			if (!TextUtils.isEmpty(customerPhone)){
				holder.customerPhone_tv.setText(customerPhone);
			}
				
			String status = info.getSts();

			// Codes are matched by substring in the order S, F, I, so a value containing both S
			// and F shows 支付成功. Any other non-empty value is shown unchanged, and null or empty is
			// passed to setText as it is.
			if (!TextUtils.isEmpty(status)) {
				if (status.contains("S")) {
					status = "支付成功";
				} else if (status.contains("F")) {
					status = "支付失败";
				} else if (status.contains("I")) {
					status = "待处理";
				}
			}
			holder.status_tv.setText(status);

			String createDate = info.getCreateDate();
			if (!TextUtils.isEmpty(createDate)) {
				// formatTime returns null when parsing fails, and setText shows null as empty
				// text.
				createDate = formatTime(createDate);
				holder.createDate_tv.setText(createDate);
			}
			
			String imageUrl = info.getCoupon().getSmallUrl();
			// 下载图片并设置
			if (!TextUtils.isEmpty(imageUrl)) {
				String imagePath = ImageUtil.getCacheImgPath().concat(ImageUtil.md5(imageUrl));
				// The tag is what the callback searches for in myListView; it is cleared when
				// there is no URL, so a later callback for the row's former path does not find
				// this view.
				holder.productIco_img.setTag(imagePath);
				Bitmap productIco = null;
				// A cleared reference and a cache miss both trigger loadImage; a null result is
				// not cached, so the next call for that path tries again.
				if (bmCache.containsKey(imagePath)) {
					SoftReference<Bitmap> soft = bmCache.get(imagePath);
					productIco = soft.get();
					if (productIco == null) {
						productIco = ImageUtil.loadImage(imageUrl, callback);
						if (productIco != null)
							bmCache.put(imagePath, new SoftReference<Bitmap>(productIco));
					}

				} else {
					productIco = ImageUtil.loadImage(imageUrl, callback);
					if (productIco != null)
						bmCache.put(imagePath, new SoftReference<Bitmap>(productIco));
				}
				if (productIco != null) {
					// 对图片进行缩放
					if (width != 0 && height != 0)
						productIco = GetBitMap.zoomImage(productIco, width,	height);
					holder.productIco_img.setImageBitmap(productIco);
				} else {
					holder.productIco_img.setImageBitmap(defaultMap);
				}
			} else {
				holder.productIco_img.setTag(null);
				holder.productIco_img.setImageBitmap(defaultMap);
			}
			view = convertView;
		}
		return view;
	}

	/**
	 * 时间格式转换，从yyyyMMddHHmmss转为 yyyy年MM月dd日
	 */
	static String formatTime(String date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String time = null;
		Date dateTime;
		try {
			dateTime = formatter.parse(date);
			formatter.applyPattern("yyyy年MM月dd日");
			time = formatter.format(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * 使用SpannableString实现对ListView item中textView中的文字加粗
	 */

	private SpannableString setTextStyle(String source) {
		int i = 0;
		SpannableString msp = new SpannableString(source);
		if (!TextUtils.isEmpty(source) && source.contains("y")) {
			i = source.indexOf("y");
			String s = source.replace("y", "");
			msp = new SpannableString(s);
		} else if (!TextUtils.isEmpty(source) && !source.contains("y")) {
			i = source.length() - 3;
		}
		msp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, i,Spannable.SPAN_INCLUSIVE_INCLUSIVE);// 从文本头开始加粗到位置i
		return msp;
	}

	static class holder {
		private TextView productName_tv; // 产品名称
		private TextView merchantName_tv; // 商家名称
		private TextView className_tv; // 所属品类
		private TextView actPrice_tv; // 支付价格
		private TextView perPrice_tv; // 商品原价
		private TextView customerPhone_tv;// 服务热线
		private TextView status_tv; // 支付状态
		private TextView createDate_tv; // 支付时间
		private ImageView productIco_img; // 商品图标
	}

	/**
	 * Does nothing when the bitmap is null or when no view in myListView still carries the path
	 * tag, e.g. after that row was rebound to another order.
	 */
	private ImageUtil.ImageCallback callback = new ImageUtil.ImageCallback() {
		@Override
		public void loadImage(Bitmap bitmap,String imagePath){
			ImageView productIco_iv = ((ImageView) myListView.findViewWithTag(imagePath));
			if (productIco_iv != null && bitmap!=null) {
				bmCache.put(imagePath, new SoftReference<Bitmap>(bitmap));
				productIco_iv.setImageBitmap(bitmap);
			}
		}
	};
}
