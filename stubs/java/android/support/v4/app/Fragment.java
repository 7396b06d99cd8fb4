// Stand-in for the support library's Fragment (com.android.support:support-fragment), which can't
// run beside androidx: Glide 3.7.0 names it in its with(...) overloads; the app's fragments are
// androidx ones, so none is ever one of these.
package android.support.v4.app;

public class Fragment {
}
