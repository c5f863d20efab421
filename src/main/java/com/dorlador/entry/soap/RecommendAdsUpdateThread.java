/*
 * Worker thread that fetches and parses one ad type's data through ParseXmlFather, then reports to
 * the handler with what 21 on success and 20 on failure, passing the rspCode as obj. Success also
 * triggers the thumbnail download first. An invalid-token code clears the stored token.
 */
package com.dorlador.entry.soap;

import android.os.Handler;
import android.os.Message;

import com.dorlador.entry.info.ConfigInfo;
import com.dorlador.entry.utils.ParseXmlFather;
import com.dorlador.entry.utils.RecommendAdInfoUtil;

public class RecommendAdsUpdateThread extends Thread{
	
	
	public static final String TOKEN_INVALIAD  = "10100003";//token无效编码
	private final String TAG = "RecommendAdsUpdateThread";
	private Handler handler;

	private final int UpdateAds_Fail = 20 ;
	private final int UpdateAds_OK = 21 ;
	private String mAdType;

	public RecommendAdsUpdateThread(Handler handler,String adType){
		super();
		this.handler = handler;	
		this.mAdType = adType;
	}
	
	@Override
	public void run() {
		super.run();
		ParseXmlFather parseXmlFather =  new ParseXmlFather(RecommendAdInfoUtil.getHttpUrl(), RecommendAdInfoUtil.getSoapContent(mAdType), 
				RecommendAdInfoUtil.getFieDir(), RecommendAdInfoUtil.getFileName(mAdType), TAG);//解析返回的文件	
		String rspCode = parseXmlFather.parse();
		// A null code counts as a failure and is sent as null in obj.
		if(rspCode == null) {
			sendMsg(UpdateAds_Fail,rspCode);
		}else if(rspCode.equals(TOKEN_INVALIAD)){//token无效,需要重新登录
						
			// Clears the stored token, which PostXML writes into the header of every later
			// request.
			ConfigInfo.setTokenId("");
			sendMsg(UpdateAds_Fail,rspCode);

		}else if(HttpUtil.OK_RSPCODE.equals(rspCode)){
			// Thumbnails are requested before the success message is sent.
			RecommendAdInfoUtil.downloadThumb(mAdType);
			sendMsg(UpdateAds_OK,rspCode);
		}else {
			sendMsg(UpdateAds_Fail,rspCode);
		}
	}
	
	private void sendMsg(int flag,String rspCode){
		Message msg=new Message();
		
		msg.what=flag;
		msg.obj=rspCode;
		// The handler must not be null, or this throws a NullPointerException on the worker
		// thread.
		handler.sendMessage(msg);
	}
	
}
