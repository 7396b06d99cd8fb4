/*
 * Phone version of the buy screen: it inflates fragment_shop_buy_product and supplies the two
 * navigation hooks that ShopBaseBuyFragment overrides. Web pages open in a SimpleWebViewFragment
 * that gets the user agent from WebViewHelper. Payment opens a CheckoutWebViewFragment whose
 * confirmation pops the back stack and then opens the thanks page. Both are added over
 * R.id.container with a back-stack entry.
 */
package co.evrato.fancompanion.ui.navigation.shop.fragments;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.util.WebViewHelper;
import co.evrato.mercury.fragm.SimpleWebViewFragment;

public class ShopProductBuyFragment extends ShopBaseBuyFragment {

    public ShopProductBuyFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop_buy_product, container, false);
    }

    @Override
    protected void openWebFragment(String url) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, SimpleWebViewFragment.newInstance(url, WebViewHelper.getUserAgentIfAvailable()), SimpleWebViewFragment.class.getSimpleName());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    protected void openWebPaymentFragment(String url) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        CheckoutWebViewFragment fragment = CheckoutWebViewFragment.newInstance(url);
        fragment.setOnConfirmationListener(new CheckoutWebViewFragment.OnConfirmationListener() {
            @Override
            public void onConfirmed() {
                getActivity().getSupportFragmentManager().popBackStack();
                openThanksPage();
            }
        });
        transaction.add(R.id.container, fragment, CheckoutWebViewFragment.class.getSimpleName());
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
