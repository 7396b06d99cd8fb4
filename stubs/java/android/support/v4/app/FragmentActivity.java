// Stand-in for the support library's FragmentActivity (com.android.support:support-fragment),
// which can't run beside androidx: Glide 3.7.0 tests contexts against it; the app's activities are
// androidx ones, so none is ever one of these.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
