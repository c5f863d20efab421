/*
 * Binds a list of Product records to item_product rows, reusing row views through a ViewHolder
 * kept as the view's tag. For each row getView fills name, category, price, sales and listing
 * date, and loads the small picture through ImageUtil, using a cache path made from the md5 of the
 * URL, scaled to the configured icon size. Tapping the picture opens ProductsDetailActivity and
 * the buy button opens OrderInfoActivity, both with the product as the "product" extra. Tapping
 * the phone number posts a request on a background thread and then starts a call. setData swaps
 * the list and refreshes.
 */
package com.dorlador.entry.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlador.entry.R;
import com.dorlador.entry.info.Product;
import com.dorlador.entry.parser.TelParser;
import com.dorlador.entry.request.RequestVo;
import com.dorlador.entry.utils.CommonUtil;
import com.dorlador.entry.utils.GetBitMap;
import com.dorlador.entry.utils.ImageUtil;
import com.dorlador.entry.utils.NetUtil;
import com.dorlador.entry.view.activity.OrderInfoActivity;
import com.dorlador.entry.view.activity.ProductsDetailActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述: 商家主页商品列表adapter
 */
public class ProductListAdapter extends BaseAdapter {
	private Context context;
	private List<Product> products; // 将集合赋值给这个list
	private LayoutInflater inflater;
	private int iconWidth;// 配置图片的宽度
	private int iconHeight;// 配置图片的高度
	private ListView listView;

	public ProductListAdapter(Context _context, List<Product> _products, ListView _listView) {
		this.context = _context;
		products = _products;
		listView=_listView;
		inflater = LayoutInflater.from(context);
		// Icon size is 75 by 105 dp converted to pixels, minus 8 pixels each; the same values
		// scale both a bitmap returned at once and one handed to the callback later.
		iconWidth = CommonUtil.dip2px(_context, 75) - 8;
		iconHeight = CommonUtil.dip2px(_context, 105) - 8;
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Product product = products.get(position);

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.item_product, null);
			holder.ll_smallUrl = (LinearLayout)convertView.findViewById(R.id.ll_smallUrl);
			holder.tv_productName = (TextView)convertView.findViewById(R.id.tv_productName);
			holder.tv_className = (TextView)convertView.findViewById(R.id.tv_className);
			holder.tv_perPrice = (TextView)convertView.findViewById(R.id.tv_perPrice);
			holder.ib_buy = (ImageButton) convertView.findViewById(R.id.ib_buy);
			holder.tv_sales = (TextView) convertView.findViewById(R.id.tv_sales);
			holder.tv_createDate = (TextView)convertView.findViewById(R.id.tv_createDate);
			holder.tv_customerPhone = (TextView)convertView.findViewById(R.id.tv_customerPhone);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//设置商品配图
		final ImageView iv = new ImageView(context);
		holder.ll_smallUrl.removeAllViews();
		holder.ll_smallUrl.addView(iv,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		//在此需要进行判断优惠券小图是否存在
		String smallUrl=product.getSmallUrl();
		if(smallUrl!=null){
			String imagePath = ImageUtil.getCacheImgPath().concat(ImageUtil.md5(smallUrl));
			// A null return shows the default picture for now; the callback scales and sets
			// whatever bitmap ImageUtil later passes to it.
			Bitmap bitmap = ImageUtil.loadImage(imagePath,smallUrl, new ImageUtil.ImageCallback() {
				@Override
				public void loadImage(Bitmap bitmap,String imagePath) {
					//对配图进行缩放
					Bitmap bitmap2 = GetBitMap.zoomImage(bitmap, iconWidth, iconHeight);
					iv.setImageBitmap(bitmap2);
				}
			});
			if (bitmap == null) {
				iv.setBackgroundResource(R.drawable.defpdtpic);
			} else {
				//对配图进行缩放
				bitmap = GetBitMap.zoomImage(bitmap, iconWidth, iconHeight);
				iv.setImageBitmap(bitmap);
			}
		}else{
			iv.setBackgroundResource(R.drawable.defpdtpic);
		}
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(context,ProductsDetailActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("product", product);
				mIntent.putExtras(mBundle);
				context.startActivity(mIntent);
			}
		});
		String productName=product.getProductName();
		// Each text field falls back to "" when its value is null, so a recycled row does not keep
		// the previous product's text.
		if (productName!=null) {
			holder.tv_productName.setText(productName);
			holder.tv_productName.getPaint().setFakeBoldText(true);
		} else {
			holder.tv_productName.setText("");
		}
		String className=product.getClassName();
		if (className!=null) {
			holder.tv_className.setText(className);
		} else {
			holder.tv_className.setText("");
		}
		String perPrice=product.getPerPrice();
		if (perPrice!=null) {
			holder.tv_perPrice.setText(perPrice);
		} else {
			holder.tv_perPrice.setText("");
		}
		
		
		//配置buy按钮
		holder.ib_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(context,OrderInfoActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("product", product);
				mIntent.putExtras(mBundle);
				context.startActivity(mIntent);
			}
		});
		
		String sales=product.getSales();
		if (sales!=null) {
			holder.tv_sales.setText("销量："+sales);
		} else {
			holder.tv_sales.setText("");
		}
		String createDate=product.getCreateDate();
		if (createDate!=null) {
			// createDate is read by position: characters 0-3 are the year, 4-5 the month and 6-7
			// the day, so it needs at least eight characters; an input starting yyyyMMdd shows
			// 上架时间：yyyy年MM月dd日.
			String year =createDate.substring(0,4);
			String month =createDate.substring(4,6);
			String day =createDate.substring(6,8);
			holder.tv_createDate.setText("上架时间："+year+"年"+month+"月"+day+"日");
		} else {
			holder.tv_createDate.setText("");
		}
		final String customerPhone=product.getCustomerPhone();
		if (customerPhone!=null) {
			holder.tv_customerPhone.setText(customerPhone);
			
			//配置拨打电话
			holder.tv_customerPhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The request with TelParser, the coupon id, the merchant id, the phone and
					// interface code "INTER00026" is built on the UI thread; only NetUtil.post
					// runs on the new thread, and the call intent is started at once without
					// waiting for the post.
					final RequestVo vo = new RequestVo();
					vo.context = context;
					vo.jsonParser = new TelParser();
					Map<String, Object> requestParam = new HashMap<String, Object>();
					requestParam.put("couponId", product.getCouponId());
					requestParam.put("merchantId", product.getMerchant().getMerchantId());
					requestParam.put("customerPhone", customerPhone);
					vo.requestSoap = NetUtil.genRequestSoap("INTER00026", requestParam);
					new Thread() {
						public void run() {
							NetUtil.post(vo);
						}
					}.start();
					// 进行真实电话的拨打
					context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+customerPhone)));// 用intent启动拨打电话
				}
			});
		} else {
			holder.tv_customerPhone.setText("");
			// Removing the listener when there is no phone keeps a recycled row from dialing the
			// number of the product it showed before.
			holder.tv_customerPhone.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * Replaces the list reference and calls notifyDataSetChanged, so the list redraws with the new
	 * count and items.
	 */
	public void setData(List<Product> _products) {
		products = _products;
		notifyDataSetChanged(); 
	}
	
	private class ViewHolder {
		//商品封面
		LinearLayout ll_smallUrl;
		//商品名称
		TextView tv_productName;
		//所属品类
		TextView tv_className;
		//原价
		TextView tv_perPrice;
		//购买按钮
		ImageButton ib_buy;
		//商品销量
		TextView tv_sales;
		//上架时间
		TextView tv_createDate;
		//服务热线
		TextView tv_customerPhone;
	}
}
