package co.evrato.fancompanion.ui.navigation.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.shopify.buy.dataprovider.BuyClientError;
import com.shopify.buy.dataprovider.Callback;
import com.shopify.buy.model.Product;

import org.junit.AssumptionViolatedException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSettings;

/**
 * The shop tab against the shop stub (stubs/start.sh), with the sample project's settings. The
 * shop screens come into the build with HomeActivity (circular cluster); until then these tests
 * are skipped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp", shadows = ShopTest.TextToast.class)
public class ShopTest {

    /** A text toast as on API 29, the app's target: its view holds the TextView (Robolectric's has none). */
    @Implements(Toast.class)
    public static class TextToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            LinearLayout view = new LinearLayout(context);
            view.addView(new TextView(context));
            toast.setView(view);
            return toast;
        }
    }

    private AppCompatActivity activity;
    private FragmentManager fragments;

    @Before
    public void setUp() throws Exception {
        JsonObject project = new JsonParser().parse(new FileReader("stubs/lvis/project.json")).getAsJsonObject();
        AppSettings.init(project.getAsJsonObject("settings"));
        Basket.getInstance().getProducts().clear();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().visible().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.container);
        activity.setContentView(container);
        fragments = activity.getSupportFragmentManager();
    }

    @Test
    public void listPickPersonaliseAndPayThroughTheShopsCheckoutPage() throws Exception {
        View list = open("ShopFragment").getView();
        await(() -> find(list, "Personalised Mug") != null);
        assertNotNull(find(list, "Show Night Tee"));
        assertNull(find(list, "Launch Week Cap"));
        click(list.findViewById(R.id.close_icon));
        assertNull(find(list, "Official merchandise"));

        click(find(list, "Personalised Mug"));
        click(fragments.findFragmentByTag("ShopItemDetailsFragment").getView().findViewById(R.id.buy_now_btn));
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Black"));
        Dialog prompt = ShadowDialog.getLatestDialog();
        EditText name = prompt.findViewById(R.id.text_field);
        name.setText("AL EX");
        assertEquals("", name.getText().toString());
        name.setText("ALEXANDRA12");
        name.append("3");
        assertEquals("ALEXANDRA12", name.getText().toString());
        click(prompt.findViewById(R.id.add_btn));
        click(prompt.findViewById(R.id.add_btn));

        View basket = fragments.getFragments().get(fragments.getFragments().size() - 1).getView();
        assertNotNull(find(basket, "ALEXANDRA12"));
        assertNotNull(find(basket, "Black"));
        pay(basket);
        await(() -> fragments.findFragmentByTag("CheckoutWebViewFragment") != null);
        Fragment checkout = fragments.findFragmentByTag("CheckoutWebViewFragment");
        String page = checkout.getArguments().getString("key_url");
        assertTrue(page.startsWith("https://localhost:8455/checkouts/"));

        HttpURLConnection complete = (HttpURLConnection) new URL(page + "/complete").openConnection();
        complete.setRequestMethod("POST");
        complete.setInstanceFollowRedirects(false);
        String thankYou = new URL(new URL(page), complete.getHeaderField("Location")).toString();
        WebView web = checkout.getView().findViewById(R.id.web_view);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, thankYou));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fragments.findFragmentByTag("ShopThanksPageFragment"));
        assertTrue(Basket.getInstance().getProducts().isEmpty());
    }

    @Test
    public void moreThanTheStockAnswers422AndEmptiesTheBasket() throws Exception {
        List<Product> products = new ArrayList<>();
        ((RMApplication) activity.getApplication()).getAllProducts(1, new ArrayList<>(), new Callback<List<Product>>() {
            public void success(List<Product> result) {
                products.addAll(result);
            }

            public void failure(BuyClientError error) {
            }
        });
        await(() -> !products.isEmpty());
        for (Product poster : products) {
            if (poster.getTitle().equals("Signed Poster")) {
                long variant = poster.getVariants().get(0).getId();
                Basket.getInstance().getProducts().add(new Basket.BasketProduct(poster, variant, -1, null));
                Basket.getInstance().getProducts().add(new Basket.BasketProduct(poster, variant, -1, null));
            }
        }
        pay(open("ShopProductBuyFragment").getView());
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Not available", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        click(dialog.findViewById(R.id.button));
        assertTrue(Basket.getInstance().getProducts().isEmpty());
    }

    private Fragment open(String screen) throws Exception {
        Fragment fragment;
        try {
            fragment = (Fragment) Class.forName("co.evrato.fancompanion.ui.navigation.shop.fragments." + screen).newInstance();
        } catch (ClassNotFoundException e) {
            throw new AssumptionViolatedException(screen + " comes into the build with HomeActivity");
        }
        fragments.beginTransaction().add(R.id.container, fragment, screen).commitNow();
        return fragment;
    }

    private void pay(View basket) {
        ((Switch) basket.findViewById(R.id.tos_switch)).setChecked(true);
        click(basket.findViewById(R.id.pay_with_card_btn));
    }

    private static void click(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
