/*
 * Checks NetUtil. genRequestSoap builds a JSON request with reqCode under reqHeader and the
 * parameter map under data, and post sends a request and hands the reply to the RequestVo's
 * jsonParser.
 */
package com.dorlador.entry;

import static org.junit.Assert.*;

import com.dorlador.entry.info.Brand;
import com.dorlador.entry.info.ConfigInfo;
import com.dorlador.entry.parser.BrandParser;
import com.dorlador.entry.request.RequestVo;
import com.dorlador.entry.utils.NetUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {

	@Test
	public void requestCarriesTheMapUnderDataAndNoDataWithoutOne() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("localAreaPid", 1);
		JSONObject withMap = new JSONObject(NetUtil.genRequestSoap("INTER00023", params));
		assertEquals(1, withMap.getJSONObject("data").getInt("localAreaPid"));
		assertEquals("INTER00023", withMap.getJSONObject("reqHeader").getString("reqCode"));
		// A null map leaves the data key out entirely; no empty object is sent.
		assertFalse(new JSONObject(NetUtil.genRequestSoap("INTER00024", null)).has("data"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void postHandsTheReplyToTheParserAndGivesNullWhenRefused() throws Exception {
		TestSupport.registered();
		RequestVo vo = new RequestVo();
		vo.jsonParser = new BrandParser();
		vo.requestSoap = NetUtil.genRequestSoap("INTER00025", null);
		// The BrandParser result comes back from post as a plain Object, hence the unchecked cast.
		List<Brand> brands = (List<Brand>) NetUtil.post(vo);
		assertEquals("B1", brands.get(0).getBrandId());

		// With a token the server never issued, the rebuilt request is refused and post returns
		// null; no parser result comes back.
		ConfigInfo.setTokenId("not-issued");
		vo.requestSoap = NetUtil.genRequestSoap("INTER00025", null);
		assertNull(NetUtil.post(vo));
	}
}
