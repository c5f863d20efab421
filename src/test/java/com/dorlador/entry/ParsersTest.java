/*
 * Checks the app's parsing helpers directly: the city-area JSON parser, the category list
 * SortManager reads from the server and from its saved sort.xml, the file names FileDirectory
 * takes from URLs, and ParseXmlFather renewing a refused token. The SortManager and token tests
 * first register the device with the StandInServer through TestSupport.registered, because they
 * make real requests. The parser and file-name tests need no server.
 */
package com.dorlador.entry;

import static org.junit.Assert.*;

import com.dorlador.entry.info.ConfigInfo;
import com.dorlador.entry.info.Sort;
import com.dorlador.entry.parser.CityInfoParser;
import com.dorlador.entry.parser.SortManager;
import com.dorlador.entry.request.AddressInfo;
import com.dorlador.entry.utils.FileDirectory;
import com.dorlador.entry.utils.ParseXmlFather;
import com.dorlador.entry.utils.RecommendAdInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	@Test
	@SuppressWarnings("unchecked")
	public void cityInfoParserGivesAreasOnSuccessAndTheDescriptionOtherwise() throws Exception {
		// A reply whose code is all zeros yields rspCode plus a localAreas list of AddressInfo.
		// The failure reply below yields only the header fields, and null input gives a null map
		// rather than an exception.
		Map<String, Object> ok = new CityInfoParser().parseJSON("{\"rspHeader\":{\"rspCode\":\"00000000\",\"rspDesc\":\"ok\"},"
				+ "\"data\":{\"localAreas\":[{\"localAreaId\":291,\"localAreaName\":\"广州市\",\"localAreaLevel\":2}]}}");
		assertEquals("00000000", ok.get("rspCode"));
		AddressInfo area = ((ArrayList<AddressInfo>) ok.get("localAreas")).get(0);
		assertEquals(291, area.getLocalAreaId().intValue());
		assertEquals(2, area.getLocalAreaLevel().intValue());

		Map<String, Object> failed = new CityInfoParser().parseJSON("{\"rspHeader\":{\"rspCode\":\"10100003\",\"rspDesc\":\"token invalid\"}}");
		assertEquals("token invalid", failed.get("rspDesc"));
		assertFalse(failed.containsKey("localAreas"));
		assertNull(new CityInfoParser().parseJSON(null));
	}

	@Test
	public void sortManagerReadsCategoriesAndKeepsThoseBeforeABadId() throws Exception {
		TestSupport.registered();
		final List<Sort> got = new ArrayList<Sort>();
		// The listener is called from a worker thread, so the test polls with waitFor. Three
		// categories are expected from the server's reply, the first with id 12.
		SortManager.getInstance().sendExportSoap(1, 100, "FL", "265", new SortManager.SortListener() {
			public void onSuccess(List<Sort> infos) {
				got.addAll(infos);
			}

			public void OnError() {
			}
		});
		TestSupport.waitFor(() -> !got.isEmpty());
		assertEquals(12, got.get(0).getSortId());
		assertEquals("数学", got.get(0).getSortName());
		assertEquals(3, got.size());

		// Overwriting the file under the manager's private fileDir makes getExportInfos read it
		// again. The second entry's id x is not a number, so reading stops there and only the
		// first entry, id 7, is kept.
		File file = new File(TestSupport.field(SortManager.getInstance(), "fileDir") + "sort.xml");
		FileWriter w = new FileWriter(file);
		w.write("<r><termCategory><termCateId>7</termCateId><name>A</name></termCategory>"
				+ "<termCategory><termCateId>x</termCateId><name>B</name></termCategory></r>");
		w.close();
		List<Sort> kept = SortManager.getInstance().getExportInfos();
		assertEquals(1, kept.size());
		assertEquals(7, kept.get(0).getSortId());
	}

	@Test
	public void fileNamesComeFromThePathOrTheLastParameter() {
		// A path ending in a name gives that name. A last sign parameter gives its value with
		// .pep2 appended, and a name parameter gives its value. An empty last segment, a dot-dot
		// value, a parameter without =, or an empty URL all give null.
		assertEquals("a.png", FileDirectory.getFileNameByURL("http://h/p/a.png"));
		assertEquals("k.pep2", FileDirectory.getFileNameByURL("http://h/x?a=1&sign=k"));
		assertEquals("v", FileDirectory.getFileNameByURL("http://h/x?name=v"));
		assertNull(FileDirectory.getFileNameByURL("http://h/p/"));
		assertNull(FileDirectory.getFileNameByURL("http://h/x?f=.."));
		assertNull(FileDirectory.getFileNameByURL("http://h/x?a=1&b"));
		assertNull(FileDirectory.getFileNameByURL(""));
	}

	@Test
	public void aRefusedTokenIsRenewedAndTheRequestSentOnceMore() throws Exception {
		TestSupport.registered();
		// The server never issued this token, so the first request is refused. parse must then
		// fetch a new token, send the request again and report success, leaving the reply in its
		// temp file.
		ConfigInfo.setTokenId("not-issued");
		ParseXmlFather father = new ParseXmlFather(RecommendAdInfoUtil.getHttpUrl(),
				RecommendAdInfoUtil.getSoapContent("A"), null, "ads.xml", "test");
		assertEquals("00000000", father.parse());
		assertNotEquals("", ConfigInfo.getTokenId());
		assertTrue(new File(father.getTmpFilePath()).exists());
	}
}
