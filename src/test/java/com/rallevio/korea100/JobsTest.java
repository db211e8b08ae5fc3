/*
 * End-to-end tests of the app's jobs. Each starts from MainAct and moves through the real screens
 * with AppTestBase's helpers, against the data EcosServer serves. They check what lists and
 * headers show, the extras each screen passes to the next, the points handed to the chart, the
 * dictionary search and up and home navigation. Ad calls are checked through the log tags
 * InterstitialAd and BannerAdView. Most tests run in the ko locale; those without a qualifier run
 * in the default locale, where EcosHelper.LANG becomes en.
 */
package com.rallevio.korea100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.gms.ads.AdView;
import com.kakao.adfit.ads.ba.BannerAdView;
import com.rallevio.korea100.helper.EcosHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** One test a job of ../shared/jobs.md, from the launcher through the app's own screens. */
public class JobsTest extends AppTestBase {
	/**
	 * Text view ids that assertRow reads in order, each paired with the expected string at the
	 * same index; KOREA100_ROW, for example, checks name, value and cycle.
	 */
	static final int[] KOREA100_ROW = {R.id.tv_name, R.id.tv_value, R.id.tv_cycle};
	static final int[] DETAIL_ROW = {R.id.tv_name, R.id.tv_period, R.id.tv_cycle};
	static final int[] CHART_ROW = {R.id.tv_cycle, R.id.tv_value, R.id.tv_unit};
	static final int[] COUNTED = {R.id.tv_name, R.id.tv_cnt};

	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		// Keeps only the first word of each message, so a log line reduces to the call name, such
		// as loadAd or show.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg.split(" ")[0]);
		return messages;
	}

	static LineDataSet plotted(Activity chart) {
		return ((LineChart) chart.findViewById(R.id.chart)).getData().getDataSetByIndex(0);
	}

	@Test
	@Config(qualifiers = "ko")
	public void startShowsTheMainScreen() {
		MainAct main = launch();
		// The ko locale gives the language code kr.
		assertEquals("kr", EcosHelper.LANG);
		assertFalse(main.getActionBar().isShowing());
		for (int id : new int[] {R.id.ll_korea_100, R.id.ll_statistics_service, R.id.ll_economic_libray}) {
			assertTrue(main.findViewById(id).isShown());
		}
		ViewGroup content = main.findViewById(android.R.id.content);
		// The AdFit banner is added after the layout, so it is the last child of the content
		// frame.
		assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof BannerAdView);
	}

	@Test
	public void backOpensTheExitDialogAgainAfterNo() {
		MainAct main = launch();
		main.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.msg_exit), shadowOf(dialog).getMessage());
		View ad = shadowOf(dialog).getView();
		assertTrue(ad instanceof AdView);
		assertEquals(main.getString(R.string.yes), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling runs the dismissal that the button click posts.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		main.onBackPressed();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again.isShowing());
		// The same AdView comes back in the second dialog; this works only because getRectangleAd
		// detaches it from the first dialog.
		assertSame(ad, shadowOf(again).getView());
	}

	@Test
	@Config(qualifiers = "ko")
	public void indicatorClassesCountAndOpenTheirIndicators() throws Exception {
		Activity classes = open(launch(), R.id.ll_korea_100);
		// Four indicator classes, each showing its number of indicators: 2 for the first class, 1
		// for the fourth.
		assertEquals(4, count(classes, R.id.lv_korea100));
		assertRow(row(classes, R.id.lv_korea100, 0), COUNTED, "물가", "2");
		assertRow(row(classes, R.id.lv_korea100, 3), COUNTED, "환율", "1");
		// Opening the class list loads an interstitial, but it is shown only when the screen is
		// left with back, as checked below.
		assertEquals(List.of("loadAd"), logs("InterstitialAd"));

		Activity indicators = tap(classes, R.id.lv_korea100, 0);
		assertTrue(indicators instanceof Korea100Act);
		assertEquals("물가", indicators.getIntent().getStringExtra("CLASS"));
		// The count shown in the row travels to the next screen as the COUNT extra.
		assertEquals(2, indicators.getIntent().getIntExtra("COUNT", 0));

		classes.onBackPressed();
		assertTrue(classes.isFinishing());
		assertEquals(List.of("loadAd", "show"), logs("InterstitialAd"));
	}

	@Test
	@Config(qualifiers = "ko")
	public void indicatorsOfAClassComeFromEcos() throws Exception {
		Activity indicators = tap(open(launch(), R.id.ll_korea_100), R.id.lv_korea100, 0);
		assertRow(indicators.getWindow().getDecorView(), COUNTED, "물가", "2");
		assertEquals(3, count(indicators, R.id.lv_korea100));
		// The list shows the unit in parentheses after the value, while the chart receives it
		// bare, 2020=100, in the UNIT extra.
		assertRow(row(indicators, R.id.lv_korea100, 0), KOREA100_ROW, "소비자물가지수", "114.71 (2020=100)", "202410");
		// An indicator without a value shows blank value and cycle with only the unit, and tapping
		// it opens nothing.
		assertRow(row(indicators, R.id.lv_korea100, 2), KOREA100_ROW, "기대인플레이션율", " %", "");

		assertNull(tap(indicators, R.id.lv_korea100, 2));
		Activity chart = tap(indicators, R.id.lv_korea100, 0);
		assertTrue(chart instanceof ChartAct);
		assertEquals("http://ecos.bok.or.kr/api/KeyStatHistory?stat=901Y009&item=0", chart.getIntent().getStringExtra("URL"));
		assertEquals("소비자물가지수", chart.getIntent().getStringExtra("NAME"));
		assertEquals("2020=100", chart.getIntent().getStringExtra("UNIT"));
	}

	@Test
	@Config(qualifiers = "ko")
	public void indicatorHistoryIsListedAndFollowsTheScroll() throws Exception {
		Activity chart = tap(tap(open(launch(), R.id.ll_korea_100), R.id.lv_korea100, 0), R.id.lv_korea100, 0);
		// 22 history rows, newest first. The chart plots at most 10 of them, from the first
		// visible row on.
		assertEquals(22, count(chart, R.id.lv_value));
		assertRow(row(chart, R.id.lv_value, 0), CHART_ROW, "2024.10", "114.710", "2020=100");
		// The ten top rows are reversed, so index 0 holds the oldest value, 113.15, and index 9
		// the newest, 114.71, which is row 0.
		assertEquals(10, plotted(chart).getEntryCount());
		assertEquals(113.15f, plotted(chart).getEntryForIndex(0).getY(), 0.001f);
		assertEquals(114.71f, plotted(chart).getEntryForIndex(9).getY(), 0.001f);

		ListView list = chart.findViewById(R.id.lv_value);
		list.setSelection(15);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(15, list.getFirstVisiblePosition());
		// The idle scroll state is handed to the list's listener directly. The chart is rebuilt
		// from the first visible row, 15, and only 22 - 15 = 7 rows remain, so it gets 7 points.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(7, plotted(chart).getEntryCount());
		assertEquals(110.11f, plotted(chart).getEntryForIndex(0).getY(), 0.001f);
		assertEquals(111.29f, plotted(chart).getEntryForIndex(6).getY(), 0.001f);
	}

	@Test
	@Config(qualifiers = "ko")
	public void statisticsTreeOpensLevelByLevel() throws Exception {
		Activity root = open(launch(), R.id.ll_statistics_service);
		assertEquals(4, count(root, R.id.lv_service));
		View money = row(root, R.id.lv_service, 0);
		assertRow(money, COUNTED, "통화 및 금융", "1");
		// A row with sub-levels shows its count and hides the search icon; a leaf statistic such
		// as M2 below shows the icon and hides the count.
		assertEquals(View.GONE, money.findViewById(R.id.iv_srch_yn).getVisibility());
		assertEquals(List.of("loadAd"), logs("InterstitialAd"));

		Activity second = tap(root, R.id.lv_service, 0);
		// Each level's header repeats the name and count of the row tapped to reach it.
		assertRow(second.getWindow().getDecorView(), COUNTED, "통화 및 금융", "1");
		Activity third = tap(second, R.id.lv_service, 0);
		assertRow(third.getWindow().getDecorView(), COUNTED, "통화", "1");
		View m2 = row(third, R.id.lv_service, 0);
		assertEquals("M2 상품별 구성내역", text(m2, R.id.tv_name));
		assertEquals(View.VISIBLE, m2.findViewById(R.id.iv_srch_yn).getVisibility());
		assertEquals(View.GONE, m2.findViewById(R.id.tv_cnt).getVisibility());
		Activity detail = tap(third, R.id.lv_service, 0);
		assertTrue(detail instanceof DetailServiceAct);
		assertEquals("101Y004", detail.getIntent().getStringExtra("CODE"));

		// Back on a deeper level of the tree shows no interstitial; only leaving the root screen
		// does.
		second.onBackPressed();
		assertEquals(List.of("loadAd"), logs("InterstitialAd"));
		root.onBackPressed();
		assertEquals(List.of("loadAd", "show"), logs("InterstitialAd"));
	}

	@Test
	@Config(qualifiers = "ko")
	public void itemsOfAStatisticOpenTheChartOrTheGroups() throws Exception {
		// A monthly range ends at the current month, so the expected text is computed from today's
		// date.
		String month = new SimpleDateFormat("yyyyMM").format(new Date());
		Activity cpi = statistics("물가", "소비자물가지수");
		assertEquals(1, count(cpi, R.id.lv_service));
		View item = row(cpi, R.id.lv_service, 0);
		assertRow(item, DETAIL_ROW, "총지수", "202301 ~ " + month, "월");
		assertEquals(View.VISIBLE, item.findViewById(R.id.iv_srch_yn).getVisibility());
		Activity chart = tap(cpi, R.id.lv_service, 0);
		assertTrue(chart instanceof ChartAct);
		assertEquals("XML", chart.getIntent().getStringExtra("DATA_TYPE"));
		// The URL ends with the statistic code, the cycle MM, the range 202301 to the current
		// month, and item code 0.
		assertEquals("http://ecos.bok.or.kr/api/StatisticSearch/YOUR_API_KEY/xml/kr/1/1000/901Y009/MM/202301/" + month + "/0/",
				chart.getIntent().getStringExtra("URL"));

		Activity daily = statistics("환율", "원/달러 환율");
		// Unlike the monthly item above, this daily item's range does not end today: it shows
		// 20201031 ~ 20241031.
		assertRow(row(daily, R.id.lv_service, 0), DETAIL_ROW, "원/미국달러(매매기준율)", "20201031 ~ 20241031", "일");

		Activity regions = statistics("물가", "지역별 소비자물가지수");
		assertEquals(2, count(regions, R.id.lv_service));
		View food = row(regions, R.id.lv_service, 1);
		// The second region row is a group of 2 items: it shows the count, hides the search icon
		// and opens DetailServiceGroupAct.
		assertEquals("2", text(food, R.id.tv_cnt));
		assertEquals(View.GONE, food.findViewById(R.id.iv_srch_yn).getVisibility());
		assertTrue(tap(regions, R.id.lv_service, 1) instanceof DetailServiceGroupAct);
	}

	@Test
	@Config(qualifiers = "ko")
	public void groupItemsOpenTheirChart() throws Exception {
		Activity group = tap(statistics("물가", "지역별 소비자물가지수"), R.id.lv_service, 0);
		assertRow(group.getWindow().getDecorView(), COUNTED, "총지수", "2");
		assertRow(row(group, R.id.lv_service, 1), DETAIL_ROW, "부산", "2012 ~ 2023", "년");
		Activity chart = tap(group, R.id.lv_service, 1);
		// The URL ends with the yearly range 2012 to 2023 and the item codes 0, an empty one and
		// 21.
		assertEquals("http://ecos.bok.or.kr/api/StatisticSearch/YOUR_API_KEY/xml/kr/1/1000/901Y001/YY/2012/2023/0//21",
				chart.getIntent().getStringExtra("URL"));
	}

	@Test
	@Config(qualifiers = "ko")
	public void valueHistoryIsListedNewestFirstAndPlottedOldestLeft() throws Exception {
		Activity chart = tap(tap(statistics("물가", "지역별 소비자물가지수"), R.id.lv_service, 0), R.id.lv_service, 1);
		assertEquals(12, count(chart, R.id.lv_value));
		assertRow(row(chart, R.id.lv_value, 0), CHART_ROW, "2023", "106.810", "2020=100");
		// 12 yearly rows run from 2023 down to 2012, and the chart plots the top 10, reversed.
		// Index 0 is therefore 2014 on the x-axis, and an index past the last point gets an empty
		// label.
		assertEquals(10, plotted(chart).getEntryCount());
		assertEquals(90.00f, plotted(chart).getEntryForIndex(0).getY(), 0.001f);
		assertEquals(106.81f, plotted(chart).getEntryForIndex(9).getY(), 0.001f);
		XAxis xAxis = ((LineChart) chart.findViewById(R.id.chart)).getXAxis();
		assertEquals("2014", xAxis.getValueFormatter().getFormattedValue(0f, xAxis));
		assertEquals("", xAxis.getValueFormatter().getFormattedValue(10f, xAxis));

		// An item with no data leaves the list without rows and the chart without data.
		Activity empty = tap(statistics("물가", "기대인플레이션율"), R.id.lv_service, 0);
		assertEquals(0, count(empty, R.id.lv_value));
		assertNull(((LineChart) empty.findViewById(R.id.chart)).getData());
	}

	@Test
	@Config(qualifiers = "ko")
	public void dictionarySearchKeepsMatchingWords() throws Exception {
		Activity words = open(launch(), R.id.ll_economic_libray);
		assertEquals(5, count(words, R.id.lv_economic_word));
		assertEquals("한국은행 금융통화위원회가 정하는 정책금리이다.\n\n금융기관과의 거래에서 기준이 되는 금리로, 시장금리에 영향을 준다.\n\n",
				text(row(words, R.id.lv_economic_word, 1), R.id.tv_content));

		Menu menu = new RoboMenu(words);
		// RoboMenu lets the test inflate the options menu and take the SearchView from the search
		// item.
		words.onCreateOptionsMenu(menu);
		SearchView search = (SearchView) menu.findItem(R.id.menu_search).getActionView();
		// The lowercase query gdp matches 국내총생산(GDP), so matching ignores case here.
		search.setQuery("gdp", true);
		assertEquals(1, count(words, R.id.lv_economic_word));
		assertEquals("국내총생산(GDP)", text(row(words, R.id.lv_economic_word, 0), R.id.tv_word));

		// The listener is read from the framework SearchView's field, because
		// setOnQueryTextListener wraps the app's listener in a framework one.
		android.widget.SearchView.OnQueryTextListener listener = ReflectionHelpers.getField(search, "mOnQueryChangeListener");
		// Submitting an empty query keeps the current filter.
		listener.onQueryTextSubmit("");
		assertEquals(1, count(words, R.id.lv_economic_word));

		search.setQuery("", false);
		// Clearing the query and collapsing the view brings back all 5 words.
		search.setIconified(true);
		assertEquals(5, count(words, R.id.lv_economic_word));
	}

	@Test
	@Config(qualifiers = "ko")
	public void upGoesBackAndHomeClearsTheTask() throws Exception {
		Activity classes = open(launch(), R.id.ll_korea_100);
		Activity indicators = tap(classes, R.id.lv_korea100, 0);
		Activity regions = statistics("물가", "지역별 소비자물가지수");
		Activity group = tap(regions, R.id.lv_service, 0);
		// One instance of every screen. Each is rebuilt below from its own intent, so up is
		// checked on a fresh copy.
		Activity[] screens = {classes, indicators, tap(indicators, R.id.lv_korea100, 0), statistics(), regions, group,
				tap(group, R.id.lv_service, 0), open(launch(), R.id.ll_economic_libray)};
		for (Activity screen : screens) {
			Activity again = Robolectric.buildActivity(screen.getClass(), screen.getIntent()).setup().get();
			// Up, android.R.id.home, must finish the screen.
			again.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
			assertTrue(screen.getClass().getSimpleName(), again.isFinishing());
			if (screen instanceof EconomicWordAct) continue;

			shadowOf(screen).clickMenuItem(R.id.mi_home);
			Intent home = shadowOf(screen).getNextStartedActivity();
			assertEquals(MainAct.class.getName(), home.getComponent().getClassName());
			// Home starts MainAct with exactly NEW_TASK and CLEAR_TASK, which empties the back
			// stack, and finishes the current screen.
			assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void screensForwardTheirLifecycleToTheBanner() {
		// The banner must see load on create, then resume, pause and destroy in this order; stop
		// adds no banner call.
		Robolectric.buildActivity(MainAct.class, launcher()).setup().pause().stop().destroy();
		assertEquals(List.of("loadAd", "resume", "pause", "destroy"), logs("BannerAdView"));
	}

	@Test
	public void englishAsksEcosInEnglishAndReadsTheEnglishFields() throws Exception {
		MainAct main = launch();
		// In the default locale the language is en and the dictionary entry is hidden.
		assertEquals("en", EcosHelper.LANG);
		assertEquals(View.GONE, main.findViewById(R.id.ll_economic_libray).getVisibility());
		Activity classes = open(main, R.id.ll_korea_100);
		assertRow(row(classes, R.id.lv_korea100, 0), COUNTED, "Prices", "2");
		// The row is looked up by name, so the test does not depend on where the Money class sits
		// in the list.
		Activity money = tap(classes, R.id.lv_korea100, "Money");
		// The value gets thousands separators, and the English unit follows after a space.
		assertRow(row(money, R.id.lv_korea100, 0), KOREA100_ROW, "M2 (money & quasi-money)", "3,956,874.1 Billion won", "202410");
		Activity chart = tap(money, R.id.lv_korea100, 0);
		assertEquals("Money", chart.getIntent().getStringExtra("TYPE"));
		assertEquals("Billion won", chart.getIntent().getStringExtra("UNIT"));
		// With one name, statistics only checks that a top-level row of that name exists in this
		// language; tap fails when it does not.
		statistics("Prices");

		// After the switch to ko, the next launch reads the Korean fields of the same M2 row.
		RuntimeEnvironment.setQualifiers("ko");
		Activity korean = tap(open(launch(), R.id.ll_korea_100), R.id.lv_korea100, "통화");
		assertRow(row(korean, R.id.lv_korea100, 0), KOREA100_ROW, "M2(광의통화)", "3,956,874.1 십억원", "202410");
		statistics("물가");
	}
}
