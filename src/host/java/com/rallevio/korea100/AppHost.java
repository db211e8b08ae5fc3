/*
 * Runs the app once under Robolectric as a user would open it. It starts EcosServer, resolves the
 * launcher activity from the package's launch intent and builds it through setup. It then prints
 * the launcher's class name and the text of each shown TextView, walked depth first from the
 * window's decor view.
 */
package com.rallevio.korea100;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ecos.EcosServer;

/** Plays the host: starts the ECOS replacement, launches the manifest's launcher and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		EcosServer.start();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println(launcher.getSimpleName() + ":");
		print(activity.getWindow().getDecorView());
	}

	static void print(View view) {
		// isShown is false when this view or any of its ancestors is not visible, so a hidden
		// group's whole subtree is skipped.
		if (!view.isShown()) return;
		if (view instanceof TextView) System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
