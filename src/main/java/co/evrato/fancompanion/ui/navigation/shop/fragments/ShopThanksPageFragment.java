package co.evrato.fancompanion.ui.navigation.shop.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.evrato.fancompanion.R;

/**
 * The thank-you page over the shop once the checkout page has reached the shop's thank_you
 * address. The buy screen empties the basket as it opens it and takes it off the back stack; while
 * it is shown, HomeActivity ignores the back button.
 */
public class ShopThanksPageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop_thanks, container, false);
    }
}
