/*
 * Base for the Robolectric tests that walk the app's screens against EcosServer. Before each test
 * the server is started once and kept in a static field, and EcosHelper's cached fetches are
 * cleared. The helpers chain: launch builds MainAct from the package's launch intent, and open and
 * tap click an entry or a list row. next then builds whatever activity that click started and
 * waits for its loading view. count, row and text read what the lists show.
 */
package com.rallevio.korea100;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevio.korea100.helper.EcosHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import ecos.EcosServer;

/** Runs the app from its launcher against the ECOS replacement, reached as the HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static EcosServer ecos;

	@Before
	public void startEcos() throws Exception {
		// Starts the server only for the first test, or after stopEcos has cleared the field;
		// later tests reuse the same server.
		if (ecos == null) ecos = EcosServer.start();
		forgetFetches();
	}

	/** EcosHelper keeps the last fetch: each test fetches afresh, in its own language. */
	static void forgetFetches() {
		// The fields are set by name through reflection, so renaming them in EcosHelper breaks
		// this without a compile error.
		ReflectionHelpers.setStaticField(EcosHelper.class, "korea100List", null);
		ReflectionHelpers.setStaticField(EcosHelper.class, "statisticsServiceDoc", null);
	}

	static void stopEcos() {
		ecos.stop();
		ecos = null;
	}

	static Intent launcher() {
		Context app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	static MainAct launch() {
		return Robolectric.buildActivity(MainAct.class, launcher()).setup().get();
	}

	/** Starts the activity that this one started last, and waits for its fetch. */
	static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Null when the click started nothing; the tests use this to check that a row opens no
		// screen.
		if (intent == null) return null;
		Class<?> started = Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(started.asSubclass(Activity.class), intent).setup().get();
		View progress = activity.findViewById(R.id.ll_progress);
		// Idles the main looper every 20 ms until ll_progress is no longer visible, for at most
		// 400 rounds, about 8 seconds. A screen without that view is returned at once.
		for (int i = 0; i < 400 && progress != null && progress.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	static Activity open(Activity main, int entryId) throws Exception {
		main.findViewById(entryId).performClick();
		return next(main);
	}

	static int count(Activity activity, int listId) {
		ListAdapter adapter = ((ListView) activity.findViewById(listId)).getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	static View row(Activity activity, int listId, int position) {
		ListView list = activity.findViewById(listId);
		// Builds a fresh row view from the adapter instead of reading the list's children, so a
		// row's texts can be read without the list being laid out.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static Activity tap(Activity activity, int listId, int position) throws Exception {
		ListView list = activity.findViewById(listId);
		list.performItemClick(row(activity, listId, position), position, position);
		return next(activity);
	}

	/** Taps the row whose tv_name is this name. */
	static Activity tap(Activity activity, int listId, String name) throws Exception {
		for (int i = 0; i < count(activity, listId); i++) {
			if (name.equals(text(row(activity, listId, i), R.id.tv_name))) return tap(activity, listId, i);
		}
		throw new AssertionError("no row " + name);
	}

	/** Goes from the launcher down the statistics tree, by row names. */
	static Activity statistics(String... names) throws Exception {
		// Each call starts from a new MainAct, so it works after any earlier navigation.
		Activity activity = open(launch(), R.id.ll_statistics_service);
		for (String name : names) activity = tap(activity, R.id.lv_service, name);
		return activity;
	}

	static void assertRow(View row, int[] ids, String... texts) {
		for (int i = 0; i < ids.length; i++) assertEquals(texts[i], text(row, ids[i]));
	}
}
