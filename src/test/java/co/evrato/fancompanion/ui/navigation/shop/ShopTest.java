/*
 * Opens the shop tab of a freshly started app before each test and runs three flows against the
 * shop server: personalising a mug and paying through the checkout web page, buying more than the
 * stock, and two overlapping catalogue refreshes. The setup empties the Basket singleton, finds
 * the shop tab by its type instead of a fixed index, and waits until the catalogue lists an item.
 * Screens pushed over the shop are read through top(), the fragment in the home activity's
 * container. The 4000dp-high screen gives the list room to lay out many rows at once.
 */
package co.evrato.fancompanion.ui.navigation.shop;

import static co.evrato.fancompanion.Stubs.click;
import static co.evrato.fancompanion.Stubs.find;
import static co.evrato.fancompanion.Stubs.startApp;
import static co.evrato.fancompanion.Stubs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.navigation.shop.fragments.ShopFragment;

/** The shop tab from the app's start, against the shop stub (stubs/start.sh). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class ShopTest {

    private HomeActivity home;
    private FragmentManager fragments;
    private View list;
    private ShopFragment shopFragment;

    @Before
    public void openTheShopTab() throws Exception {
        // Clearing the basket first keeps products from an earlier test out of this test's checks.
        Basket.getInstance().getProducts().clear();
        home = startApp();
        fragments = home.getSupportFragmentManager();
        int shop = 0;
        while (!home.getTabs().get(shop).type.equals("shop")) shop++;
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(shop).select();
        // The tab fragments share their indexes with the tabs list, so the same shop index picks
        // the shop fragment.
        shopFragment = (ShopFragment) home.getTabFragments().get(shop);
        list = shopFragment.getView();
        waitUntil("the catalogue", 10000, () -> find(list, "Personalised Mug") != null);
    }

    @Test
    public void listPickPersonaliseAndPayThroughTheShopsCheckoutPage() throws Exception {
        assertNotNull(find(list, "Show Night Tee"));
        // The catalogue lists the tee but not the cap.
        assertNull(find(list, "Launch Week Cap"));
        // The close icon dismisses the header banner, so its text is no longer found.
        click(list.findViewById(R.id.close_icon));
        assertNull(find(list, "Official merchandise"));

        click(find(list, "Personalised Mug"));
        click(top().findViewById(R.id.buy_now_btn));
        // Buy now opens an options dialog; picking Black then opens the prompt for the name.
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Black"));
        Dialog prompt = ShadowDialog.getLatestDialog();
        EditText name = prompt.findViewById(R.id.text_field);
        name.setText("AL EX");
        // The field rejects a whole edit that contains a space, so the text stays empty.
        assertEquals("", name.getText().toString());
        name.setText("ALEXANDRA12");
        name.append("3");
        // The text is capped at the 11 characters already there, so the appended "3" is dropped.
        assertEquals("ALEXANDRA12", name.getText().toString());
        click(prompt.findViewById(R.id.add_btn));
        click(prompt.findViewById(R.id.add_btn));

        View basket = top();
        assertNotNull(find(basket, "ALEXANDRA12"));
        assertNotNull(find(basket, "Black"));
        pay(basket);
        waitUntil("the checkout page", 10000, () -> fragments.findFragmentByTag("CheckoutWebViewFragment") != null);
        Fragment checkout = fragments.findFragmentByTag("CheckoutWebViewFragment");
        String page = checkout.getArguments().getString("key_url");
        // The checkout fragment receives its page URL under key_url, on the shop server's
        // checkouts path.
        assertTrue(page.startsWith("https://localhost:8455/checkouts/"));

        // Completing the checkout by hand with redirects turned off leaves the thank-you address
        // in the Location header; it is resolved against the page URL in case it is relative.
        HttpURLConnection complete = (HttpURLConnection) new URL(page + "/complete").openConnection();
        complete.setRequestMethod("POST");
        complete.setInstanceFollowRedirects(false);
        String thankYou = new URL(new URL(page), complete.getHeaderField("Location")).toString();
        WebView web = checkout.getView().findViewById(R.id.web_view);
        // The WebView client must claim the thank-you URL (return true); idling the main looper
        // then runs the fragment change to the thanks page, and the basket ends up empty.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, thankYou));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fragments.findFragmentByTag("ShopThanksPageFragment"));
        assertTrue(Basket.getInstance().getProducts().isEmpty());
    }

    @Test
    public void moreThanTheStockAnswers422AndEmptiesTheBasket() throws Exception {
        click(find(list, "Signed Poster"));
        click(top().findViewById(R.id.buy_now_btn));
        // Buy now, back and buy now again put two posters in the basket, more than the stock, so
        // paying gets the Not available dialog; its button empties the basket.
        home.onBackPressed();
        // The idle lets the back navigation finish before the second Buy now tap looks for the top
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        click(top().findViewById(R.id.buy_now_btn));
        pay(top());
        waitUntil("the dialog", 10000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.button) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Not available", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        click(dialog.findViewById(R.id.button));
        assertTrue(Basket.getInstance().getProducts().isEmpty());
    }

    @Test
    public void aSecondRefreshBeforeTheFirstAnswersListsEachRowOnce() throws Exception {
        RecyclerView recycler = list.findViewById(R.id.recycler);
        int rows = recycler.getAdapter().getItemCount();
        // The second refresh starts before the first answer arrives, and the row count afterwards
        // must match the count before both.
        shopFragment.refreshAdapter();
        shopFragment.refreshAdapter();
        // The wait does not end before 2 s have passed, which gives the second answer time to
        // land.
        long settled = System.currentTimeMillis() + 2000;
        waitUntil("both answers", 5000, () -> System.currentTimeMillis() > settled && recycler.getAdapter().getItemCount() > 0);
        assertEquals(rows, recycler.getAdapter().getItemCount());
    }

    /** The screen on top of the shop: the last one added to the home screen's container. */
    private View top() {
        return fragments.findFragmentById(R.id.container).getView();
    }

    private static void pay(View basket) {
        ((Switch) basket.findViewById(R.id.tos_switch)).setChecked(true);
        click(basket.findViewById(R.id.pay_with_card_btn));
    }
}
