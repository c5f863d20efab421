/*
 * Runs a background Android service that downloads content files over HTTP into local storage and
 * resumes each one from a saved byte offset. Start intents carry an integer "tag" that pauses,
 * resumes, queues or stops downloads. Each download runs on its own DownloadThread, which
 * ThreadPool tracks by a thread name equal to the product guid. Threads write status, progress and
 * breakpoint to the database through DBHelper and broadcast the ContentInfo to the app's
 * DownloadReceiver action. After a success, a pause or most failures a thread posts to mHandler,
 * which restarts every waiting and in-progress record if mobile or Wi-Fi is connected; the
 * connectivity receiver does the same when the network returns.
 */
package com.dorlador.entry.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.widget.Toast;

import com.dorlador.entry.Db.DBHelper;
import com.dorlador.entry.R;
import com.dorlador.entry.info.ConfigInfo;
import com.dorlador.entry.info.ContentInfo;
import com.dorlador.entry.log.LOG;
import com.dorlador.entry.utils.DownloadListInfoUtils;
import com.dorlador.entry.utils.FileDirectory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

public class DownloadService2 extends Service{
	private static final String LogTag = "DownloadService2";
	public static final String ServiceName = ConfigInfo.DOWANLOAD_SERVICE_NAME;
	/**
	 * Bytes read between progress broadcasts (200 × 1024 = 204800); it is also the least free
	 * external storage a thread needs before it starts.
	 */
	public static final int downloadStep = 200 * 1024;
	//用来接收网络状态的变化    
	private ConnectionChangeReceiver connReceiver;
	/**
	 * Goes from 0 to 1 on the first connectivity broadcast and stays there, so only that first
	 * broadcast is skipped.
	 */
	private int isConnect = 0;
	/**
	 * Set to 1 each time startDownloadTask runs.
	 */
	private int isStart = 0;
	private DBHelper mDB;
	/**
	 * Snapshots of the database rows with status DOWN_ING and DOWN_WAIT, replaced on each
	 * startDownloadTask call; downError also replaces the waiting list from a download thread.
	 */
	private ArrayList<ContentInfo> cInfos = new ArrayList<ContentInfo>();
	private ArrayList<ContentInfo> wait_cInfos = new ArrayList<ContentInfo>();
	private ArrayList<ContentInfo> fail_cInfos = new ArrayList<ContentInfo>();
	private ThreadPool threadPool;
	// 下载线程结束后通过此Handler继续启动其余任务
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LOG.LOG(LOG.TRACE, LogTag, "handleMessage, msg.what : " + msg.what);
			if (!canStart()) {
				LOG.LOG(LOG.TRACE, LogTag, "不能启动下载服务");
			} else {
				startDownloadTask();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		threadPool = new ThreadPool();
		mDB = DBHelper.getInstance(DownloadService2.this);
		registerReceiver();
	}
	
	
	@Override
	public void onStart(Intent intent, int startId){
		super.onStart(intent, startId);
		LOG.LOG(LOG.TRACE, LogTag, "DownloadService----->onStart");
		
		if (intent == null) {
			LOG.LOG(LOG.TRACE, LogTag, "Intent is null");
		} else {
			int tag = intent.getIntExtra("tag", 0);
			ContentInfo cInfo;
			Thread thread;
			switch (tag) {
				case 1: {
					// 正在下载,#download--->pause
					cInfo = (ContentInfo) intent.getSerializableExtra("cInfo");
					LOG.LOG(LOG.TRACE, LogTag, cInfo.getProductGuid() + "  downloading ---> pause");
					// The thread is only flagged and stays in the pool until its read returns and
					// it saves the pause itself; with no thread for this guid, killThread just
					// logs and returns false, and the record is still marked paused.
					DownloadThread dThread = threadPool.getThread(cInfo);
					threadPool.killThread(dThread);
					cInfo.setStatus(ContentInfo.DOWN_PAUSE);
					mDB.updateContentRecord(cInfo.getProductGuid(), "Status", cInfo.getStatus());
					sendBroadCastToDownload(cInfo);
				}
				break;
				
				case 3:
					// 启动所有等待中和正在下载的任务
					if (!canStart()) {
						LOG.LOG(LOG.TRACE, LogTag, "不能启动下载服务");
						return;
					}
					startDownloadTask();
					break;
				
				case 2:
					// 暂停下载,#pause--->downloading
					cInfo = (ContentInfo) intent.getSerializableExtra("cInfo");
					LOG.LOG(LOG.TRACE, LogTag, cInfo.getProductGuid() + "  // pause--->downloading.");
					if (!canStart()) {
						LOG.LOG(LOG.TRACE, LogTag, "不能启动下载服务");
						// With no network the task is queued as DOWN_WAIT, so a later connectivity
						// change or restart picks it up.
						cInfo.setStatus(ContentInfo.DOWN_WAIT);
						mDB.updateContentRecord(cInfo.getProductGuid(), "Status", cInfo.getStatus());
						sendBroadCastToDownload(cInfo);
					} else {
						// When four threads are tracked, the oldest is stopped to free a slot for
						// the resumed task. A paused thread still running is told to go on instead.
						threadPool.downPauseThread();
						DownloadThread running = threadPool.getThread(cInfo);
						if (running != null)
							running.setIsStop(false);
						// creatNewThread returns null while a live thread with this guid is still
						// listed, such as a paused one just told to go on; the record is then
						// marked waiting.
						thread = threadPool.creatNewThread(cInfo);
						if (thread != null) {
							thread.start();
							LOG.LOG(LOG.TRACE, LogTag, cInfo.getProductGuid() + " thread start download");
						} else {
							LOG.LOG(LOG.TRACE, LogTag, cInfo.getProductGuid() + " thread not start download");
							cInfo.setStatus(ContentInfo.DOWN_WAIT);
							mDB.updateContentRecord(cInfo.getProductGuid(), "Status", cInfo.getStatus());
							sendBroadCastToDownload(cInfo);
						}
					}
					break;
				
				case 5:
					// 等待下载,#wait--->downloading
					cInfo = (ContentInfo) intent.getSerializableExtra("ContentInfo");
					if (!canStart()) {
						LOG.LOG(LOG.TRACE, LogTag, "不能启动下载服务");
						cInfo.setStatus(ContentInfo.DOWN_WAIT);
						mDB.updateContentRecord(cInfo.getProductGuid(), "Status", cInfo.getStatus());
						sendBroadCastToDownload(cInfo);
					} else {
						// Null comes back when a live thread already owns this guid or the guid is
						// null or empty.
						DownloadThread thread2 = threadPool.creatNewThread(cInfo);
						if (thread2 != null) {
							thread2.start();
						} else {
							cInfo.setStatus(ContentInfo.DOWN_WAIT);
							mDB.updateContentRecord(cInfo.getProductGuid(), "Status", cInfo.getStatus());
							sendBroadCastToDownload(cInfo);
						}
					}
					break;
				
				// Threads only get their stop flag and stay in the list until they end, so none
				// is started again meanwhile; each saves its pause when its next read returns.
				case 6:
					threadPool.killAllThread();
					break;
			
			}
		}
	}
	
