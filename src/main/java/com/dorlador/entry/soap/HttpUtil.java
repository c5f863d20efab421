/*
 * Network and file helpers. downloadFile posts an XML request, writes the reply to a temporary
 * file, and keeps it under the real name only when its rspCode is the success code; getRspCode
 * extracts that code from an XML stream. Image loading runs on a shared pool of ten threads.
 * getBitmapFromNet looks for a local copy, calls downPic to fetch a missing one, and hands the
 * bitmap to a listener on the calling thread. pinTu maps a URL to a size variant. post sends a
 * JSON body as a form field and returns the raw reply text.
 */
package com.dorlador.entry.soap;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.dorlador.entry.info.ConfigInfo;
import com.dorlador.entry.log.LOG;
import com.dorlador.entry.request.RequestVo;
import com.dorlador.entry.utils.FileDirectory;
import com.dorlador.entry.utils.GetBitMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpUtil {
	private static final String LOGTAG = "HttpUtil";
	public static final String OK_RSPCODE = "00000000";
	/**
	 * Shared by every image load: at most ten run at once and further tasks wait in the pool's
	 * queue.
	 */
	private static ExecutorService tasks=Executors.newFixedThreadPool(10);//创建10条线程
	/**
	 * Size codes for pinTu: small and mid insert a path segment, while the source code keeps the
	 * URL as it is.
	 */
	public final static int PIC_SMALL=0;//小图
	public final static int PIC_MID=1;//中图
	public final static int PIC_SRC=2;//原图

	/**
	 * 
	 * <p>Title: downloadFile</p>   
	 * <p>Description: 使用HttpClient包下载文件</p>   
	 * @param httpUrl
	 * @param soapContent
	 * @param fileDir
	 * @param fileName
	 * @return
	 */
	public static String downloadFile(String httpUrl, String soapContent,
			String fileDir, String fileName) {
		// Stays null if the request, the file write or the parse fails; callers get that null back
		// as the failure result.
		String rspCode = null;
		try {
			InputStream in = getInputStreamFromHttpPost(httpUrl, soapContent);
			//先写到临时文件
			File resultFile_tmp = FileDirectory.write2SDFromInput(fileDir, fileName + "_tmp", in);
			// Any other code keeps the previous file and leaves the _tmp file in place. For
			// example, a reply carrying 10100003 is returned to the caller but never renamed.
			if(resultFile_tmp!=null && resultFile_tmp.exists()){
				//读取返回码
				FileInputStream tmpIn = new FileInputStream(resultFile_tmp);
				// Parsed from the temporary file because the network stream was already consumed
				// by the write above.
				rspCode = getRspCode(tmpIn);
				tmpIn.close();
				//返回码是00000000，下载文件重命名
				if(OK_RSPCODE.equals(rspCode)){
					// 先删除旧文件
					File resultFile = new File(fileDir + fileName);
					// The old file is removed first because File.renameTo may fail when the target
					// already exists, depending on the platform.
					if(resultFile!=null && resultFile.exists()){
						resultFile.delete();
					}
					// 重命名文件
					resultFile_tmp.renameTo(resultFile);						
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LOG.LOG(Log.INFO, LOGTAG, fileName+" : the download repcode is "
				+ rspCode);
		return rspCode;
	}

	/**
	 * 读取返回报文中rspCode的值
	 * 
	 * @param in
	 * @return
	 */
	public static String getRspCode(InputStream in) {
		// Returns the text of the last rspCode element met anywhere in the document, or null when
		// there is none or parsing throws.
		String code = null;
		try {
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory
					.newInstance();
			XmlPullParser pullParser = pullParserFactory.newPullParser();
			pullParser.setInput(in, "UTF-8");
			int eventType = pullParser.getEventType();
			// Walks every event up to the end of the document, so a later rspCode overwrites an
			// earlier one.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = pullParser.getName();
				switch (eventType) {
				// 开始解析某个结点
				case XmlPullParser.START_TAG: {
					if (!"rspHeader".equals(nodeName)) {
						if ("rspCode".equals(nodeName)) {
							// nextText leaves the parser on the matching end tag, so the next()
							// call below continues after this element.
							code = pullParser.nextText();
							LOG.LOG(Log.INFO, LOGTAG,
									"the repcode is " + code);
						}
					}
					break;
				}
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * 访问网络返回inputstream
	 * 
	 * @param httpUrl
	 * @param soapContent
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static InputStream getInputStreamFromHttpPost(String httpUrl,
			String soapContent) throws ClientProtocolException, IOException {
		// A new client per call. The 3000 ms limits below cover both connecting and waiting for
		// data, so a silent server fails after about three seconds.
		DefaultHttpClient client = new DefaultHttpClient();// 实例化HttpClient对象
		HttpPost httpPost = new HttpPost(httpUrl);
		StringEntity postEntity = new StringEntity(soapContent,
				HTTP.UTF_8);
		httpPost.addHeader("Content-Type", "text/xml; charset=" + HTTP.UTF_8);
		httpPost.setEntity(postEntity);
		HttpResponse httpResponse;

		// 设置连接超时和 Socket 超时
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				3000);
		// This string key is the socket read timeout key from the same library, set by name rather
		// than through the constant.
		client.getParams().setParameter("http.socket.timeout",
				3000);
		
		httpResponse = client.execute(httpPost);
		HttpEntity httpEntity = httpResponse.getEntity();
		// Returned unread; the caller owns the stream and must consume and close it.
		InputStream in = httpEntity.getContent();
		return in;
	}

	
	
	
	/**
	 * 从url得到inputstream
	 * 
	 * @param urlStr
	 * @param connectTimeOut 连接超时的时间（毫秒）
	 * @param readTimeOut  读取超时的时间（毫秒）
	 * @return
	 */
	private static InputStream getInputStreamFromUrl2(String urlStr, int connectTimeOut,int readTimeOut)
			throws MalformedURLException, IOException, SocketTimeoutException {
		URL url = new URL(urlStr);
		// Default GET request; asking for the response code below is what opens the connection.
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		urlConn.setConnectTimeout(connectTimeOut);
		urlConn.setReadTimeout(readTimeOut);
		// Any status other than 200 becomes an unchecked RuntimeException, so a caller that
		// catches only IOException will not see it. downPic and downloadFileByUrl catch Exception
		// and turn it into -1.
		if (urlConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new RuntimeException("URL ERRor");
		}

		InputStream inputStream = urlConn.getInputStream();
		return inputStream;
	}
	
	/**
	 * 从url得到inputstream
	 * 
	 * @param urlStr
	 * @param connectTimeOut 连接超时的时间（毫秒）
	 * @return
	 */
	public static InputStream getInputStreamFromUrl(String urlStr, int connectTimeOut)
			throws MalformedURLException, IOException, SocketTimeoutException {
		// Only the connect timeout is chosen by the caller; the read timeout is fixed at 10
		// seconds.
		return getInputStreamFromUrl2(urlStr, connectTimeOut,10 * 1000);
	}
	/**
	 * 
	 * <p>Title: getBitmapFromNet</p>   
	 * <p>Description: 从网络获取图像 以正方形返回</p>   
	 * @param urlStr
	 * @param path
	 * @param fileName
	 * @param width
	 * @param height
	 * @param listener
	 */
	public static synchronized void getBitmapFromNet(final String urlStr,final String path,final String fileName,final int width, final int height,final OnFinishLoadImageListener listener){
		// The method is synchronized only while it schedules work, which runs later on the pool.
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one, and the listener runs there.
		final Handler mHandler = new Handler();//这个是主线程的handler
		Runnable task=new Runnable() {
			
			@Override
			public void run() {
				// The cache is looked up under ConfigInfo.getIconPath() and keyed by urlStr.
				Bitmap bitMap = GetBitMap.getBitmap(ConfigInfo.getIconPath(), urlStr);
				if (bitMap == null) {
					// On a miss it fetches the full-size image (PIC_SRC leaves the URL unchanged),
					// saves it under fileName, then reloads it through getSquareBitmap with the
					// requested width and height.
					downPic(urlStr, ConfigInfo.getIconPath(), fileName,PIC_SRC);
					bitMap = GetBitMap.getSquareBitmap (ConfigInfo.getIconPath(), urlStr, width, height);
				}
				final Bitmap temp=bitMap;
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if(listener!=null){
							// With a null listener the load still runs and still saves the file,
							// but nothing is reported.
							listener.onFinish(temp, urlStr);
						}
					}
				});
			}
		};
		// Returns at once; the bitmap arrives later through the listener.
		tasks.execute(task);//执行子线程
	}
	/**
	 * 
	 * <p>Title: downPic</p>   
	 * <p>Description: 下载中图、小图或者原图</p>   
	 * @param urlStr
	 * @param path
	 * @param fileName
	 * @param which
	 * @return=0代表是原来就存在该图片了，=1代表新下载    -1代表失败
	 */
	public static int downPic(String urlStr, String path, String fileName,int which) {
		InputStream inputStream = null;
		// Rewrites the URL for the requested size first. pinTu returns null when the URL has no
		// slash, and the check below then ends with -1.
		urlStr=pinTu(urlStr, which);
		if(!avaiableMedia() || urlStr==null || fileName==null){
			return -1;
		}
		try {
			// Built by plain concatenation, so path must already end with a separator.
			File dir = new File(path + fileName);
			// An existing file returns 0 without any network access, so a file already on disk is
			// never refreshed.
			if (dir.exists() == false) {
				inputStream = getInputStreamFromUrl(urlStr);//这里urlStr可以是任何分辨率的图片
				File resultFile = FileDirectory.write2SDFromInput(path, fileName,
						inputStream);
				if(resultFile!=null && resultFile.exists()){
					return 1;
				}
			} else {
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// Runs on every path, including the early returns; inputStream is still null when the
			// file already existed.
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Reached when the write produced no file or an exception was caught.
		return -1;
	}
	
	public static boolean avaiableMedia(){  
		 // True only for MEDIA_MOUNTED; read-only or missing storage counts as unavailable.
		 if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){  
			 return true;  
		 }else{  
			 return false;  
		 }  
	} 
	/**
	 * 从url得到inputstream
	 * 
	 * @param urlStr
	 * @return
	 */
	public static InputStream getInputStreamFromUrl(String urlStr)
			throws MalformedURLException, IOException, SocketTimeoutException {
		// Both the connect and the read timeout are 10 seconds.
		return getInputStreamFromUrl2(urlStr,10*1000, 10*1000);
	}
	
	public interface OnFinishLoadImageListener{
		public void onFinish(Bitmap bm,String url);
	}
	
	/**
	 * 
	 * <p>Title: pinTu</p>   
	 * <p>Description: 拼图</p>   
	 * @param url
	 * @param which 参考常量
	 * @return
	 */
	public static String pinTu(String url,int which){
		// Splits at the last slash. For example, x/a/b.jpg gives x/a/small/b.jpg with PIC_SMALL
		// and x/a/middle/b.jpg with PIC_MID.
		int index=url.lastIndexOf("/");
		// No slash means there is no directory to insert into, so null is returned.
		if(index==-1){
			return null;
		}
		String mid="";
		switch (which) {
		case PIC_SMALL:
			mid="/small";
			break;
		case PIC_MID:
			mid="/middle";
			break;
		case PIC_SRC:
			// The original size needs no rewrite, but the slash check above runs first, so a URL
			// without a slash still gives null here.
			return url;
		// Unknown codes leave mid empty, so url1 plus url2 rebuilds the URL unchanged.
		default:
			break;
		}
		String url1=url.substring(0, index);
		String url2=url.substring(index);
		String newUrl=url1+mid+url2;
		return newUrl;
	}
	
	public static int downloadFileByUrl(String url,String fileDir,String fileName){
		// Returns 0 on success and -1 otherwise. It writes straight to fileName, with no temporary
		// file and no rspCode check, unlike downloadFile.
		int i=-1;
		try {
			InputStream in = getInputStreamFromUrl(url);
			File resultFile = FileDirectory.write2SDFromInput(fileDir, fileName, in);
			if(resultFile!=null && resultFile.exists()){
				i=0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}
	
	public static String post(RequestVo vo, String url) {
		HttpClient httpclient = new HttpClient();
		// The form body is encoded as UTF-8.
		httpclient.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");  

		PostMethod post = new PostMethod(url);

		String requestJson = vo.requestSoap;
		// The JSON travels as a form field named json, not as the raw request body.
		NameValuePair[] data = { new NameValuePair("json", requestJson) };
		post.setRequestBody(data);

		LOG.LOG(Log.DEBUG, HttpUtil.class.getSimpleName(), "请求报文："
				+ requestJson);
		try {
			// The status code is only logged; a non-200 reply still returns its body text.
			int statusCode = httpclient.executeMethod(post);
			LOG.LOG(Log.DEBUG, HttpUtil.class.getSimpleName(),
					"Response status code: " + statusCode);
			String 
			rspJson = post.getResponseBodyAsString();

			LOG.LOG(Log.DEBUG, HttpUtil.class.getSimpleName(), "返回的json:" + rspJson);

			return rspJson;
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null only after a transport error, so callers must check for null before parsing.
		return null;
	}
}
