/*
 * Fetches the terminal's download list from the server and syncs each item into the local content
 * database. The request is built by getSoapContent. Either getDownloadList (which reads a saved
 * response file) or getDownloadList2 (which reads the HTTP stream) pull-parses the downloadItem
 * elements into ContentInfo objects. When an item's closing tag is reached, it is looked up by
 * product GUID and inserted, replaced or reported back with updateDownloadStatus. Both readers
 * return the parsed list, or null on a bad response code or any exception. They share the static
 * db handle, which each call reassigns.
 */
package com.dorlador.entry.utils;

import android.content.Context;

import com.dorlador.entry.Constant;
import com.dorlador.entry.Db.DBHelper;
import com.dorlador.entry.info.ConfigInfo;
import com.dorlador.entry.info.ContentInfo;
import com.dorlador.entry.log.LOG;
import com.dorlador.entry.soap.HttpUtil;
import com.dorlador.entry.soap.PostXML;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 获取用户下载列表信息
 * 1.qryDownloadList请求需求下载内容列表
 * 2.与数据库中的记录比较，不存在则插入，已存在则按状态更新
 * 3.qryDownloadTaskSts更新content下载状态
 */
public class DownloadListInfoUtils {
    /**
     * Shared by every static method here; each list reader assigns it before parsing, because the
     * END_TAG handling reads it.
     */
    private static DBHelper db;
    /**
     * Endpoint for the list query; both list readers post here, and the status methods also print
     * it in their trace log lines.
     */
    public static final String url=Constant.server("http://203.0.113.10:8081/web/product/DownloadSVR!qryDownloadList.action");
    public static final String tmpUrl=Constant.server("http://192.168.212.158:8080/web/product/DownloadSVR!qryDownloadList.action");
    /**
     * Endpoint for the status report, used by both status-update methods.
     */
    private static final String updateUrl=Constant.server("http://203.0.113.10:8081/web/product/DownloadSVR!qryDownloadTaskSts.action");
    
    /**
     * Name handed to ParseXmlFather for the saved response of the list query; the file is deleted
     * once getDownloadList has parsed it.
     */
    private static final  String fileName = "bd_downloadlist.xml";
    /**
     * Request codes passed to PostXML.getReqPost: the first for the list query, the second for the
     * status report.
     */
    private static final String reqCode= "xhrd03000001";
    private static final String updateReqCode= "xhrd03000002";
    