	/**
	 * Reloads the DOWN_ING rows and then the DOWN_WAIT rows, starting a thread for each one that
	 * has no live thread yet. For example, with two in-progress rows, one of them already running,
	 * and one waiting row, two new threads start.
	 */
	public void startDownloadTask() {
		isStart = 1;
		LOG.LOG(LOG.TRACE, LogTag, "start download task  ing...");
		wait_cInfos = mDB.getContentRecordByStatus(ContentInfo.DOWN_WAIT);
		cInfos = mDB.getContentRecordByStatus(ContentInfo.DOWN_ING);
		for (ContentInfo inf : cInfos) {
			DownloadThread thread1 = threadPool.creatNewThread(inf);
			if (thread1 != null) {
				thread1.start();
			}
		}
		for (ContentInfo inf : wait_cInfos) {
			DownloadThread thread2 = threadPool.creatNewThread(inf);
			if (thread2 != null) {
				thread2.start();
			}
		}
	}
	
	/**
	 * True when mobile or Wi-Fi reports connected; a null NetworkInfo, where the device has no
	 * such network, counts as disconnected.
	 */
	private boolean canStart() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if ((mobileNetInfo != null && mobileNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("DownloadService2------>onDestroy");
		// Threads are only flagged, so they may still run briefly afterwards to save their pause
		// state.
		threadPool.killAllThread();
		unregisterReceiver();
	}
	
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		connReceiver = new ConnectionChangeReceiver();
		registerReceiver(connReceiver, filter);
	}
	
