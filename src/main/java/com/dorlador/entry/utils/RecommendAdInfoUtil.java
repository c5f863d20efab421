/*
 * Fetches and reads advertisement lists kept as XML files, one file per ad type code, under the
 * app file directory. getSoapContent and getHttpUrl build the request for a type, and
 * getFilePath(tag) names the local file. getAdInfos turns that file into AdInfo objects, and
 * downloadThumb fetches each listed picture into the icon directory. The string getters pull
 * single fields out of an ad link that carries XML-like tags such as productId.
 */
package com.dorlador.entry.utils;

import com.dorlador.entry.Constant;
import com.dorlador.entry.info.AdInfo;
import com.dorlador.entry.info.ConfigInfo;
import com.dorlador.entry.log.LOG;
import com.dorlador.entry.soap.HttpUtil;
import com.dorlador.entry.soap.PostXML;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RecommendAdInfoUtil {
	
	public static final String TPYE_SUIXUE_ENTRY = "A";
	public static final String TPYE_SHOUYE = "U";
	public static final String TPYE_SQUARE_HOT_POINT = "J";
	public static final String TPYE_SQUARE_FAMOUS_SHOP = "K";
	
	
	private static final String LOGTAG = "RecommendAdInfoUtil";
	private static final String BaseUrl = "square/V8SquareSVR!advertisementV8List2.action";
	private static final String ReqCode = "xhrd04000025";
	
	private static final String fileDir = "RecommendAdInfoUtil/";
	public static final String fileName = "RecommendAdInfoUtil.xml";
	
	/**
	 * Tag names searched for by getInfoByTag; each getter below reads one of them.
	 */
	private static final String TAG_1 = "productId";
	private static final String TAG_2 = "productConsistType";
	private static final String TAG_3 = "v8Id";
	private static final String TAG_4 = "v8Name";
	private static final String TAG_5 = "v8UserType";
	private static final String TAG_6 = "type";
	private static final String TAG_7 = "termCateId";
	private static final String TAG_8 = "name";
	private static final String TAG_9 = "productName";
	
	/**
	 * Returns an empty list when the file for tag does not exist. An AdInfo is created at each
	 * advertisementItem start tag and filled from its picURL, picLink and advertType children. It
	 * is added only at its end tag. On any exception, the items finished so far are returned.
	 */
	public static ArrayList<AdInfo> getAdInfos(String tag){
		ArrayList<AdInfo> infos = new ArrayList<AdInfo>();
		File file = new File(getFilePath(tag));
		
		if(file.exists()){
			InputStream input = null;
			try{
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = factory.newPullParser();
				input = new FileInputStream(file);
				parser.setInput(input, "UTF-8");
				
				int type = parser.getEventType();
				String nodeName;
				
				AdInfo info = null;
				while(type != XmlPullParser.END_DOCUMENT){
					nodeName = parser.getName();
					switch(type){
						case XmlPullParser.START_TAG:{
							if("advertisementList".equals(nodeName)){
								
							}else if("advertisementItem".equals(nodeName)){
								info = new AdInfo();
							}else if("picURL".equals(nodeName)){
								// nextText reads the element's text and moves the parser to its
								// end tag, so the following next() call continues after this
								// element.
								String picUrl = parser.nextText();
								info.setAdPicUrl(picUrl);
							}else if("picLink".equals(nodeName)){
								String adUrl = parser.nextText();
								info.setAdUrl(adUrl);
							}else if("advertType".equals(nodeName)){
								String advertType = parser.nextText();
								info.setAdvertType(advertType);
							}
							break;
						}
						case XmlPullParser.END_TAG:{
							if("advertisementItem".equals(nodeName)){
								infos.add(info);
							}else if("advertisementList".equals(nodeName)){
							}
							break;
						}
						case XmlPullParser.TEXT:{
							break;
						}
					}
					type = parser.next();
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				try{
					if(input != null)
						input.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return infos;
	}
	
	public static String getProductId(String adLink){
		return getInfoByTag(adLink,TAG_1);
	}
	
	public static String getConsistType(String adLink){
		return getInfoByTag(adLink,TAG_2);
	}
	
	/**
	 * Combines the link's productId and productConsistType fields into a goods URL through
	 * ConfigInfo.
	 */
	public static String getProductUrl(String adLink){
		String productId = getInfoByTag(adLink,TAG_1);
		String consistType = getInfoByTag(adLink,TAG_2);

		return ConfigInfo.getGoodUrl(productId, consistType);
	}

	
	public static String getV8Id(String adLink){
		return getInfoByTag(adLink,TAG_3);
	}
	
	public static String getV8Name(String adLink){
		return getInfoByTag(adLink,TAG_4);
	}
	
	public static String getV8UserType(String adLink){
		return getInfoByTag(adLink,TAG_5);
	}
	
	public static String getType(String adLink){
		return getInfoByTag(adLink,TAG_6);
	}
	
	public static String getTermCateId(String adLink){
		return getInfoByTag(adLink,TAG_7);
	}
	
	public static String getName(String adLink){
		return getInfoByTag(adLink,TAG_8);
	}
	
	public static String getProductName(String adLink){
		return getInfoByTag(adLink,TAG_9);
	}
	
	/**
	 * 解析本地广告xml，下载其中的图片到图标目录
	 * @param tag 广告类型
	 */
	public static boolean downloadThumb(String tag){
		// Each picURL is downloaded into the icon directory under the name getFileNameByURL gives
		// it. Exceptions, including a missing file, are printed, and the method returns true in
		// every case.
		File file = new File(getFilePath(tag));
		InputStream input = null;
		try{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			input = new FileInputStream(file);
			parser.setInput(input, "UTF-8");
			
			int type = parser.getEventType();
			String nodeName;
			while(type != XmlPullParser.END_DOCUMENT){
				nodeName = parser.getName();
				switch(type){
					case XmlPullParser.START_TAG:{
						if("advertisementList".equals(nodeName)){
							
						}else if("advertisementItem".equals(nodeName)){
						}else if("picURL".equals(nodeName)){
							String picUrl = parser.nextText();
							String name = FileDirectory.getFileNameByURL(picUrl);
							HttpUtil.downPic(picUrl, ConfigInfo.getIconPath(), name, 2);
							System.out.println("AdInfo Pic url = "+picUrl);
						}else if("picLink".equals(nodeName)){
						}
						break;
					}
					case XmlPullParser.END_TAG:{
						if("advertisementItem".equals(nodeName)){
						}else if("advertisementList".equals(nodeName)){
						}
						break;
					}
					case XmlPullParser.TEXT:{
						break;
					}
				}
				type = parser.next();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(input != null)
					input.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return true;
	}
	
    public static String getFieDir(){
        return ConfigInfo.getAppFilePath()+fileDir;
    }
    
    /**
     * This path uses the fixed RecommendAdInfoUtil.xml name, while getFilePath(tag) uses
     * getFileName(tag).
     */
    public static String getFilePath(){
        return ConfigInfo.getAppFilePath()+fileDir+fileName;
    }

	
	/**
	 * Example: tag "U" gives "RecommendAdInfoUtilU.xml".
	 */
	public static String getFileName(String tag){
		return "RecommendAdInfoUtil"+tag+".xml";
	}
	
	public static String getHttpUrl(){
		return Constant.server("http://203.0.113.1:8081/web/")+
				 BaseUrl;
	}
	
    public static String getFilePath(String tag){
        return ConfigInfo.getAppFilePath()+fileDir+getFileName(tag);
    }
	
	public static String getSoapContent(String adType){
		String[] firstValuesName = {"adType"};
		String[] firstValues = {adType};
		// The request body carries one field, adType, together with the request code.
		String soapContent = PostXML.getReqPost(PostXML.getReqContent(null, firstValuesName, firstValues), ReqCode);
		LOG.LOG(LOG.TRACE, LOGTAG, "--->url:begin" + getHttpUrl() + "\nthe postxml is " + soapContent);
		LOG.LOG(LOG.TRACE, LOGTAG, "--->url:end");
		return soapContent;
	}
    
    /**
     * Returns the text between the first opening tag and the first closing tag of that name, or ""
     * when either is missing. Example: for "<productId>42</productId>" and tag productId, start is
     * 0, the text begins at 11 and ends at 13, giving "42". A null string, or a closing tag placed
     * before the opening one, throws inside the try and also yields "".
     */
    private static String getInfoByTag(String str,String tag){
    	String result = "";
    	String headTag = "<"+tag+">";
		String tailTag = "</"+tag+">";
    	try{
    		int start = str.indexOf(headTag);
    		int end = str.indexOf(tailTag);
    		
    		if(start!=-1 && end!=-1){
    			result = str.substring(start+headTag.length(),end);
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
		return result;
    }


}
