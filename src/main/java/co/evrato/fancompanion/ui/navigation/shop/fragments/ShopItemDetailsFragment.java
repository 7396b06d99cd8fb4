/*
 * Shows one shop product, read back from JSON: its title, price, an image pager and info links,
 * plus a ticking time-left bar when the product has a countdown; buying is switched off once that
 * time runs out. The buy button checks stock first. It then either offers a popup of variant
 * option values or takes the first variant, and passes the choice to promptCustomization. That
 * method either collects a short alphanumeric name through a preview-then-confirm dialog or goes
 * straight to addToBasket, which appends to the shared basket and pushes the buy screen. The
 * product field is set in onViewCreated and read by the later callbacks and by
 * onSaveInstanceState.
 */
package co.evrato.fancompanion.ui.navigation.shop.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.evrato.fancompanion.GAShopTracker;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.ui.navigation.shop.Basket;
import co.evrato.fancompanion.ui.navigation.shop.utils.Utils;
import co.evrato.mercury.fragm.SimpleWebViewFragment;
import co.evrato.mercury.tools.PopupTools;

import com.shopify.buy.model.Image;
import com.shopify.buy.model.OptionValue;
import com.shopify.buy.model.Product;
import com.shopify.buy.model.ProductVariant;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 * Arguments and saved state both carry the product as JSON under the key ARG_PRODUCT. The
 * countdown views are kept as fields because countdownTicker keeps updating them after
 * onViewCreated returns.
 */
public class ShopItemDetailsFragment extends Fragment {

    /**
     * Parsed in onViewCreated from saved state or arguments, and null before that.
     */
    private Product product;

    private TextView timeLeftText;
    private ProgressBar seekBar;
    private Button buyNowButton;

    /**
     * countdownTicker reposts itself on this handler every 330 ms, and onPause removes it.
     */
    private Handler handler = new Handler();

    /**
     * Shared by every tick; setTime overwrites it on each run, so minutes added in one tick never
     * carry into the next.
     */
    final Calendar calendar = Calendar.getInstance();

    private View countdownLayout;
    /**
     * The characters allowed in a personalised name, ASCII letters and digits, checked by
     * alphanumericFilter.
     */
    final String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    public ShopItemDetailsFragment() {
        super();
    }