    private static final String LogTag= "bd_downloadlist";
    /**
     * 获取下载的内容列表，响应先保存到临时文件再解析
     */
    public static ArrayList<ContentInfo> getDownloadList(Context context)
    {
    	// Reassigned on every call, so the shared field always refers to the instance for the most
    	// recent caller's context.
    	db= DBHelper.getInstance(context);
    	ArrayList<ContentInfo> downloadList= new ArrayList<ContentInfo>();
    	ContentInfo content=null;
    	String rspCode ="";
    	String soapContent=getSoapContent();
    	// ParseXmlFather posts the request and yields the response code from parse(); the response
    	// body is then read back from the file at getTmpFilePath() rather than from the network.
    	ParseXmlFather getDownloadList=new ParseXmlFather(url, soapContent, null, fileName, LogTag);
    	rspCode=getDownloadList.parse();
    	// Only the code "00000000" counts as success; null or any other code makes the method
    	// return null without opening the file.
    	if (rspCode==null || !rspCode.equals("00000000")) {
    		downloadList=null;
		}else {
		    File downloadList_xml=new File(getDownloadList.getTmpFilePath());
		    InputStream istream = null;
			try {
				istream = new FileInputStream(downloadList_xml);
				if(istream!=null){
					XmlPullParserFactory factory=XmlPullParserFactory.newInstance();
					XmlPullParser xmlParser=factory.newPullParser();
					xmlParser.setInput(istream, "UTF-8");
					  // Pull loop: each pass handles the current event, then advances with next();
					  // it ends at END_DOCUMENT or at an early return.
					  int eventType=xmlParser.getEventType();
					  while(eventType!=XmlPullParser.END_DOCUMENT){
						     // getName() is null for text events, but only the START_TAG and
						     // END_TAG branches dereference it, so text and other events fall
						     // through to default.
						     String nodeString =xmlParser.getName();
							 switch (eventType) {
				    			case XmlPullParser.START_DOCUMENT:
				    				break;
				    			case XmlPullParser.START_TAG:
				     					// A second rspCode check on the parsed body: on success
				     					// the break only leaves the switch and parsing continues;
				     					// on failure the whole result is null.
				     					if(nodeString.equals("rspCode"))    				  {
				                             String code=xmlParser.nextText();     
				                             LOG.LOG(LOG.TRACE, LogTag, "the rspCode is "+code);
				                            if (code.equals("00000000")) {
												break;
											}else {
												downloadList=null;
												return downloadList;
											}		                       		                             
				    					}else if (nodeString.equals("downloadList")) {
				    						break;
				    					
				    					}else if (nodeString.equals("itemsCount")) {
				    						break;
				    					
										}else if (nodeString.equals("downloadItem")) {
											//download item
											content=new ContentInfo();
											// A new item starts with status, progress, size, speed
											// and breakpoint at zero, subject "main" and the
											// current time. These are the values inserted into the
											// database for a new record.
											content.setStatus(0);
											content.setIsExit(0);
											content.setBreakPoint(0);
											content.setProgress(0);
											content.setContentSize(0);
											content.setSpeed(0);
											content.setSubjectId("main");
											long dateTime= System.currentTimeMillis();
											content.setDownloadTime(dateTime);//插入数据库中
											
											break;
				    					}
				    					else if (nodeString.equals("downloadItemID")) {
				                             // Field tags assume a downloadItem start tag came
				                             // first; if one appears outside an item, content is
				                             // null and the resulting exception makes the method
				                             // return null.
				                             String downloadItemID=xmlParser.nextText();
				                             content.setDownloadItemId(downloadItemID);
				    					}else if (nodeString.equals("contentSource")) {
				                             String contentSource=xmlParser.nextText();
				                             content.setContentSource(contentSource);
				    					}else if (nodeString.equals("categoryId")) {
				     					    String categoryId=xmlParser.nextText();
				     					   // Numeric fields are parsed with Integer.parseInt; an
				     					   // empty or non-numeric value throws, and the catch
				     					   // turns the whole result into null.
				     					   content.setCategoryId(Integer.parseInt(categoryId));
				     					}else if (nodeString.equals("categoryName")) {
				     					    String categoryName=xmlParser.nextText();
				     					   content.setCategoryName(categoryName);
				     					}else if (nodeString.equals("productPath")) {
				     						String productPath=xmlParser.nextText();
				     						content.setProductPath(productPath);
				     					}else if (nodeString.equals("productId")) {
				     						String productId=xmlParser.nextText();
				     						content.setProductId(Integer.parseInt(productId));
				     					}else if (nodeString.equals("productGuid")) {
				     						String productGuid=xmlParser.nextText();
				     						content.setProductGuid(productGuid);
				     						// The product GUID doubles as the roUrl, so a changed
				     						// GUID also changes roUrl, which getDownloadList2
				     						// compares.
				     						content.setRoUrl(productGuid);
				     					}else if (nodeString.equals("contentName")) {
				     						String contentName=xmlParser.nextText();
				     						content.setContentName(contentName);
				     					}else if (nodeString.equals("author")) {
				     						String author=xmlParser.nextText();
				     						content.setAuthor(author);
				     					}else if (nodeString.equals("pressId")) {
				     						String pressID=xmlParser.nextText();
				     						content.setPressId(pressID);
				     					}else if (nodeString.equals("PressName")) {
				     						String pressName=xmlParser.nextText();
				     						content.setPressName(pressName);
				     					}else if (nodeString.equals("version")) {
				     						String version=xmlParser.nextText();
				     						content.setVersion(version);
				     					}else if (nodeString.equals("onShelvesDate")) {
				     						String onShelvesDate=xmlParser.nextText();
				     						content.setOnShelvesDate(onShelvesDate);
				     					}else if (nodeString.equals("publishDate")) {
				     						String publishDate=xmlParser.nextText();
				     						content.setPublishDate(publishDate);
				     					}else if (nodeString.equals("thumbUrl")) {
				     						String thumbUrl=xmlParser.nextText();
				     						content.setThumbUrl(thumbUrl);//插入数据库中
				     						// The thumbnail file name is taken from its URL. The
				     						// download is skipped when leavesThumbDir rejects that
				     						// name. Otherwise it is fetched into the thumbnail
				     						// directory during parsing, before the item is
				     						// complete.
				     						String thumbName=FileDirectory.getFileNameByURL(thumbUrl);
				     						if (!leavesThumbDir(thumbName)) {
				     							HttpUtil.downPic(thumbUrl, FileDirectory.getThumbPath(), thumbName, 0);
				     						}
				     					}else if (nodeString.equals("coUrl")) {
				     						String coUrl=xmlParser.nextText();
				     						content.setCoUrl(coUrl);
				     					}else if (nodeString.equals("coMd5")) {
				     						String coMd5=xmlParser.nextText();
				     						content.setCoMD5(coMd5);
				     					}else if (nodeString.equals("languageCode")) {
				     						String code=xmlParser.nextText();
				     						content.setLanguageCode(code);
				     					}else if (nodeString.equals("languageName")) {
				     						String name=xmlParser.nextText();
				     						content.setLanguageName(name);
				     					}else if (nodeString.equals("originFileType")) {
				     						// The extension gets a leading dot, e.g. text "epub"
				     						// becomes ".epub".
				     						String type="."+xmlParser.nextText();
				     						content.setOriginFileType(type);
				     					}else if (nodeString.equals("deliveryCreateDate")) {
				     						String deliveryCreateDate=xmlParser.nextText();
				     						content.setDeliveryCreateDate(deliveryCreateDate);
				     					}else if (nodeString.equals("priority")) {
				     						String priority=xmlParser.nextText();
				     						content.setPriority(Integer.parseInt(priority));
				     					}else if (nodeString.equals("downloadStatus")) {
				     						String downloadSts=xmlParser.nextText();
				     						content.setDownloadStatus(Integer.parseInt(downloadSts));
				     					}else if (nodeString.equals("memberAccount")) {
				     						String memberAccount=xmlParser.nextText();
				     						content.setMemberAccount(memberAccount);
				     					}else if (nodeString.equals("contAudio")) {
				     						break;
				     						
				     					}else if (nodeString.equals("audioAuthors")) {
				     						String audioAuthors=xmlParser.nextText();
				     						content.setAudioAuthors(audioAuthors);
				     					}else if (nodeString.equals("composer")) {
				     						String composer=xmlParser.nextText();
				     						content.setComposer(composer);
				     					}else if (nodeString.equals("singer")) {
				     						String singer=xmlParser.nextText();
				     						content.setSinger(singer);
				     					}else if (nodeString.equals("totalTime")) {
				     						String totalTime=xmlParser.nextText();
				     						content.setTotalTime(totalTime);
				     					}else if (nodeString.equals("contVideo")) {
				     						break;
				     					}else if (nodeString.equals("videoScript")) {
				     						String videoScript=xmlParser.nextText();
				     						content.setVideoScript(videoScript);
				     					}else if (nodeString.equals("director")) {
				     						String director=xmlParser.nextText();
				     						content.setDirector(director);
				     					}else if (nodeString.equals("actors")) {
				     						String actors=xmlParser.nextText();
				     						content.setActors(actors);
				     					}else if (nodeString.equals("language")) {
				     						String language=xmlParser.nextText();
				     						content.setLanguage(language);
				     					}else if (nodeString.equals("countryDistrict")) {
				     						String countryDistrict=xmlParser.nextText();
				     						content.setCountryDistrict(countryDistrict);
				     					}else if (nodeString.equals("v8Name")) {
				     						String v8name=xmlParser.nextText();
				     						content.setV8Name(v8name);
				     					}
				     					break;
				     				case XmlPullParser.END_TAG:
				     					// An item is complete only at its closing tag. It is added
				     					// to the returned list even when the database already
				     					// holds it, so the list mirrors the server's items rather
				     					// than what changed locally.
				     					if (nodeString.equals("downloadItem")) {
				     						downloadList.add(content);
				     						
				     						// Records are matched by product GUID, and only the
				     						// first match is considered.
				     						ArrayList<ContentInfo> data=db.getContentRecordByGuid(content.getProductGuid());
				     						if(data.isEmpty())
				     						{
				     							db.insertContentRecord(content); 
				     						}else {
				     							
				     							// Branch order matters: a finished download or a
				     							// resource-error status wins over any URL
				     							// comparison. Example: a stored record with status
				     							// DOWN_DONE reports "1" for this item's
				     							// downloadItemID and is left untouched, even if the
				     							// coUrl changed.
				     							ContentInfo dbcontent=data.get(0);
				     							//db中已经下载
				     							if (dbcontent.getStatus()==ContentInfo.DOWN_DONE) {
													System.out.println("the content had downloaded success.");
													// The item is reported back to the server through
													// updateDownloadStatus; its return code is ignored,
													// so a failed report does not stop parsing.
													updateDownloadStatus(content, "1");
												}//资源有问题，删除数据库内，发送下载列表
				     							else if (dbcontent.getStatus()==ContentInfo.DOWN_ERROR_RES) {
													System.out.println("the resource is error.update it.");
													// The old record is replaced by the freshly parsed
													// one, which resets progress and status to zero, and
													// then "2" is reported.
													db.deleteContentRecord(dbcontent.getProductGuid());
													db.insertContentRecord(content); 
													updateDownloadStatus(content, "2");
												}
											//下载地址改变，删除下载记录后重新插入
				     							else if (dbcontent.getProgress()==0
				     									&&content.getCoUrl()!=null 
				     									&&!content.getCoUrl().equals(dbcontent.getCoUrl()) 
				     									) {
													// A record is replaced when nothing has been
													// downloaded yet (progress 0) and the new coUrl is
													// non-null and differs from the stored one; a record
													// with progress above 0 keeps its old URL.
													System.out.println("courl or rourl update .update the datebase.");
													db.deleteContentRecord(content.getProductGuid());
								     				db.insertContentRecord(content);
												}
				     						}
				     						
				     					}else if (nodeString.equals("downloadList")) {
				     						// The closing downloadList tag ends parsing early; the
				     						// finally block still closes the stream and deletes
				     						// the saved file.
				     						return downloadList;
				     					}
				     					break;
							    		default:
								    	break;
			                         }
							    	eventType=xmlParser.next();
								  }
				 }
			  } catch (Exception e) {
				// Any parse, number, I/O or database exception discards the partial list; records
				// already written for earlier items stay in the database.
				e.printStackTrace();
				return null;
			  } finally {
				try {
					if (istream != null)
						istream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The saved response is deleted on every path through the try, success or failure,
				// so each call starts from a fresh file.
				if (downloadList_xml.exists()) {
					downloadList_xml.delete();
				}
			  }
		}
    	// Reached when the document ends without a closing downloadList tag, or after a failed
    	// response code, in which case the value is null.
    	return downloadList;
    }

    /**
     * 直接从HTTP响应中解析下载列表
     */
    public static ArrayList<ContentInfo> getDownloadList2(Context context)
    {
    	// Same parsing and database sync as getDownloadList, but the XML is read straight from the
    	// HTTP response stream with no intermediate file.
    	db= DBHelper.getInstance(context);
    	ArrayList<ContentInfo> downloadList= new ArrayList<ContentInfo>();
    	ContentInfo content=null;
    	InputStream istream = null;
    	try {
    		String soapContent=getSoapContent();
    		// A null stream skips parsing entirely and returns the empty list, not null.
    		istream = HttpUtil.getInputStreamFromHttpPost(url, soapContent);
			if(istream!=null){
				XmlPullParserFactory factory=XmlPullParserFactory.newInstance();
				XmlPullParser xmlParser=factory.newPullParser();
				xmlParser.setInput(istream, "UTF-8");
  			    int eventType=xmlParser.getEventType();

				while(eventType!=XmlPullParser.END_DOCUMENT){
					String nodeString =xmlParser.getName();
					
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
	     					if(nodeString.equals("rspCode"))    				  {
		                         String code=xmlParser.nextText();     
		                         LOG.LOG(LOG.TRACE, LogTag, "the rspCode is "+code);
		                         
		                            if (code.equals("00000000")) {
										break;
									}else {
										// The returned null still passes through finally, so the
										// stream is closed.
										downloadList=null;
										return downloadList;
									}
		                         
	    					}else if (nodeString.equals("downloadList")) {
	    						break;
	    					
	    					}else if (nodeString.equals("itemsCount")) {
	    						break;
	    					
							}else if (nodeString.equals("downloadItem")) {
								//download item
								content=new ContentInfo();
								content.setStatus(0);
								content.setIsExit(0);//insert the db.is Exit=false
								content.setBreakPoint(0);
								content.setProgress(0);
								content.setContentSize(0);
								content.setSpeed(0);
								content.setSubjectId("main");
								long dateTime= System.currentTimeMillis();
								content.setDownloadTime(dateTime);//插入数据库中
								
								break;
	    					}else if (nodeString.equals("downloadItemID")) {
	                             String downloadItemID=xmlParser.nextText();
	                             content.setDownloadItemId(downloadItemID);
	    					}else if (nodeString.equals("contentSource")) {
	                             String contentSource=xmlParser.nextText();
	                             content.setContentSource(contentSource);
	    					}else if (nodeString.equals("categoryId")) {
	     					    String categoryId=xmlParser.nextText();
	     					   content.setCategoryId(Integer.parseInt(categoryId));
	     					}else if (nodeString.equals("categoryName")) {
	     					    String categoryName=xmlParser.nextText();
	     					   content.setCategoryName(categoryName);
	     					}else if (nodeString.equals("productPath")) {
	     						String productPath=xmlParser.nextText();
	     						content.setProductPath(productPath);
	     					}else if (nodeString.equals("productId")) {
	     						String productId=xmlParser.nextText();
	     						content.setProductId(Integer.parseInt(productId));
	     					}else if (nodeString.equals("productGuid")) {
	     						String productGuid=xmlParser.nextText();
	     						content.setProductGuid(productGuid);
	     						content.setRoUrl(productGuid);
	     					}else if (nodeString.equals("contentName")) {
	     						String contentName=xmlParser.nextText();
	     						content.setContentName(contentName);
	     					}else if (nodeString.equals("author")) {
	     						String author=xmlParser.nextText();
	     						content.setAuthor(author);
	     					}else if (nodeString.equals("pressId")) {
	     						String pressID=xmlParser.nextText();
	     						content.setPressId(pressID);
	     					}else if (nodeString.equals("PressName")) {
	     						String pressName=xmlParser.nextText();
	     						content.setPressName(pressName);
	     					}else if (nodeString.equals("version")) {
	     						String version=xmlParser.nextText();
	     						content.setVersion(version);
	     					}else if (nodeString.equals("onShelvesDate")) {
	     						String onShelvesDate=xmlParser.nextText();
	     						content.setOnShelvesDate(onShelvesDate);
	     					}else if (nodeString.equals("publishDate")) {
	     						String publishDate=xmlParser.nextText();
	     						content.setPublishDate(publishDate);
	     					}else if (nodeString.equals("thumbUrl")) {
	     						String thumbUrl=xmlParser.nextText();
	     						content.setThumbUrl(thumbUrl);//插入数据库中
	     						String thumbName=FileDirectory.getFileNameByURL(thumbUrl);
	     						if (!leavesThumbDir(thumbName)) {
	     							HttpUtil.downPic(thumbUrl, FileDirectory.getThumbPath(), thumbName, 0);
	     						}
	     					}else if (nodeString.equals("coUrl")) {
	     						String coUrl=xmlParser.nextText();
	     						content.setCoUrl(coUrl);
	     					}else if (nodeString.equals("coMd5")) {
	     						String coMd5=xmlParser.nextText();
	     						content.setCoMD5(coMd5);
	     					}else if (nodeString.equals("languageCode")) {
	     						String code=xmlParser.nextText();
	     						content.setLanguageCode(code);
	     					}else if (nodeString.equals("languageName")) {
	     						String name=xmlParser.nextText();
	     						content.setLanguageName(name);
	     					}else if (nodeString.equals("originFileType")) {
	     						String type="."+xmlParser.nextText();
	     						content.setOriginFileType(type);
	     					}else if (nodeString.equals("deliveryCreateDate")) {
	     						String deliveryCreateDate=xmlParser.nextText();
	     						content.setDeliveryCreateDate(deliveryCreateDate);
	     					}else if (nodeString.equals("priority")) {
	     						String priority=xmlParser.nextText();
	     						content.setPriority(Integer.parseInt(priority));
	     					}else if (nodeString.equals("downloadStatus")) {
	     						String downloadSts=xmlParser.nextText();
	     						content.setDownloadStatus(Integer.parseInt(downloadSts));
	     					}else if (nodeString.equals("memberAccount")) {
	     						String memberAccount=xmlParser.nextText();
	     						content.setMemberAccount(memberAccount);
	     					}else if (nodeString.equals("contAudio")) {
	     						break;
	     						
	     					}else if (nodeString.equals("audioAuthors")) {
	     						String audioAuthors=xmlParser.nextText();
	     						content.setAudioAuthors(audioAuthors);
	     					}else if (nodeString.equals("composer")) {
	     						String composer=xmlParser.nextText();
	     						content.setComposer(composer);
	     					}else if (nodeString.equals("singer")) {
	     						String singer=xmlParser.nextText();
	     						content.setSinger(singer);
	     					}else if (nodeString.equals("totalTime")) {
	     						String totalTime=xmlParser.nextText();
	     						content.setTotalTime(totalTime);
	     					}else if (nodeString.equals("contVideo")) {
	     						break;
	     					}else if (nodeString.equals("videoScript")) {
	     						String videoScript=xmlParser.nextText();
	     						content.setVideoScript(videoScript);
	     					}else if (nodeString.equals("director")) {
	     						String director=xmlParser.nextText();
	     						content.setDirector(director);
	     					}else if (nodeString.equals("actors")) {
	     						String actors=xmlParser.nextText();
	     						content.setActors(actors);
	     					}else if (nodeString.equals("language")) {
	     						String language=xmlParser.nextText();
	     						content.setLanguage(language);
	     					}else if (nodeString.equals("countryDistrict")) {
	     						String countryDistrict=xmlParser.nextText();
	     						content.setCountryDistrict(countryDistrict);
	     					}else if (nodeString.equals("v8Name")) {
	     						String v8name=xmlParser.nextText();
	     						content.setV8Name(v8name);
	     					}
	     					break;
	     				case XmlPullParser.END_TAG:
	     					if (nodeString.equals("downloadItem")) {
	     						downloadList.add(content);
	     						
	     						// Same lookup-by-GUID sync as in getDownloadList; only the
	     						// URL-change test below differs.
	     						ArrayList<ContentInfo> data=db.getContentRecordByGuid(content.getProductGuid());
	     						if(data.isEmpty())
	     						{
	     							db.insertContentRecord(content); 
	     						}else {
	     							
	     							ContentInfo dbcontent=data.get(0);
	     							//db中已经下载
	     							if (dbcontent.getStatus()==ContentInfo.DOWN_DONE) {
										System.out.println("the content had downloaded success.");
										updateDownloadStatus(content, "1");
									}//资源有问题，删除数据库内，发送下载列表
	     							else if (dbcontent.getStatus()==ContentInfo.DOWN_ERROR_RES) {
										System.out.println("the resource is error.update it.");
										db.deleteContentRecord(dbcontent.getProductGuid());
										db.insertContentRecord(content); 
										updateDownloadStatus(content, "2");
									}
								//下载地址改变，删除下载记录后重新插入
									else if (dbcontent.getProgress()==0 &&(
									        (content.getCoUrl()!=null &&!content.getCoUrl().equals(dbcontent.getCoUrl())) ||
									        (content.getRoUrl()!=null &&!content.getRoUrl().equals(dbcontent.getRoUrl()))
	     									) ) {
										System.out.println("courl or rourl update .update the datebase.");
										db.deleteContentRecord(content.getProductGuid());
					     				db.insertContentRecord(content);
									}
	     						}
	     						
	     					}else if (nodeString.equals("downloadList")) {
	     						return downloadList;
	     						
	     					}
	     					break;
				    		default:
					    	break;
				}
					    	eventType=xmlParser.next();
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike getDownloadList, the method does not return from the catch; it nulls the list
			// and falls through to the final return.
			downloadList=null;
		} finally {
			try {
				if (istream != null)
					istream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

    	return downloadList;

    }

    /**
     * 缩略图文件名含目录分隔符或上级目录时返回true
     */
    private static boolean leavesThumbDir(String name) {
    	// Returns true when the name contains '/', '\\' or the platform separator, or is "." or
    	// "..". A null name returns false, and the caller then attempts the download with it.
    	if (name == null) {
    		return false;
    	}
    	return name.indexOf('/') >= 0 || name.indexOf('\\') >= 0
    			|| name.indexOf(File.separatorChar) >= 0
    			|| name.equals("..") || name.equals(".");
    }

    /**
     * 根据需要的参数组成一个soap格式内容
     */
    private static String getSoapContent() {
    	
    	// The query carries only the terminal spec ID and terminal ID from ConfigInfo, wrapped
    	// under downloadListQryInfo. That element is then placed in the post envelope with the
    	// list request code.
    	String reqPostSoap="";
    	String[] elementNames=new String[]{"terminalSpecID","terminalID"};
    	String[] elementNames_body=new String[]{ConfigInfo.getTerminalSpecID(),ConfigInfo.getTerminalID()};
    	String reqContentSoap=PostXML.getReqContent("downloadListQryInfo", elementNames, elementNames_body);
    	reqPostSoap=PostXML.getReqPost(reqContentSoap,reqCode);
    	LOG.LOG(LOG.TRACE, "BD_DownloadList_InfoUtils", "url:"+url+"\n"+reqPostSoap);
    	return reqPostSoap;
    }


    /**
     * 更新内容的下载状态
     * 接口参数内容：终端类型ID,终端ID,内容下载列表ID,下载状态
     * @param content
     * @param status
     * @return 0成功，-1失败，-2异常
     */
    public static int updateDownloadStatus2(ContentInfo content,String status)
    {
    	// Posts the status report directly and reads the code from the stream: 0 on "00000000", -1
    	// on any other code including null, -2 if the post or read throws.
    	int ret = 0;
    	
    	 String soapContent="";
    	 String[] elementNames=new String[]{"terminalSpecID","terminalID","downloadItemID","downloadStatus"};
    	 // The report identifies the item by its downloadItemID, not by its product GUID.
    	 String[] elementNames_body=new String[]{ConfigInfo.getTerminalSpecID(),ConfigInfo.getTerminalID(),content.getDownloadItemId(),status};
    	
    	 String reqContentSoap=PostXML.getReqContent("downloadStsUpdateInfo", elementNames, elementNames_body);
    	 soapContent=PostXML.getReqPost(reqContentSoap,updateReqCode);
    	 
    	 LOG.LOG(LOG.TRACE, LogTag, "url:"+url+"\nthe send message is "+soapContent);

    	 try {
			InputStream istream = HttpUtil.getInputStreamFromHttpPost(updateUrl, soapContent);
			String rspCode=HttpUtil.getRspCode(istream);
			if (rspCode!=null && rspCode.equals("00000000")) {
				LOG.LOG(LOG.TRACE, LogTag, "url:"+url+"\nthe updateDownloadStatus rspCode is "+rspCode);
			}else {
				LOG.LOG(LOG.TRACE, LogTag, "url:"+url+"\nthe updateDownloadStatus rspCode is "+rspCode);
			    ret = -1;
			}
    	} catch (Exception e) {
				e.printStackTrace();
			   ret = -2;
		}
    	
		return ret;
    }
    
    /**
     * Same request as updateDownloadStatus2 but sent through ParseXmlFather. Here a null code maps
     * to -2 rather than -1. Example: a response code "00000000" gives 0, and any other non-null
     * code gives -1.
     */
    public static int updateDownloadStatus(ContentInfo content,String status)
    {
    	int ret = -2;
    	
    	 String soapContent="";
    	 String[] elementNames=new String[]{"terminalSpecID","terminalID","downloadItemID","downloadStatus"};
    	 String[] elementNames_body=new String[]{ConfigInfo.getTerminalSpecID(),ConfigInfo.getTerminalID(),content.getDownloadItemId(),status};
    	
    	 String reqContentSoap=PostXML.getReqContent("downloadStsUpdateInfo", elementNames, elementNames_body);
    	 soapContent=PostXML.getReqPost(reqContentSoap,updateReqCode);
    	 
    	 LOG.LOG(LOG.TRACE, LogTag, "url:"+url+"\nthe send message is "+soapContent);

    	 String rspCode="";
         String fileName="upadtestatus";
    	 // The response is saved under the name "upadtestatus" before parse() extracts its code.
    	 ParseXmlFather upadteStatus=new ParseXmlFather(updateUrl, soapContent, null, fileName, LogTag);
    	
    	 rspCode=upadteStatus.parse();
		 if(rspCode==null)
			 ret = -2;
			 else if (rspCode!=null && rspCode.equals("00000000")) {
				LOG.LOG(LOG.TRACE, LogTag, "url:"+url+"\nthe updateDownloadStatus rspCode is "+rspCode);
				ret=0;
			}else {
				LOG.LOG(LOG.TRACE, LogTag, "url:"+url+"\nthe updateDownloadStatus rspCode is "+rspCode);
			    ret = -1;
			}    	
		return ret;
    }
}
