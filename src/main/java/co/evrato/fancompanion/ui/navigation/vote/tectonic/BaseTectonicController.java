package co.evrato.fancompanion.ui.navigation.vote.tectonic;

import android.app.Activity;
import android.view.View;

/**
 * One screen of the Tectonic vote tab: the host's root view of that screen, shown and hidden
 * by the controller.
 */
public class BaseTectonicController {
    protected final Activity mContext;
    protected final View mRootView;
    protected final TectonicCommonListener mTectonicCommonListener;

    public BaseTectonicController(Activity context, View rootView, TectonicCommonListener listener) {
        mContext = context;
        mRootView = rootView;
        mTectonicCommonListener = listener;
    }

    public void show() {
        mRootView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mRootView.setVisibility(View.GONE);
    }

    public boolean isVisible() {
        return mRootView.getVisibility() == View.VISIBLE;
    }
}
