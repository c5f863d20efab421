/*
 * Robolectric tests for ChooseCityMainActivity. One test checks that tapping a hot city saves the
 * choice and opens RecommendActivity. The others check how the province, city and area pickers,
 * each a PopupWindow of rows, fill the result that submit hands back. screen() prepares the server
 * through TestSupport.registered() and waits for the hot-city row. pick() drives one popup by
 * reading the activity's private popupWindow field.
 */
package com.dorlador.entry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlador.entry.info.ConfigInfo;
import com.dorlador.entry.view.activity.ChooseCityMainActivity;
import com.dorlador.entry.view.activity.RecommendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the city choice. */
@RunWith(RobolectricTestRunner.class)
public class CityTest {

	private ChooseCityMainActivity screen() throws Exception {
		TestSupport.registered();
		final ChooseCityMainActivity screen = TestSupport.launch(ChooseCityMainActivity.class, new Intent());
		// Hot cities arrive asynchronously, so every test starts only once the row has children.
		TestSupport.waitFor(() -> ((LinearLayout) screen.findViewById(R.id.hot_city_ll)).getChildCount() > 0);
		return screen;
	}

	/** Taps the label, waits for its popup and picks the named row. */
	private void pick(final ChooseCityMainActivity screen, int label, String name) throws Exception {
		// The old popup is kept for comparison: the test expects each tap to put a new PopupWindow
		// into the field, and it waits for that change.
		final PopupWindow before = TestSupport.field(screen, "popupWindow");
		assertTrue(screen.findViewById(label).isClickable());
		screen.findViewById(label).performClick();
		TestSupport.waitFor(() -> TestSupport.field(screen, "popupWindow") != before);
		PopupWindow pop = TestSupport.field(screen, "popupWindow");
		ListView list = (ListView) pop.getContentView().findViewById(R.id.choose_city_table_lv);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built fresh from the adapter and matched by their text. performItemClick
			// gets the index as both position and id.
			TextView row = (TextView) list.getAdapter().getView(i, null, list);
			if (row.getText().toString().equals(name)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		// Reached only when no row's text equals name.
		fail(name + " not offered");
	}

	@Test
	public void aHotCityIsSavedAndOpensTheAdsScreen() throws Exception {
		ChooseCityMainActivity screen = screen();
		LinearLayout hot = (LinearLayout) screen.findViewById(R.id.hot_city_ll);
		assertEquals(3, hot.getChildCount());
		assertEquals("深圳市", ((TextView) hot.getChildAt(1)).getText().toString());
		hot.getChildAt(1).performClick();
		assertEquals(RecommendActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("深圳市", ConfigInfo.getChooseCityName());
		assertEquals(292, ConfigInfo.getLocalAreaId().intValue());
	}

	@Test
	public void provinceCityAndAreaUnlockInTurnAndSubmitReturnsTheArea() throws Exception {
		ChooseCityMainActivity screen = screen();
		// The city label stays unclickable until a province is picked. pick() asserts that each
		// label is clickable before tapping it.
		assertFalse(screen.findViewById(R.id.add_address_city_tv).isClickable());
		pick(screen, R.id.add_address_province_tv, "广东省");
		pick(screen, R.id.add_address_city_tv, "广州市");
		pick(screen, R.id.add_address_area_tv, "天河区");
		screen.findViewById(R.id.choose_city_submit).performClick();
		// With an area picked, the result holds the area's id at level 3, and localString joins
		// city and area.
		assertEquals(2, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("2911", result.getStringExtra("localAreaId"));
		assertEquals("3", result.getStringExtra("localAreaLeve"));
		assertEquals("广州市,天河区", result.getStringExtra("localString"));
		assertEquals(2911, ConfigInfo.getLocalAreaId().intValue());

		// The city popup is reopened and then dismissed without a pick. The next submit returns
		// the city, id 291 at level 2, which shows that opening the city list drops the area
		// chosen before.
		screen.findViewById(R.id.add_address_city_tv).performClick();
		((PopupWindow) TestSupport.field(screen, "popupWindow")).dismiss();
		screen.findViewById(R.id.choose_city_submit).performClick();
		result = shadowOf(screen).getResultIntent();
		assertEquals("291", result.getStringExtra("localAreaId"));
		assertEquals("2", result.getStringExtra("localAreaLeve"));
	}

	@Test
	public void submitNeedsACityAndWithoutAnAreaReturnsProvinceAndCity() throws Exception {
		ChooseCityMainActivity screen = screen();
		// Submitting before any pick only shows a toast. The province alone is not enough either,
		// and the screen stays open.
		screen.findViewById(R.id.choose_city_submit).performClick();
		assertEquals("请选择省份和城市", ShadowToast.getTextOfLatestToast());
		pick(screen, R.id.add_address_province_tv, "广东省");
		screen.findViewById(R.id.choose_city_submit).performClick();
		assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		pick(screen, R.id.add_address_city_tv, "深圳市");
		screen.findViewById(R.id.choose_city_submit).performClick();
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("292", result.getStringExtra("localAreaId"));
		assertEquals("2", result.getStringExtra("localAreaLeve"));
		assertEquals("广东省,深圳市", result.getStringExtra("localString"));
		// Without an area, both localString and the saved city name are province plus city. With
		// an area they are city plus area.
		assertEquals("广东省,深圳市", ConfigInfo.getChooseCityName());
	}
}
