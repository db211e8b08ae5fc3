/*
 * Tests of the rules the screens depend on, calling EcosHelper and StringUtil directly instead of
 * through the screens. They check how key statistics are read into title and value rows and
 * cached, the start and end times derived for each cycle, cycle names and period formats, and that
 * each failing fetch ends in the can-not-get-data toast.
 */
package com.rallevio.korea100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.rallevio.korea100.bean.Korea100Vo;
import com.rallevio.korea100.helper.EcosHelper;
import com.rallevio.korea100.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** The rules that the jobs rest on. */
public class RulesTest extends AppTestBase {

	@Test
	public void keyStatisticLinesAreReadIntoTitleAndValueRows() throws Exception {
		// No screen is launched here, so the language is set directly.
		EcosHelper.LANG = "en";
		ArrayList<Korea100Vo> rows = EcosHelper.getKorea100();
		// Ten rows, with a title row before each class's indicators: Prices at 0 is followed by
		// three indicators, and the next title is at 4.
		assertEquals(10, rows.size());
		assertEquals(Korea100Vo.TYPE_TITLE, rows.get(0).type);
		assertEquals("Prices", rows.get(0).className);
		Korea100Vo cpi = rows.get(1);
		assertEquals("Consumer price index", cpi.keystatName);
		assertEquals(" (2020=100)", cpi.unitName);
		Korea100Vo expected = rows.get(3);
		// A line without a value reads as an empty value and cycle but keeps its unit " %".
		assertEquals("", expected.dataValue);
		assertEquals("", expected.cycle);
		assertEquals(" %", expected.unitName);
		assertEquals(Korea100Vo.TYPE_TITLE, rows.get(4).type);
		assertEquals("M2 (money & quasi-money)", rows.get(5).keystatName);
		// A second call returns the same cached list instead of fetching again.
		assertSame(rows, EcosHelper.getKorea100());
	}

	@Test
	public void timesByCycle() {
		Date now = new Date();
		assertEquals(new SimpleDateFormat("yyyy").format(now), EcosHelper.getEndTimeByCycle("YY"));
		// A quarterly range ends in quarter 4 of this year; an unknown cycle such as HY gives
		// null.
		assertEquals(new SimpleDateFormat("yyyy").format(now) + "4", EcosHelper.getEndTimeByCycle("QQ"));
		assertEquals(new SimpleDateFormat("yyyyMM").format(now), EcosHelper.getEndTimeByCycle("MM"));
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(now), EcosHelper.getEndTimeByCycle("DD"));
		assertNull(EcosHelper.getEndTimeByCycle("HY"));
		// A daily range starts four years before its end, on the same month and day, so 20240229
		// gives 20200229; a year-only value gives null.
		assertEquals("20200229", EcosHelper.getStartTimeByCycleDD("20240229"));
		assertNull(EcosHelper.getStartTimeByCycleDD("2024"));
	}

	@Test
	@Config(qualifiers = "ko")
	public void cycleNamesAndPeriods() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("년", StringUtil.getCycle(context, "YY"));
		assertEquals("분기", StringUtil.getCycle(context, "QQ"));
		assertEquals("월", StringUtil.getCycle(context, "MM"));
		assertEquals("일", StringUtil.getCycle(context, "DD"));
		assertEquals("202410", StringUtil.getCycle(context, "202410"));
		assertNull(StringUtil.getCycle(context, null));

		assertEquals("2024", StringUtil.parsePeriod("2024"));
		assertEquals("2024 Q3", StringUtil.parsePeriod("20243"));
		assertEquals("2024.10", StringUtil.parsePeriod("202410"));
		assertEquals("2024.10.15", StringUtil.parsePeriod("20241015"));
		assertNull(StringUtil.parsePeriod(null));
	}

	@Test
	@Config(qualifiers = "ko")
	public void failedFetchesShowCanNotGetData() throws Exception {
		Activity indicators = tap(open(launch(), R.id.ll_korea_100), R.id.lv_korea100, 0);
		Activity prices = statistics("물가");
		// With the server stopped and the caches cleared, every following fetch fails; the screens
		// opened above are reused to start new fetches.
		stopEcos();
		forgetFetches();

		Activity[] failed = {tap(indicators, R.id.lv_korea100, 0), tap(prices, R.id.lv_service, "소비자물가지수"),
				tap(open(launch(), R.id.ll_korea_100), R.id.lv_korea100, 0), open(launch(), R.id.ll_statistics_service)};
		assertEquals(failed.length, ShadowToast.shownToastCount());
		assertEquals(failed[0].getString(R.string.msg_can_not_get_data), ShadowToast.getTextOfLatestToast());

		MainAct main = launch();
		// In English the dictionary fetch fails as well and adds one toast; searching and
		// collapsing must then leave the list without an adapter.
		EcosHelper.LANG = "en";
		Activity words = open(main, R.id.ll_economic_libray);
		assertEquals(failed.length + 1, ShadowToast.shownToastCount());
		Menu menu = new RoboMenu(words);
		words.onCreateOptionsMenu(menu);
		SearchView search = (SearchView) menu.findItem(R.id.menu_search).getActionView();
		search.setQuery("gdp", true);
		search.setQuery("", false);
		search.setIconified(true);
		assertNull(((ListView) words.findViewById(R.id.lv_economic_word)).getAdapter());
	}
}
