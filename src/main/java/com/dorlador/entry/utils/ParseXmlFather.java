package com.dorlador.entry.utils;

import com.dorlador.entry.info.ConfigInfo;
import com.dorlador.entry.log.LOG;
import com.dorlador.entry.soap.HttpUtil;
import com.dorlador.entry.soap.TokenIdUtil;

/**
 * 解析xml父类
 */
public class ParseXmlFather {

	private static String TAG = "ParseXmlFather";
	public static final String TOKEN_INVALIAD = "10100003";
	public static final String TMPDIR = "tmpDir/";

	private int parseCount = 0;
	private static long lasttime = 0;

	private String httpUrl;
	private String soapContent;
	private String fileDir;
	private String fileName;
	private String tag;
	/**
	 * @param httpUrl 链接地址
	 * @param soapContent post报文
	 * @param fileDir 生成文件目录
	 * @param fileName 生成文件名称
	 * @param tag 日志TAG
	 */
	public ParseXmlFather(String httpUrl, String soapContent, String fileDir, String fileName, String tag){
		this.httpUrl = httpUrl;
		this.soapContent = soapContent;
		if(fileDir != null){
			this.fileDir = fileDir;
		}else{
			// A null directory falls back to the app file path plus "tmpDir/".
			this.fileDir = ConfigInfo.getAppFilePath() + TMPDIR;
		}
		this.fileName = fileName;
		this.tag = tag;
	}

	/**
	 * 执行主方法
	 * 下载平台返回的xml到本地文件，如果token校验失败，清空tokenId并尝试重新请求.
	 * @return 平台返回码
	 */
	public String parse(){
		// Counts calls on this instance, including the recursive one below.
		parseCount++;

		String result = HttpUtil.downloadFile(httpUrl, soapContent, fileDir, fileName);
		//非法tokenid
		if(result==null){
			LOG.LOG(LOG.TRACE, tag,"获取平台返回错误"+TAG);
		}else{
			// On an invalid-token code the stored tokenId is cleared and a new one is asked for; the
			// request is sent once more with it, else that code is returned to the caller.
			if(result.equals(TOKEN_INVALIAD)){
				ConfigInfo.setTokenId("");
				String tokenCode = TokenIdUtil.getTokenId();
				if(parseCount <= 1 && tokenCode!=null && tokenCode.equals("00000000")){
					// Rewrites the content of every tokenId element with the current token.
					soapContent = soapContent.replaceAll("<tokenId>(.*?)</tokenId>", "<tokenId>" + ConfigInfo.getTokenId() + "</tokenId>");
					result = parse();
				}
			}
		}
		return result;
	}

	public String getTmpFilePath(){
		// Joined directly, so fileDir must end with a separator.
		return fileDir + fileName;
	}


	public static void setLastTime(){
		lasttime = 0;
	}

}
