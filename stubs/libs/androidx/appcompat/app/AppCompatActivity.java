// Stand-in for androidx.appcompat (not served here): an Activity whose support action bar wraps the framework's.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

	public ActionBar getSupportActionBar() {
		android.app.ActionBar bar = getActionBar();
		return bar == null ? null : new ActionBar(bar);
	}
}