	private void unregisterReceiver() {
		// The guard matters because unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		if (connReceiver != null)
			unregisterReceiver(connReceiver);
	}
	
	/**
	 * Runs on the main thread. After the first broadcast, any change that leaves mobile or Wi-Fi
	 * connected restarts waiting and in-progress rows, while losing the network only logs and
	 * leaves running threads as they are.
	 */
	public class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 去除第一次连接时的提示
			if (isConnect == 0) {
				System.out.println("the first time connect.");
				isConnect++;
			} else {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobileNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (!(mobileNetInfo != null && mobileNetInfo.isConnected()) && !(wifiNetInfo != null && wifiNetInfo.isConnected())) {
					System.out.println("can not connect the network.");
				} else {
					startDownloadTask();
				}
			}
			
		}
	}
	
	/**
	 * 线程池，主要用于管理正在下载的线程
	 */
	class ThreadPool {
		/**
		 * Threads are found by name, which creatNewThread sets to the guid; ended threads stay
		 * listed until creatNewThread prunes them or they remove themselves. Only creatNewThread,
		 * deleteThread and killAllThread are synchronized.
		 */
		private ArrayList<DownloadThread> threadList = new ArrayList<DownloadThread>();
		
		public int getThreadCount() {
			LOG.LOG(LOG.TRACE, LogTag, "the threadList size----->" + threadList.size());
			return threadList.size();
		}
		
		/**
		 * Acts only at exactly four listed threads, dead ones included: it flags the oldest (index
		 * 0) and drops it from the list at once, so that thread's own later deleteThread call
		 * returns false.
		 */
		public void downPauseThread() {
			if (getThreadCount() == 4) {
				if (threadList.size() > 0) {
					DownloadThread thread = threadList.get(0);
					killThread(thread);
					threadList.remove(0);
				}
			}
		}
		
		
		public ThreadPool() {
			
		}
		
		/**
		 * 组件创建一个新线程
		 */
		public synchronized DownloadThread creatNewThread(ContentInfo cInfos) {
			DownloadThread thread = null;
			if (cInfos.getProductGuid()!=null && !cInfos.getProductGuid().equals("")){
				try {
					ArrayList<DownloadThread> tmpList = new ArrayList<DownloadThread>();
					// 去除已结束的线程
					for (DownloadThread listThread : threadList) {
						if (listThread.isAlive() == false) {
							tmpList.add(listThread);
						} else {
							LOG.LOG(LOG.TRACE, LogTag, "the threads are "+ listThread.getName());
						}
					}
					// Dead threads are collected first and removed afterwards, because removing
					// inside the for-each would throw ConcurrentModificationException.
					threadList.removeAll(tmpList);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				DownloadThread selfThread = getThread(cInfos);
				if (selfThread != null) {
					LOG.LOG(LOG.TRACE, LogTag, "The thread "+ cInfos.getProductGuid() + " has start");
					return null;
				}
				
				thread = new DownloadThread(cInfos);
				thread.setName(cInfos.getProductGuid());
				try {
					threadList.add(thread);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
			return thread;
		}
		
		/**
		 * 通过ProductGuid获取对应的下载线程
		 */
		private DownloadThread getThread(ContentInfo cInfo) {
			if (cInfo.getProductGuid() != null && !cInfo.getProductGuid().equals(""))
			{
				
				if (cInfo != null) {
					for (DownloadThread thread : threadList) {
						if (thread.getName().equals(cInfo.getProductGuid())) {
							return thread;
						}
					}
					LOG.LOG(LOG.TRACE, LogTag, "No thread named " + cInfo.getProductGuid());
					
				} else {
					LOG.LOG(LOG.TRACE, LogTag, "Create new thread fail because of cInfo == null");
				}
			}	
			return null;
		}
		
		/**
		 * 删除一条线程记录
		 */
		public synchronized boolean deleteThread(DownloadThread thread) {
			boolean isOk = false;
			if (thread == null) {
				LOG.LOG(LOG.TRACE, LogTag, "Delete thread fail ,thread is null");
			} else {
				try {
					isOk = threadList.remove(thread);
					thread.interrupt();
					LOG.LOG(LOG.TRACE, LogTag, "delete thread " + thread.getName() + "isok?" + isOk);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return isOk;
		}
		
		/**
		 * Sets the stop flag only; after its current read returns, the thread saves its breakpoint
		 * as DOWN_PAUSE and removes itself. Returns false only for a null thread.
		 */
		public boolean killThread(DownloadThread thread) {
			boolean isOk = true;
			if (thread == null) {
				LOG.LOG(LOG.TRACE, LogTag, "Kill  thread fail because of thread is null ");
				return false;
			}
			thread.setIsStop(true);
			return isOk;
		}
		
		/**
		 * 停止所有线程; as in killThread, removal from the list is left to each thread.
		 */
		public synchronized void killAllThread() {
			if (!threadList.isEmpty()) {
				for (DownloadThread threadTmp : threadList) {
					threadTmp.setIsStop(true);
				}
			}
		}
	}
	
	/**
	 * 下载线程类
	 */
	class DownloadThread extends Thread {
		
		
		public Handler mMainHandler;
		public Handler mChildHandler;
		
		private final Random random = new Random(System.currentTimeMillis());
		private ContentInfo cInfo = null;
		private String productGuid;
		private long breakpoint; // 断点处
		private long downlength; // 本次下载的文件长度
		/**
		 * Bytes since the last progress broadcast; reset to 0 each time it reaches downloadStep.
		 */
		private long readlength;
		private int progress; // 下载进度
		private long contentSize;// 文件大小


		/**
		 * Volatile because ThreadPool sets it from the main thread while run() reads it in the
		 * loop condition.
		 */
		volatile boolean isStop = false; // 标记线程是否中途停止
		boolean isKillThread = false;
		
		public DownloadThread(ContentInfo cInfo) {
			this.cInfo = cInfo;
			this.productGuid = cInfo.getProductGuid();
			LOG.LOG(LOG.TRACE, LogTag, "==========productguid:" + cInfo.getProductGuid());
		}

		public void setIsStop(boolean isStop) {
			this.isStop = isStop;
		}

		@Override
		public void run() {
			if(cInfo == null || cInfo.getContentSource() == null) {
				LOG.LOG(LOG.TRACE, LogTag, "the contentSource is null or 6");
				return ;
			}
			System.out.println("downloadStep downloadStep downloadStep");
			// With less than downloadStep bytes free, or storage unmounted (readSDCard gives 0),
			// the thread only rebroadcasts the unchanged record and ends; the next creatNewThread
			// prunes it.
			if(downloadStep > readSDCard()){
				sendBroadCastToDownload(cInfo);
			}else{
				
				mDB.updateContentRecord(productGuid, "Status", ContentInfo.DOWN_ING);
				
				String ThumbUrl = cInfo.getThumbUrl();
				String thumbPath = FileDirectory.getThumbPath();
				String thumbfileName = FileDirectory.getFileNameByURL(ThumbUrl);
				LOG.LOG(LOG.TRACE, LogTag, thumbPath + thumbfileName);
				LOG.LOG(LOG.TRACE, LogTag, ThumbUrl);
				
				String strUrl = cInfo.getCoUrl();
				LOG.LOG(LOG.TRACE, LogTag, productGuid+ " download url is----->" + strUrl);
				/*
				 * downloadPath构造本地可读取URI目录
				 */
				LOG.LOG(LOG.TRACE, LogTag, productGuid + " the content " + productGuid+ " is downloading");
				breakpoint = cInfo.getBreakPoint();
				LOG.LOG(LOG.TRACE, LogTag, productGuid + " breakpoint----->" + breakpoint);
				// Only URLs starting with "http:" are fetched; anything else, "https:" included,
				// is recorded as DOWN_ERROR_RES.
				if (strUrl != null && strUrl.startsWith("http:")) {
					String downloadPath = FileDirectory.getCOPath()+ FileDirectory.getFileNameByURL(strUrl);
					FileDirectory.creatFileByFilename(
							FileDirectory.getFileNameByURL(strUrl), FileDirectory.getCOPath());
					LOG.LOG(LOG.TRACE, LogTag, "downloadPath ------>" + downloadPath);
					HttpURLConnection urlcon = null;
					InputStream input = null;
					RandomAccessFile out = null;
					try {
						// 向服务器发起DownLoad链接要求.
						URL url = new URL(strUrl);
						urlcon = (HttpURLConnection) url.openConnection();
						urlcon.setConnectTimeout(30 * 1000);
						urlcon.setReadTimeout(30 * 1000);
						contentSize = cInfo.getContentSize();
						LOG.LOG(LOG.TRACE, LogTag, productGuid+ " contentSize----->" + contentSize);
						// With no stored size the header supplies it (-1 if absent), and a local
						// file already of that exact size counts as complete; no Range header is
						// sent on this path.
						if (contentSize <= 0) {
							contentSize = urlcon.getContentLength();
							long lSize = FileDirectory.getFileSize(downloadPath);
							LOG.LOG(LOG.TRACE, LogTag, productGuid+ " lSize----->" + lSize);
							if (lSize>0 && lSize == contentSize) {
								downSuccess();
								return;
							}
							// Any status other than 200 ends the run: 404 gives DOWN_ERROR_RES,
							// anything else DOWN_FAIL.
							int rspCode = urlcon.getResponseCode();
							if (rspCode != 200) {
								LOG.LOG(LOG.TRACE, LogTag, productGuid+ "rspCode is " + rspCode);
								if (404 == rspCode) {
									downError(ContentInfo.DOWN_ERROR_RES, productGuid+ " co url rspCode is not 200", null);
								} else {
									downError(ContentInfo.DOWN_FAIL, "rspCode is  "+ rspCode, null);
								}
								return;
							}
							LOG.LOG(LOG.TRACE, LogTag, productGuid + " contentSize----->"+ contentSize);
							cInfo.setContentSize(contentSize);
							mDB.updateContentRecord(productGuid, "ContentSize",
									cInfo.getContentSize());
						} else {
							// A breakpoint equal to the known size means every byte is saved;
							// otherwise the range starts at the breakpoint, e.g. breakpoint 204800
							// and size 1000000 give "bytes=204800-1000000".
							if (contentSize == breakpoint) {
								downSuccess();
								return;
							} else {
								urlcon.setRequestProperty("Range","bytes=" + breakpoint + "-" + contentSize);
							}
						}
						// Also guards the progress division below, which divides by contentSize.
						if (contentSize <= 0) {
							downError(ContentInfo.DOWN_FAIL, "contentsize error : "+ contentSize, null);
							return;
						}
						LOG.LOG(LOG.TRACE, LogTag, "1");
						// HttpURLConnection throws FileNotFoundException here for a 404 or 410
						// reply, caught below.
						input = urlcon.getInputStream();
						// 更新下载状态
						cInfo.setStatus(ContentInfo.DOWN_ING);
						mDB.updateContentRecord(productGuid, "Status",ContentInfo.DOWN_ING);
						byte[] buffer = new byte[4096];
						int offset = 0;
						// "rwd" mode writes file content synchronously, and seeking to the
						// breakpoint makes resumed bytes land right after the part already saved.
						// A server that ignores the range sends the whole file, which starts at 0.
						out = new RandomAccessFile(new File(downloadPath), "rwd");
						// This also covers a missing stored size, since no Range was sent and the
						// reply is 200.
						if (breakpoint > 0 && urlcon.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
							breakpoint = 0;
						out.seek(breakpoint);
						LOG.LOG(LOG.TRACE, LogTag, "1");
						// The whole file size, not the remaining bytes, is checked against free
						// space; the toast goes through mHandler so it shows on the main thread.
						if(contentSize > readSDCard() ){
							mHandler.post(new Runnable() {
								public void run() {
									Toast.makeText(DownloadService2.this, "SDCard 剩余可用空间不足，无法下载！", Toast.LENGTH_SHORT) .show();
								}
							});
							LOG.LOG(LOG.TRACE, LogTag, "SDCard 剩余可用空间不足，无法下载！");
							downError(ContentInfo.DOWN_FAIL, "SDCard 剩余可用空间不足，无法下载！", null);
							return;
						}
						while ((offset = input.read(buffer, 0, 4096)) != -1&& !isStop) {
							out.write(buffer, 0, offset);
							downlength += offset;
							readlength += offset;
							// Percentage of the whole file: breakpoint 204800, downlength 95200
							// and contentSize 1000000 give 100*300000/1000000 = 30, computed in
							// long.
							progress = (int) (100 * (breakpoint + downlength) / contentSize);
							// Only the in-memory record is updated and broadcast here, so
							// downError later stores the breakpoint of the last broadcast, at most
							// about downloadStep bytes behind the file.
							if (readlength >= downloadStep) {
								readlength = 0;
								cInfo.setBreakPoint(breakpoint + downlength);
								cInfo.setProgress(progress);
								sendBroadCastToDownload(cInfo);
								LOG.LOG(LOG.TRACE, LogTag, productGuid+ " sendbroadcast");
								LOG.LOG(LOG.TRACE, LogTag, productGuid+ " has download ----->"+ (downlength + breakpoint));
							}
						}
						LOG.LOG(LOG.TRACE, LogTag, productGuid+ " has download ----->chulaisuccess");
						input.close();
						out.close();
					} catch (MalformedURLException e) {
						downError(ContentInfo.DOWN_ERROR_RES,"co url Malformed :" + getName(), e);
						return;
					} catch (ClassCastException e) {
						downError(ContentInfo.DOWN_ERROR_RES,"url ClassCastException : " + getName(), e);
						return;
					} catch (SocketTimeoutException e) {
						downError(ContentInfo.DOWN_FAIL,"SocketTimeoutException : " + getName(), e);
						return;
					} catch (FileNotFoundException e) {
						// Fetches the size again on a fresh connection and stores it if positive
						// and different; a local file of that size then counts as a success.
						long lSize = FileDirectory.getFileSize(downloadPath);
						long sizeTmp = getContentLength(strUrl);
						if(sizeTmp > 0 && sizeTmp != contentSize){
							LOG.LOG(LOG.TRACE, LogTag, productGuid + " http头部与文件实际大小不一致");
							contentSize = sizeTmp;
							cInfo.setContentSize(contentSize);
							mDB.updateContentRecord(productGuid, "ContentSize",
									cInfo.getContentSize());
						}
						if (contentSize == lSize) {
							cInfo.setBreakPoint(contentSize);
							mDB.updateContentRecord(productGuid, "BreakPoint",contentSize);
							downSuccess();
							return;
						} else {
							downError(ContentInfo.DOWN_FAIL,"download error : " + getName(), e);
							return;
						}
					} catch (Exception e) {
						downError(ContentInfo.DOWN_FAIL, "download error : "+ getName(), e);
						return;
					} finally {
						// Runs after a catch block's downError has returned, and after a normal
						// loop end.
						try {
							if (input != null)
								input.close();
							if (out != null)
								out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (urlcon != null)
							urlcon.disconnect();
					}
					// When the loop ends without a stop, the stream has ended, and success needs
					// the file to be exactly contentSize bytes; a reply that ended early leaves a
					// shorter file and gives DOWN_FAIL.
					long lSize = FileDirectory.getFileSize(downloadPath);
					if (!isStop) {
						LOG.LOG(LOG.TRACE, LogTag, "目前获得的文件长度为 " + lSize+ "  下载时获取的文件长度为" + contentSize);
						if (contentSize == lSize) {
							cInfo.setBreakPoint(contentSize);
							mDB.updateContentRecord(productGuid, "BreakPoint", contentSize);
							downSuccess();
						} else {
							downError(ContentInfo.DOWN_FAIL,"download error : 下载完成的文件大小与contentsize不一致",null);
						}
					} else {
						// The pause is saved before posting to mHandler; this row is then
						// DOWN_PAUSE, so the restart does not pick it up again.
						cInfo.setBreakPoint(breakpoint + downlength);
						cInfo.setProgress(progress);
						cInfo.setStatus(ContentInfo.DOWN_PAUSE);
						mDB.updateContentRecord(productGuid, "BreakPoint",
								cInfo.getBreakPoint());
						mDB.updateContentRecord(productGuid, "Progress", progress);
						mDB.updateContentRecord(productGuid, "Status", ContentInfo.DOWN_PAUSE);
						threadPool.deleteThread(DownloadThread.this);
						sendBroadCastToDownload(cInfo);
						sendMsg(2);
					}
				} else {
					downError(ContentInfo.DOWN_ERROR_RES,"the url is not start with http .", null);
					return;
				}
			
			}
		}
		
		/**
		 * Writes the status with the last in-memory progress and breakpoint, broadcasts and leaves
		 * the pool. A DOWN_FAIL with no waiting rows stops there; otherwise it posts to mHandler
		 * and reports "2" through DownloadListInfoUtils.
		 */
		private void downError(int downStatus, String errorMessage, Exception e) {
			cInfo.setStatus(downStatus);
			mDB.updateContentRecord(productGuid, "Status",downStatus);
			mDB.updateContentRecord(productGuid, "Progress",cInfo.getProgress());
			mDB.updateContentRecord(productGuid, "BreakPoint",cInfo.getBreakPoint());
			sendBroadCastToDownload(cInfo);
			LOG.LOG(LOG.TRACE, LogTag, errorMessage);
			if (e != null) {
				e.printStackTrace();
			}
			threadPool.deleteThread(DownloadThread.this);
			//	是否还有等待下载的文件
			if (cInfo.getStatus() == ContentInfo.DOWN_FAIL) {
				wait_cInfos = mDB.getContentRecordByStatus(ContentInfo.DOWN_WAIT);
				if (wait_cInfos == null || wait_cInfos.isEmpty())
					return;
			}
			sendMsg(2);

			DownloadListInfoUtils.updateDownloadStatus(cInfo, "2");
		}
		
		/**
		 * Marks the row DOWN_DONE at 100 with the current time, posts a notification and reports
		 * "1" through DownloadListInfoUtils; the fixed id 9999 makes each new notice replace the
		 * last one.
		 */
		private void downSuccess(){
			
			LOG.LOG(LOG.TRACE, LogTag, productGuid + " download success");
			
			cInfo.setStatus(ContentInfo.DOWN_DONE);
			cInfo.setProgress(100);
			mDB.updateContentRecord(productGuid, "Progress", 100);
			mDB.updateContentRecord(productGuid, "Status",ContentInfo.DOWN_DONE);
			mDB.updateContentRecord(productGuid, "DownloadTime", System.currentTimeMillis());
			sendBroadCastToDownload(cInfo);
			int nId = 9999;
			// A notification failure is only printed, so pool removal and the restart message
			// still happen.
			try {
				NotificationManager nManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
				Notification n = new Notification();
				n.icon = R.drawable.icon;// 通知图示
				n.defaults = Notification.DEFAULT_ALL;
				n.flags = Notification.FLAG_AUTO_CANCEL;
				n.when = System.currentTimeMillis();// 通知时间
				String message = "您的" + cInfo.getContentName() + "已下载完成，您可以阅读了";
				n.tickerText = message;
				nManager.notify(nId, n);
			} catch (Exception e) {
				e.printStackTrace();
			}
			threadPool.deleteThread(DownloadThread.this);
			sendMsg(2);

			DownloadListInfoUtils.updateDownloadStatus(cInfo, "1");
		}

		private void sendMsg(int flag) {
			// The message reaches mHandler on the main thread, which restarts tasks if a network
			// is connected.
			Message mChiledMessage = mHandler.obtainMessage();
			mChiledMessage.what = 2;
			mHandler.sendMessage(mChiledMessage);
		}
		
		/**
		 * Free bytes are available blocks times block size, e.g. 1000 blocks of 4096 bytes give
		 * 4096000; 0 when storage is not mounted, which fails both space checks.
		 */
		private Long readSDCard(){
			String state = Environment.getExternalStorageState();
	        if(Environment.MEDIA_MOUNTED.equals(state)){
	            File sdcardDir = Environment.getExternalStorageDirectory();
	            StatFs sf = new StatFs(sdcardDir.getPath());
	            long blockSize = sf.getBlockSize();
	            long blockCount = sf.getBlockCount();
	            long availCount = sf.getAvailableBlocks();
	            return availCount*blockSize;
	        }else{
	        	return (long)0;
	        }
		}
	}
	
	/**
	 * 发送广播消息到Download
	 */
	private void sendBroadCastToDownload(ContentInfo cInfo) {
		Intent intent = new Intent(getPackageName() + ".DownloadReceiver");
		intent.putExtra("ContentInfo", cInfo);
		sendBroadcast(intent);// 发送广播
	}

	/**
	 * 获得URL文件大小
	 */
	private long  getContentLength(String strUrl){
		long contentSize = -1;
		try{
			URL url = new URL(strUrl);
			HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
			urlcon.setConnectTimeout(30 * 1000);
			urlcon.setReadTimeout(30 * 1000);
			contentSize = urlcon.getContentLength();
			urlcon.disconnect();
		}catch(Exception e){
			e.printStackTrace();
		}
		LOG.LOG(LOG.TRACE, LogTag, "重新获取文件大小，为 "+contentSize);
		return contentSize;
	}
}