    /**
     * toJsonString is called on product here, so product must be non-null.
     */
    public static ShopItemDetailsFragment newInstance(Product product) {
        ShopItemDetailsFragment fragment = new ShopItemDetailsFragment();
        Bundle args = new Bundle();
        args.putString("ARG_PRODUCT", product.toJsonString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same key as the arguments, so onViewCreated prefers this copy after the
        // fragment is recreated.
        outState.putString("ARG_PRODUCT", product.toJsonString());
        super.onSaveInstanceState(outState);
    }

    /**
     * Without a countdown the row is hidden and no ticker runs; otherwise the first tick is posted
     * with no delay and each tick schedules the next.
     */
    private void refreshCountdown() {
        if (!Utils.hasCountdown(product)) {
            countdownLayout.setVisibility(View.GONE);
        } else {
            handler.postDelayed(countdownTicker, 0);
        }
    }

    /**
     * Each tick first schedules the next one 330 ms later, then sets the expiry to the publish
     * time plus the hour value converted to whole minutes. For example, 1.5 hours adds 90 minutes,
     * while the int cast turns 0.01 hours (0.6 minutes) into 0.
     */
    private Runnable countdownTicker = new Runnable() {

        @Override
        public void run() {
            handler.postDelayed(countdownTicker, 330);
            Date date = product.getPublishedAtDate();
            float hoursToBeValid = Utils.parseProductTags(product);
            calendar.setTime(date);
            calendar.add(Calendar.MINUTE, (int) (hoursToBeValid * 60));

            long expiringDateInMillis = calendar.getTimeInMillis();
            // Negative or zero once the expiry has passed, which sends the tick to the else
            // branch.
            long millisLeftToBeValid = expiringDateInMillis - System.currentTimeMillis();

            if (millisLeftToBeValid > 0) {
                // Progress is the share of the whole window still left. Published at 12:00 with 2
                // hours gives a 120-minute window, so at 13:30 the 30 minutes left give (30 / 120)
                // * 100 = 25.
                int seekProgress = (int) (((float) millisLeftToBeValid / (float) (expiringDateInMillis - date.getTime())) * 100);
                timeLeftText.setText(Utils.convertMillisecondsToHHMmSs(millisLeftToBeValid));
                seekBar.setProgress(seekProgress);
            } else {
                // On expiry the row is hidden and the tick already posted at the top of run is
                // removed, which ends the loop; the buy button is then disabled.
                countdownLayout.setVisibility(View.GONE);
                handler.removeCallbacks(countdownTicker);
                buyNowButton.setEnabled(false);
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A bundle saved by onSaveInstanceState wins over the original arguments.
        if (savedInstanceState != null) {
            product = Product.fromJson(savedInstanceState.getString("ARG_PRODUCT"));
        } else {
            product = Product.fromJson(getArguments().getString("ARG_PRODUCT"));
        }

        TextView name = (TextView) view.findViewById(R.id.item_name);
        TextView cost = (TextView) view.findViewById(R.id.item_cost);
        TextView timeLeftLabel = (TextView) view.findViewById(R.id.item_time_left_label);
        timeLeftText = (TextView) view.findViewById(R.id.item_time_left);
        seekBar = (ProgressBar) view.findViewById(R.id.item_seek_bar);
        timeLeftLabel.setText(AppSettings.getString("shop_countdown_copy"));

        // After the first layout, sets the minimum width to that width plus 10 px and removes the
        // listener. The view therefore cannot become narrower than its first width as the digits
        // change.
        timeLeftText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                timeLeftText.setMinWidth(right - left + 10);
                timeLeftText.removeOnLayoutChangeListener(this);
            }
        });

        countdownLayout = view.findViewById(R.id.countdown_layout);
        // Must follow the lookup of countdownLayout, since refreshCountdown may hide it at once.
        refreshCountdown();

        TextView productInfoText = (TextView) view.findViewById(R.id.product_info_text);
        TextView sizeGuideText = (TextView) view.findViewById(R.id.size_guide_text);
        TextView deliveryText = (TextView) view.findViewById(R.id.delivery_text);
        productInfoText.setText(AppSettings.getString("shop_product_info_caption"));
        sizeGuideText.setText(AppSettings.getString("shop_size_guide_caption"));
        deliveryText.setText(AppSettings.getString("shop_delivery_info_caption"));

        View productInfoButton = view.findViewById(R.id.info_layout);
        View sizeGuideButton = view.findViewById(R.id.size_guide_layout);
        View deliveryButton = view.findViewById(R.id.delivery_layout);
        productInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProductInfo();
            }
        });

        sizeGuideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(AppSettings.getString("shop_size_guide_url"));
                RMApplication.shopTracker.trackEvent(GAShopTracker.Category.SIZE_GUIDE, GAShopTracker.Action.VIEW);
            }
        });

        deliveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(AppSettings.getString("shop_delivery_info_url"));
                RMApplication.shopTracker.trackEvent(GAShopTracker.Category.DELIVERY_AND_RETURNS, GAShopTracker.Action.VIEW);
            }
        });

        // The size guide row and its divider are hidden whatever the product.
        sizeGuideButton.setVisibility(View.GONE);
        view.findViewById(R.id.size_divider).setVisibility(View.GONE);

        buyNowButton = (Button) view.findViewById(R.id.buy_now_btn);
        // The label follows the same customization-tag test that promptCustomization later uses to
        // choose between the name dialog and adding at once.
        buyNowButton.setText(AppSettings.getString(
                Utils.hasCustomizationTags(product)
                        ? "shop_personalise_button"
                        : "shop_add_to_basket_button"));

        buyNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracked with the product title before stock is checked, so taps on out-of-stock
                // products are counted too.
                RMApplication.shopTracker.trackEvent(GAShopTracker.Category.BUY_NOW, GAShopTracker.Action.CLICK, product.getTitle());

                // An out-of-stock product gets an error dialog whose button pops the back stack,
                // and nothing is added to the basket.
                if (!product.isAvailable()) {
                    Utils.showErrorDialog(getActivity(),
                            AppSettings.getString("error_title_product_is_out_of_stock"),
                            AppSettings.getString("error_message_product_is_out_of_stock"),
                            getActivity().getString(R.string.ok),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getActivity().getSupportFragmentManager().popBackStack();
                                }
                            }
                    );

                    return;
                }

                // Without option tags, only the first of these variants is used, with option id
                // -1. A product with no variants just shows a toast.
                final List<ProductVariant> variants = product.getVariants();
                final boolean hasOptionVariantTags = Utils.hasVariantOptionTags(product);

                if (hasOptionVariantTags) {
                    final LinearLayout content = new LinearLayout(getActivity());
                    final AppCompatDialog bottomSheetDialog;

                    // On tablets an AlertDialog is built and its window x offset grows by half of
                    // tablet_tab_text_image_width; phones get a bottom sheet. Both hold the same
                    // content layout.
                    if (RMApplication.isTablet) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setView(content);
                        bottomSheetDialog = builder.create();
                        WindowManager.LayoutParams wmlp = bottomSheetDialog.getWindow().getAttributes();
                        wmlp.x += getActivity().getResources().getDimensionPixelSize(R.dimen.tablet_tab_text_image_width) / 2;
                        bottomSheetDialog.getWindow().setAttributes(wmlp);
                    } else {
                        bottomSheetDialog = new BottomSheetDialog(getActivity());
                        bottomSheetDialog.setContentView(content);
                    }

                    content.setOrientation(LinearLayout.VERTICAL);
                    content.setBackgroundResource(R.color.white);

                    View headerLayout = View.inflate(getActivity(), R.layout.shop_variant_selection_popup_header, null);
                    TextView headerLabel = (TextView) headerLayout.findViewById(R.id.header_label);
                    headerLabel.setText(AppSettings.getString("shop_size_popup_title"));
                    content.addView(headerLayout);

                    for (final ProductVariant variant : variants) {
                        // Variants without option values add no rows.
                        List<OptionValue> optionValues = variant.getOptionValues();

                        if (optionValues != null && optionValues.size() > 0) {
                            for (final OptionValue optionValue : optionValues) {
                                if (hasOptionVariantTags) {
                                    View itemLayout = View.inflate(getActivity(), R.layout.shop_variant_selection_popup_item, null);
                                    TextView label = (TextView) itemLayout.findViewById(R.id.option_label);
                                    // An out-of-stock variant still gets a row, grey and labelled
                                    // with size_out_of_stock, but the click check below ignores
                                    // taps on it.
                                    if (variant.isAvailable()) {
                                        label.setText(optionValue.getValue());
                                    } else {
                                        label.setText(getActivity().getString(R.string.size_out_of_stock, optionValue.getValue()));
                                        label.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                                    }

                                    // Copied to a final local so each row listener dismisses the
                                    // same popup, whichever dialog type was built.
                                    final AppCompatDialog popupDialog = bottomSheetDialog;
                                    itemLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // only a variant that is available can be selected
                                            if (variant.isAvailable()) {
                                                if (popupDialog.isShowing()) {
                                                    popupDialog.dismiss();
                                                }

                                                // Passes the tapped value's option id; the variant
                                                // itself is passed separately.
                                                promptCustomization(variant, optionValue.getOptionId());
                                            }
                                        }
                                    });

                                    content.addView(itemLayout);
                                }
                            }
                        }
                    }

                    // Shown after all rows are added; if no variant has option values, the popup
                    // holds only the header.
                    bottomSheetDialog.show();
                } else if (product.getVariants() != null && product.getVariants().size() > 0) {
                    promptCustomization(product.getVariants().get(0), -1);
                } else {
                    PopupTools.showToast(getActivity(), getResources().getString(R.string.shop_no_variants));
                }
            }
        });

        name.setText(product.getTitle());

        // Shows the first variant's price, or the product minimum when there are no variants.
        if (product.getVariants() != null && product.getVariants().size() > 0) {
            cost.setText(Utils.formatPrice(product.getVariants().get(0).getPrice()));
        } else {
            cost.setText(Utils.formatPrice(product.getMinimumPrice()));
        }

        CircleIndicator indicator = (CircleIndicator) view.findViewById(R.id.indicator);
        ViewPager pager = (ViewPager) view.findViewById(R.id.viewpager);

        ImagePagerAdapter adapter = new ImagePagerAdapter();

        List<Image> images = product.getImages();

        // The pager and indicator are wired only when the product has images; otherwise the pager
        // keeps no adapter.
        if (images != null && images.size() > 0) {
            for (Image image : images) {
                adapter.addImageUrl(image.getSrc());
            }

            pager.setAdapter(adapter);
            indicator.setViewPager(pager);
        }
    }

    /**
     * Rejects an inserted chunk whole if any character is outside alphabet: it returns an empty
     * replacement and shows a toast, while null keeps the input as typed. Pasting AB-1 therefore
     * inserts nothing rather than AB1.
     */
    private InputFilter alphanumericFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (alphabet.indexOf(source.charAt(i)) == -1) {
                    PopupTools.showToast(getActivity(), AppSettings.getString("shop_personalise_popup_error"));
                    return "";
                }
            }

            return null;
        }
    };

    /**
     * Products with customization tags open a name dialog before adding; others are added at once
     * with a null customization. optionValueId is -1 when the product has no option tags.
     */
    private void promptCustomization(final ProductVariant variant, final long optionValueId) {
        if (Utils.hasCustomizationTags(product)) {
            final View content = View.inflate(getActivity(), R.layout.shop_item_customization_popup, null);
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(content);
            final AlertDialog dialog = builder.create();

            final Button addBtn = (Button) content.findViewById(R.id.add_btn);
            final EditText textField = (EditText) content.findViewById(R.id.text_field);
            TextView title = (TextView) content.findViewById(R.id.title);
            TextView body = (TextView) content.findViewById(R.id.body);
            final TextView previewName = (TextView) content.findViewById(R.id.preview_name);

            title.setText(AppSettings.getString("shop_personalise_popup_title"));
            body.setText(AppSettings.getString("shop_personalise_popup_body"));

            // Second step: adds to the basket only when the text is non-empty, closing the dialog
            // first.
            final View.OnClickListener confirmation = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = textField.getText().toString();
                    if (name.length() > 0) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        addToBasket(variant, optionValueId, name);
                    }
                }
            };

            // First step: shows the typed text as a preview and switches the button to the confirm
            // listener and the add-to-basket label.
            final View.OnClickListener preview = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewName.setVisibility(View.VISIBLE);
                    previewName.setText(textField.getText().toString());
                    addBtn.setText(AppSettings.getString("shop_add_to_basket_button"));
                    addBtn.setOnClickListener(confirmation);
                }
            };

            // The button starts in preview mode, disabled and half transparent, until some text is
            // entered.
            addBtn.setOnClickListener(preview);
            addBtn.setText(AppSettings.getString("shop_preview_name_button"));
            addBtn.setEnabled(false);
            addBtn.setAlpha(0.5f);

            // The filters run in order, so a chunk is checked for allowed characters before
            // LengthFilter caps the field at 11 characters in total.
            textField.setFilters(new InputFilter[]{ alphanumericFilter, new InputFilter.LengthFilter(11)});
            textField.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clearing the field resets to the preview step, so any new text must be
                    // previewed again before it can be confirmed.
                    if (textField.getText().toString().equals("")) {
                        previewName.setVisibility(View.GONE);
                        addBtn.setOnClickListener(preview);
                        addBtn.setText(AppSettings.getString("shop_preview_name_button"));
                        addBtn.setEnabled(false);
                        addBtn.setAlpha(0.5f);
                        previewName.setVisibility(View.GONE);
                    } else {
                        addBtn.setEnabled(true);
                        addBtn.setAlpha(1.0f);
                        // Editing after a preview keeps the preview text in step with the field,
                        // without leaving confirm mode.
                        if (previewName.getVisibility() == View.VISIBLE) {
                            previewName.setText(textField.getText().toString());
                        }
                    }


                }
            });

            textField.requestFocus();

            // Focus is requested first, and the keyboard request is posted 15 ms later.
            textField.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(textField, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 15);

            // Replaces the window's default background with a transparent one, so only the
            // inflated layout is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Tablets use the same half-dimension x shift as the variant popup.
            if (RMApplication.isTablet) {
                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                wmlp.x += getContext().getResources().getDimensionPixelSize(R.dimen.tablet_tab_text_image_width) / 2;
                dialog.getWindow().setAttributes(wmlp);
            }

            dialog.show();
        } else {
            addToBasket(variant, optionValueId, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume restarts the countdown through refreshCountdown.
        handler.removeCallbacks(countdownTicker);

        // refresh products state
        if (getActivity() != null) {
            // Only the first ShopFragment found in the activity's manager is refreshed.
            for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment instanceof ShopFragment) {
                    ((ShopFragment) fragment).refreshAdapter();
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCountdown();
    }

    /**
     * Stores -1 as the variant id when no variant is given. The buy screen is added over this one
     * in R.id.container with a back-stack entry, so back returns here.
     */
    private void addToBasket(ProductVariant productVariant, long optionValueId, String customization) {
        Basket.BasketProduct basketProduct = new Basket.BasketProduct(
                product,
                productVariant != null ? productVariant.getId() : -1,
                optionValueId,
                customization);
        Basket.getInstance().getProducts().add(basketProduct);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, new ShopProductBuyFragment());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void openProductInfo() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Product info opens as a web view of the product's HTML body, tagged with the class's
        // simple name.
        transaction.add(R.id.container, InfoWebViewFragment.newInstance(product.getBodyHtml()), InfoWebViewFragment.class.getSimpleName());
        transaction.addToBackStack(null);
        transaction.commit();
        RMApplication.shopTracker.trackEvent(GAShopTracker.Category.PRODUCT_INFO, GAShopTracker.Action.VIEW);
    }


    /**
     * Opens url in a SimpleWebViewFragment with null as the second argument, stacked over this
     * screen with a back-stack entry.
     */
    private void openWebPage(String url) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, SimpleWebViewFragment.newInstance(url, null), SimpleWebViewFragment.class.getSimpleName());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Only inflates the layout; the product is restored and the views are filled in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop_item_info, container, false);
    }

    /**
     * Pages over a list of image URLs. All URLs are added before setAdapter, so the count is fixed
     * when the pager first reads it.
     */
    class ImagePagerAdapter extends PagerAdapter {

        private List<String> imageUrls = new ArrayList<>();

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        public void addImageUrl(String url) {
            imageUrls.add(url);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imagePageView = View.inflate(getActivity(), R.layout.fragment_shop_item_info_pager_item, null);

            ImageView imageView = (ImageView) imagePageView.findViewById(R.id.item_image);
            final String url = imageUrls.get(position);

            // An empty URL shows a padded placeholder on the accent colour, centred. Otherwise
            // Picasso loads the image cropped to fill, with padding and background cleared.
            if (!TextUtils.isEmpty(url)) {
                Picasso.with(getActivity())
                        .load(url)
                        .into(imageView);

                 imageView.setPadding(0, 0, 0, 0);
                 imageView.setBackground(null);
                 imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.padding_xx_large);
                imageView.setPadding(padding, padding, padding, padding);
                imageView.setBackgroundResource(R.color.colorAccent);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
            }

            container.addView(imagePageView);

            return imagePageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == object;
        }
    }
}
