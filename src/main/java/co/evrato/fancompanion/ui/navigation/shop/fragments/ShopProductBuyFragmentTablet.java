/*
 * Tablet version of the buy screen: it inflates shop_buy_dialog_tablet_layout and wires a close
 * button that calls dismiss(). Its two navigation hooks add a web view or checkout fragment to the
 * activity's container with a back-stack entry, then call dismiss(). The added page therefore
 * stays on the activity after this screen closes.
 */
package co.evrato.fancompanion.ui.navigation.shop.fragments;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.util.WebViewHelper;
import co.evrato.mercury.fragm.SimpleWebViewFragment;

public class ShopProductBuyFragmentTablet extends ShopBaseBuyFragment {

    public ShopProductBuyFragmentTablet() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.shop_buy_dialog_tablet_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base class sets up its views first, then the close button is wired.
        super.onViewCreated(view, savedInstanceState);

        TextView closeBtn = (TextView) view.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void openWebFragment(String url) {
        // Committed through the activity's fragment manager rather than this fragment's, so the
        // web page does not depend on this screen after the dismiss() below.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, SimpleWebViewFragment.newInstance(url, WebViewHelper.getUserAgentIfAvailable()), SimpleWebViewFragment.class.getSimpleName());
        transaction.addToBackStack(null);
        transaction.commit();
        dismiss();
    }

    @Override
    protected void openWebPaymentFragment(String url) {
        // The fragment manager is captured alongside the activity before dismiss(), so the
        // listener can still pop the back stack once confirmation arrives.
        final FragmentActivity activity = getActivity();
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        CheckoutWebViewFragment fragment = CheckoutWebViewFragment.newInstance(url);
        fragment.setOnConfirmationListener(new CheckoutWebViewFragment.OnConfirmationListener() {
            @Override
            public void onConfirmed() {
                // Once confirmed, checkout is popped off the back stack, then the thanks page
                // opens on the activity kept here, as the dismissed dialog has none.
                fragmentManager.popBackStack();
                openThanksPage(activity);
            }
        });
        transaction.add(R.id.container, fragment, CheckoutWebViewFragment.class.getSimpleName());
        transaction.addToBackStack(null);
        transaction.commit();
        dismiss();
    }
}
