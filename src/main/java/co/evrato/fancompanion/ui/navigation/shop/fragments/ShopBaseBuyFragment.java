/*
 * Base dialog for the basket and checkout screen: it lists the shared Basket's items with a total,
 * offers an add-on product and starts a hosted checkout. onViewCreated wires the checkout controls
 * first, then builds the item list, the offer and the layout switch. The remove and add-on buttons
 * rebuild those three parts from the Basket. Paying creates a checkout through the app's buy
 * client and hands its web URL to the subclass's openWebPaymentFragment. Leaving the screen,
 * emptying the basket and closing the thanks page all go through one runnable on a shared handler
 * that pops the back stack.
 */
package co.evrato.fancompanion.ui.navigation.shop.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import co.evrato.fancompanion.GAShopTracker;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.navigation.shop.Basket;
import co.evrato.fancompanion.ui.navigation.shop.utils.Utils;

import com.google.android.gms.wallet.MaskedWallet;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.shopify.buy.dataprovider.BuyClientError;
import com.shopify.buy.dataprovider.Callback;
import com.shopify.buy.model.Checkout;
import com.shopify.buy.model.Image;
import com.shopify.buy.model.LineItem;
import com.shopify.buy.model.OptionValue;
import com.shopify.buy.model.Product;
import com.shopify.buy.model.ProductVariant;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public abstract class ShopBaseBuyFragment extends DialogFragment {

    private static final String TAG = "ShopBaseBuyFragment";

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment, where the posted runnables then run.
     */
    private Handler handler = new Handler();

    /** Activity that the thanks page was opened on, for a dialog dismissed since (tablet). */
    private FragmentActivity thanksHost;

    /**
     * Pops three entries off the host's back stack and turns navigation back on for a
     * HomeActivity. It prefers the current activity and falls back to thanksHost, clearing that
     * field so the stored reference is used at most once. Any exception during the pops is only
     * logged.
     */
    private Runnable popBackStackRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                FragmentActivity activity = getActivity() != null ? getActivity() : thanksHost;
                thanksHost = null;
                if (activity != null) {
                    activity.getSupportFragmentManager().popBackStack();
                    activity.getSupportFragmentManager().popBackStack();
                    activity.getSupportFragmentManager().popBackStack();

                    if (activity instanceof HomeActivity) {
                        ((HomeActivity) activity).setNavigationEnabled(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Uses the current activity, so it must be called while attached. A caller that may already be
     * detached should pass the activity to the overload below.
     */
    protected void openThanksPage() {
        openThanksPage(getActivity());
    }

    /**
     * Empties the basket, adds the thanks page on top of R.id.container as a back-stack entry, and
     * locks navigation in a HomeActivity. Three seconds later the pop runnable removes it and
     * unlocks navigation.
     */
    protected void openThanksPage(FragmentActivity activity) {
        Basket.getInstance().getProducts().clear();

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, new ShopThanksPageFragment(), ShopThanksPageFragment.class.getSimpleName());
        transaction.addToBackStack(null);
        transaction.commit();

        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).setNavigationEnabled(false);
        }

        // Kept so the delayed pop still has an activity if this dialog is dismissed before it
        // runs.
        thanksHost = activity;
        // Removing any pending run first means a second call restarts the 3000 ms delay rather
        // than queueing another set of three pops.
        handler.removeCallbacks(popBackStackRunnable);
        handler.postDelayed(popBackStackRunnable, 3000);
    }

    /**
     * Subclasses decide how to show plain web content, such as the terms page.
     */
    protected abstract void openWebFragment(String url);

    /**
     * Receives the checkout's web URL once the buy client has created the checkout.
     */
    protected abstract void openWebPaymentFragment(String url);

    private TextView totalCostView;

    /**
     * Order matters: bindCheckoutButtons assigns totalCostView, and populateProducts writes the
     * total into it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindCheckoutButtons(view);
        bindViews(view);
    }

    /**
     * Rebuilds everything that depends on the basket contents and is called again after each add
     * or remove. The checkout buttons are bound only once.
     */
    private void bindViews(View view) {
        populateProducts(view);
        bindSpecialOffer(view);
        bindAddAnotherItem(view);
    }

    private void bindCheckoutButtons(View cardView) {
        TextView tosLabel = (TextView) cardView.findViewById(R.id.tos_label);
        TextView tosAcceptText = (TextView) cardView.findViewById(R.id.tos_accept_text);
        totalCostView = (TextView) cardView.findViewById(R.id.total_cost);
        TextView totalCostLabel = (TextView) cardView.findViewById(R.id.total_label);
        Switch tosSwitch = (Switch) cardView.findViewById(R.id.tos_switch);

        Button addAnotherItem = (Button) cardView.findViewById(R.id.add_another_item);

        final Button payWithCard = (Button) cardView.findViewById(R.id.pay_with_card_btn);
        final Button androidPay = (Button) cardView.findViewById(R.id.android_pay_btn);

        // Both pay buttons start disabled and faded. The terms switch listener below is what
        // enables them.
        payWithCard.setEnabled(false);
        payWithCard.setAlpha(0.5f);

        androidPay.setEnabled(false);
        androidPay.setAlpha(0.5f);

        addAnotherItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posted rather than run directly, so the pops happen after this click callback
                // returns.
                handler.post(popBackStackRunnable);
            }
        });

        // Button and label texts come from AppSettings keys rather than string resources.
        payWithCard.setText(AppSettings.getString("shop_checkout_button"));
        totalCostLabel.setText(AppSettings.getString("shop_total_caption"));

        tosLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebFragment(AppSettings.getString("shop_terms_conditions_url"));
            }
        });

        tosSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When checked, both buttons are enabled at full opacity. When unchecked, they
                // return together to disabled at 0.5 alpha.
                payWithCard.setEnabled(isChecked);
                payWithCard.setAlpha(isChecked ? 1f : 0.5f);

                androidPay.setEnabled(isChecked);
                androidPay.setAlpha(isChecked ? 1f : 0.5f);
            }
        });

        payWithCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCheckout();
            }
        });

        androidPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Removes the old rows before inflating one row per Basket entry into products_container, so
     * repeated calls do not duplicate rows.
     */
    private void populateProducts(final View rootView) {
        LinearLayout productsLayout = (LinearLayout) rootView.findViewById(R.id.products_container);
        productsLayout.removeAllViews();

        for (final Basket.BasketProduct basketProduct : Basket.getInstance().getProducts()) {
            final Product product = basketProduct.getProduct();
            ProductVariant productVariant = basketProduct.getProductVariant();

            final String personalizationNote = basketProduct.getPersonalizationNote();

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // Inflated without a parent. The layout params built above are applied when the row is
            // added.
            LinearLayout basketProductLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.shop_basket_product, null);

            ImageView productImage = (ImageView) basketProductLayout.findViewById(R.id.product_photo);
            TextView productName = (TextView) basketProductLayout.findViewById(R.id.product_name);
            TextView personalizationNoteLabel = (TextView) basketProductLayout.findViewById(R.id.product_note_label);
            TextView personalizationNoteView = (TextView) basketProductLayout.findViewById(R.id.product_note);
            TextView variantLabel = (TextView) basketProductLayout.findViewById(R.id.product_variant_label);
            TextView variantValue = (TextView) basketProductLayout.findViewById(R.id.product_variant);
            TextView costLabel = (TextView) basketProductLayout.findViewById(R.id.product_cost);
            ImageView removeButton = (ImageView) basketProductLayout.findViewById(R.id.product_remove);

            // A variant without an image gets the accent colour as a placeholder background. With
            // an image, the background is cleared so it does not show around the picture.
            if (!TextUtils.isEmpty(productVariant.getImageUrl())) {
                Picasso.with(getActivity()).load(productVariant.getImageUrl()).into(productImage);
                productImage.setBackground(null);
            } else {
                productImage.setBackgroundResource(R.color.colorAccent);
            }


            productName.setText(product.getTitle());
            costLabel.setText(Utils.formatPrice(productVariant.getPrice()));

            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes this exact entry. If the basket becomes empty, the screen closes
                    // through the pop runnable; otherwise the whole view is rebuilt to drop the
                    // row and update the total.
                    Basket.getInstance().getProducts().remove(basketProduct);

                    if (Basket.getInstance().getProducts().size() == 0) {
                        handler.post(popBackStackRunnable);
                    } else {
                        bindViews(rootView);
                    }
                }
            });

            // The note label and value are filled only when a note exists. Otherwise they keep the
            // state the inflated layout gives them.
            if (personalizationNote != null) {
                personalizationNoteLabel.setVisibility(View.VISIBLE);
                personalizationNoteLabel.setText(R.string.shop_personalization_note);

                personalizationNoteView.setText(personalizationNote);
            }

            OptionValue variantOption = basketProduct.getVariantOption();
            if (variantOption != null) {
                variantLabel.setVisibility(View.VISIBLE);
                variantLabel.setText(variantOption.getName() + ":");
                variantValue.setText(variantOption.getValue());
            }

            productsLayout.addView(basketProductLayout, layoutParams);
        }

        // Prices are strings, parsed as doubles and summed. For example, "10.00" and "5.50" total
        // 15.5 before formatting.
        double sum = 0;

        for (Basket.BasketProduct product : Basket.getInstance().getProducts()) {
            sum += Double.valueOf(product.getProductVariant().getPrice()).doubleValue();
        }

        totalCostView.setText(Utils.formatPrice(sum));
    }

    /**
     * Scans every product the application has loaded and returns the last one with add-on tags, or
     * null if none has them.
     */
    private Product findAddonProduct() {
        final Product[] addonProduct = {null};

        RMApplication application = (RMApplication) getActivity().getApplication();
        for (Product product : application.getAvailableProducts()) {
            if (Utils.hasAddonTags(product)) {
                addonProduct[0] = product;
            }
        }
        return addonProduct[0];
    }

    /**
     * Also true for an empty basket, since no entry is there to set the flag to false.
     */
    private boolean allProductsHaveAddonTags() {
        boolean isAddons = true;
        for (Basket.BasketProduct basketProduct : Basket.getInstance().getProducts()) {
            Product basketProd = basketProduct.getProduct();
            if (!Utils.hasAddonTags(basketProd)) {
                isAddons = false;
            }
        }
        return isAddons;
    }

    private void bindSpecialOffer(final View rootView) {
        final Product addonProduct = findAddonProduct();
        final View offer = rootView.findViewById(R.id.special_offer_layout);
        // The offer shows only when an add-on exists and has at least one variant. Its first
        // variant supplies the price and the id used when it is added.
        if (addonProduct != null
                && addonProduct.getVariants().size() > 0) {
            final ProductVariant variant = addonProduct.getVariants().get(0);

            offer.setVisibility(View.VISIBLE);

            final ImageView productImageView = (ImageView) offer.findViewById(R.id.product_photo);
            final TextView productNameView = (TextView) offer.findViewById(R.id.product_name);
            TextView productCostView = (TextView) offer.findViewById(R.id.product_cost);
            final Button addToBasket = (Button) offer.findViewById(R.id.add_to_basket);

            if (addonProduct.getImages() != null && addonProduct.getImages().size() > 0) {
                Picasso.with(getActivity()).load(addonProduct.getImages().get(0).getSrc()).into(productImageView);
                productImageView.setBackground(null);
            } else {
                productImageView.setBackgroundResource(R.color.colorAccent);
            }

            productNameView.setText(addonProduct.getTitle());
            productCostView.setText(Utils.formatPrice(variant.getPrice()));

            addToBasket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap adds another entry, then rebuilds the screen so the new row and the
                    // new total appear.
                    Basket.BasketProduct basketProduct = new Basket.BasketProduct(addonProduct, variant.getId(), -1L, null);
                    Basket.getInstance().getProducts().add(basketProduct);

                    bindViews(rootView);
                }
            });
        } else {
            offer.setVisibility(View.GONE);
        }
    }

    /**
     * When every basket item is an add-on, or the basket is empty, the continue-shopping block is
     * shown and the checkout block is hidden.
     */
    private void bindAddAnotherItem(View view) {
        boolean onlyAddons = allProductsHaveAddonTags();

        View checkoutLayoutContainer = view.findViewById(R.id.checkout_layout);
        View addAnotherItemLayoutContainer = view.findViewById(R.id.add_another_item_layout);

        addAnotherItemLayoutContainer.setVisibility(onlyAddons ? View.VISIBLE : View.GONE);
        // Equivalent to !onlyAddons, with the boolean boxed for the comparison, so exactly one of
        // the two containers is visible.
        checkoutLayoutContainer.setVisibility(java.lang.Boolean.FALSE.equals(onlyAddons) ? View.VISIBLE : View.GONE);

        View continueShopping = addAnotherItemLayoutContainer.findViewById(R.id.continue_shopping);

        continueShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.post(popBackStackRunnable);
            }
        });
    }

    /**
     * Builds one line item per basket entry and a note string that groups personalization notes by
     * variant id. For example, two entries of variant 42 with notes "A" and "B" give
     * {"42":["A","B"]}. Product titles are joined with commas, e.g. "Shirt,Mug", for the analytics
     * event. That event is sent right after the request starts, before its asynchronous result
     * arrives.
     */
    private void startCheckout() {
        JsonObject notes = new JsonObject();
        String productNames = "";
        List<LineItem> items = new ArrayList<>();

        List<Basket.BasketProduct> products = Basket.getInstance().getProducts();
        for (int i = 0; i < products.size(); i++) {
            Basket.BasketProduct basketProduct = products.get(i);
            items.add(new LineItem(basketProduct.getProductVariant()));

            if (basketProduct.getPersonalizationNote() != null) {
                String variantId = String.valueOf(basketProduct.getProductVariant().getId());
                JsonArray array;
                if (notes.has(variantId)) {
                    array = notes.get(variantId).getAsJsonArray();
                } else {
                    array = new JsonArray();
                }
                array.add(basketProduct.getPersonalizationNote());
                // Adding under an existing key replaces the entry with the same array, which
                // already holds the new note.
                notes.add(variantId, array);
            }

            productNames += basketProduct.getProduct().getTitle();

            if (i < products.size() - 1) {
                productNames += ",";
            }
        }

        Checkout checkout = new Checkout();
        checkout.setLineItems(items);
        checkout.setNote(notes.toString());

        RMApplication.getBuyClient().createCheckout(checkout, new Callback<Checkout>() {
            @Override
            public void success(Checkout checkout) {
                // The callback can arrive after the dialog is detached, and then nothing is
                // opened.
                if (getActivity() == null) {
                    return;
                }
                openPaymentPage(checkout);
            }

            void openPaymentPage(Checkout checkout) {
                openWebPaymentFragment(checkout.getWebUrl());
            }

            @Override
            public void failure(BuyClientError error) {
                String dialogTitle = AppSettings.getString("error_title_checkout_start_failed");
                String dialogMessage = AppSettings.getString("error_message_checkout_start_failed");

                View.OnClickListener positiveButtonListener = null;

                // Reading the HTTP code can throw, for example when the error carries no response.
                // The generic title and message then stay.
                try {
                    final int errorCode = error.getRetrofitResponse().code();

                    // HTTP 422 is treated as an unavailable product: the dialog says so, and its
                    // OK button empties the basket and closes the screen.
                    if (errorCode == 422) {
                        dialogTitle = AppSettings.getString("error_title_product_is_not_available");
                        dialogMessage = AppSettings.getString("error_message_product_is_not_available");

                        positiveButtonListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Basket.getInstance().getProducts().clear();
                                handler.post(popBackStackRunnable);
                            }
                        };
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A detached fragment shows no dialog at all.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                Utils.showErrorDialog(activity, dialogTitle, dialogMessage, activity.getString(R.string.ok), positiveButtonListener);
            }
        });

        RMApplication.shopTracker.trackEvent(GAShopTracker.Category.PAY_WITH_CARD, GAShopTracker.Action.CLICK, productNames);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 shows a failure toast. Code 500 reads the masked wallet when the result
        // is OK, ignores a cancel and toasts for any other result. All other codes go to the
        // default handling.
        switch (requestCode) {
            case 1:
                Toast.makeText(getActivity(), "Android pay finishes with an error", Toast.LENGTH_LONG).show();
                break;
            case 500:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        if (data != null) {
                            MaskedWallet wallet = data.getParcelableExtra("com.google.android.gms.wallet.EXTRA_MASKED_WALLET");
                            Toast.makeText(getActivity(), "Pay successful for email "
                                    + wallet.getEmail(), Toast.LENGTH_LONG).show();
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                    default:
                        Toast.makeText(getActivity(), "Unknown result code for wallet", Toast.LENGTH_LONG).show();
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
