/*
 * Fetches a token: getTokenId posts the XML request built by getSoapContent, pull-parses the
 * reply, stores any tokenId in ConfigInfo and returns the rspCode text, or null on failure.
 * getSoapContent embeds the currently stored token, or "0" when there is none, so each call sends
 * the previous token and replaces it with the one returned.
 */
package com.dorlador.entry.soap;

import com.dorlador.entry.Constant;
import com.dorlador.entry.info.ConfigInfo;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * get the tokenId which related to http
 */
public class TokenIdUtil{
	private static final String Reqcode = "xhrd01000001";
	private static final String httpUrl = Constant.server("http://203.0.113.1:8081/web/terminal/TerminalSVR!getToken.action");

	public static String getTokenId() {
		String rspCode = null;
		InputStream in = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		    XmlPullParser xmlParser = factory.newPullParser();
		    in = HttpUtil.getInputStreamFromHttpPost(httpUrl,
		    		getSoapContent());
		    // parsing the stream
		    xmlParser.setInput(in, "UTF-8");
		    // if reach the end
		    int state = xmlParser.getEventType();
		    while (state != XmlPullParser.END_DOCUMENT) {
				// getName is null for text and other non-tag events; it is only used inside the
				// START_TAG case, where it is set.
				String name = xmlParser.getName();
				switch (state) {
				case XmlPullParser.START_TAG:
					if ("rspHeader".equals(name)) {
						
					} else if("rspCode".equals(name)){
						// nextText consumes the element's text and leaves the parser on its
						// END_TAG, so the next() below moves past the element.
						rspCode = xmlParser.nextText();
					}else if(name.equals("tokenId")){
						// The token is stored at once, so it can be saved even if a later parse
						// error makes the method return null.
						String sTokenId=xmlParser.nextText();
						ConfigInfo.setTokenId(sTokenId);
					}
					break;

				default:
					break;
				}

				state = xmlParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			rspCode = null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rspCode;
	}

	private static String getSoapContent() {
		String mTokenid,strSoapContent;
		mTokenid = ConfigInfo.getTokenId();
		if (mTokenid == null || mTokenid.equals(""))
			mTokenid = "0";
		
		String reqHeader="<reqHeader>\r\n"
                         +"<reqCode>xhrd01000001</reqCode>\r\n"
                         +"<usrAcct>"
                         +ConfigInfo.getWenhao()
                         +"</usrAcct>\r\n"
                         +"<tokenId>"
                         + mTokenid
                         +"</tokenId>\r\n"
                         +"</reqHeader>\r\n";
		 // param1 names and param2 values are parallel arrays of equal length; index i pairs a tag
		 // with its value.
		 String[] param1=new String[]{"clientType","userId","personalTermId",
				 "currentApk","initApk","os","versionId",
                 "trueVersionId","deviceSn","trueClientType"};
		String sIMEI = ConfigInfo.getIMEI();
		String sMAC = ConfigInfo.getMacAddress();
		String deviceSnstr;
		// deviceSn uses the same prefixed form as registration, e.g. IMEI35123, falling back to
		// MAC followed by the MAC text.
		if(sIMEI!=null)
		{
			deviceSnstr="IMEI"+sIMEI;
		}
		else{
			deviceSnstr="MAC"+sMAC;
		}
		String[] param2=new String[]{"_main",ConfigInfo.getV8UserId(),
				ConfigInfo.getPersonTermId(),ConfigInfo.getApkCode(),ConfigInfo.getInitApkCode(),
				ConfigInfo.OS,"2022",(ConfigInfo.getVersionCode()+""),deviceSnstr,"_sxbbw"};
		
		String param="";
		String currParam;
		for(int i=0;i<param1.length;i++)
		{
			currParam="<"+param1[i]+">"+param2[i]+"</"+param1[i]+">\r\n";
			param+=currParam;
		}
		
		strSoapContent="<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
				+"<XHRDBOSS>\r\n"
				+reqHeader
				+param
				+"</XHRDBOSS>\r\n";
		return strSoapContent;
	}

}
