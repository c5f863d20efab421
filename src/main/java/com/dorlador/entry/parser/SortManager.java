/*
 * Fetches category content from a server and reads it back as Sort objects. sendExportSoap runs on
 * a new thread: it builds the XML request with getNewestSoap, hands it with fileDir and fileName
 * to ParseXmlFather, and on rspCode 00000000 reads Sort entries from that same file with
 * getExportInfos and calls onSuccess, else OnError. Listener calls therefore arrive on that
 * background thread.
 */
package com.dorlador.entry.parser;

import android.util.Xml;

import com.dorlador.entry.Constant;
import com.dorlador.entry.info.ConfigInfo;
import com.dorlador.entry.info.Sort;
import com.dorlador.entry.soap.PostXML;
import com.dorlador.entry.utils.ParseXmlFather;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SortManager {

	private static SortManager manager = null;
	private static final String fileDir = ConfigInfo.getAppFilePath()
			+ "sort/";
	private static final String fileName = "sort.xml";

	private static final String ReqCode = "xhrd08000003";

	private static final String TAG = "SORT";

	private SortManager() {

	}

	public static SortManager getInstance() {

		// Created on first call and reused afterwards.
		if (manager == null) {
			manager = new SortManager();
		}
		return manager;
	}

	public void sendExportSoap(final int mStart, final int mEnd,
			final String type, final String cateId,
			final SortListener listener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				ParseXmlFather parseXmlFather = new ParseXmlFather(
						Constant.server("http://203.0.113.1:8081/web/square/CategoryContentSvr!queryCategoryContent.action"),
						getNewestSoap(mStart, mEnd, type, cateId), fileDir,
						fileName, TAG);
				String rspCode = parseXmlFather.parse();
				if ("00000000".equals(rspCode)) {

				    List<Sort> sorts = getExportInfos();
					listener.onSuccess(sorts);
				} else {
					listener.OnError();
				}
			}

		}).start();
	}

	/**
	 * Builds categoryContentQB holding type and termCateId plus a nested pageInfo with startIndex
	 * and endIndex as strings, e.g. start 0 and end 19 give "0" and "19"; PostXML then wraps it
	 * with request code ReqCode.
	 */
	public String getNewestSoap(int start, int end, String type, String cateId) {
		String firstTag = "categoryContentQB";
		String secondTag = "pageInfo";
		String[] firstElements = new String[] { "type", "termCateId" };
		String[] firstValue = new String[] { type, cateId };
		String pageInfo = PostXML.getReqContent(secondTag, new String[] {
				"startIndex", "endIndex" }, new String[] { start + "",
				end + "" });
		String postContent = PostXML.getReqPost(PostXML.getReqContentComplex(
				firstTag, firstElements, firstValue,
				new String[] { pageInfo }), ReqCode);
		return postContent;
	}

	public List<Sort> getExportInfos() {
		List<Sort> sorts = new ArrayList<Sort>();
		XmlPullParser parser = null;
		Sort sort = null;
		File file = new File(fileDir + fileName);
		// A missing file yields an empty list, not null.
		if (file != null && file.exists()) {
			parser = Xml.newPullParser();
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				parser.setInput(in, "UTF-8");
				int eventType = parser.getEventType();
				// Each termCategory start tag opens a new Sort, its termCateId and name children
				// fill it, and its end tag adds it to the list; a termCateId that is not an
				// integer throws, and the list keeps only entries added before the error.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					String nodeName = parser.getName();
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("termCategory".equals(nodeName)) {
							sort = new Sort();
						} else if ("termCateId".equals(nodeName)) {
							sort.setSortId(Integer.parseInt(parser.nextText()));
						} else if ("name".equals(nodeName)) {
							sort.setSortName(parser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						if ("termCategory".equals(nodeName)) {
							sorts.add(sort);
							sort = null;
						}
						break;

					default:
						break;
					}
					eventType = parser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null)
						in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return sorts;
	}

	public interface SortListener {
		void onSuccess(List<Sort> infos);

		void OnError();
	}

}
