/*
 * Static helpers for the shop screens: an error dialog sized for phone or tablet, HTML and price
 * formatting, date and duration strings, and checks on a Shopify product's tags and variants.
 * Countdowns are driven by tags. hasCountdown looks for any tag containing "hrs", and
 * parseProductTags reads the hours from such a tag. hasCountdownEnded adds those hours to the
 * publish date and compares the result with the current time. The add-on and personalise checks
 * instead match whole tags, ignoring case.
 */
package co.evrato.fancompanion.ui.navigation.shop.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import androidx.appcompat.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.mercury.tools.DeviceTools;

import com.shopify.buy.model.OptionValue;
import com.shopify.buy.model.Product;
import com.shopify.buy.model.ProductVariant;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Utils {

    /**
     * Both tag values are compared against whole tags with equalsIgnoreCase.
     */
    public static final String SHOP_ADDON_TAG = "add-on";
    public static final String SHOP_PERSONALIZE_TAG = "personalise";

    /**
     * The dialog can't be cancelled by back or outside taps, so its button is the only way out.
     * The button dismisses the dialog first, then calls listener, if one is given, with the button
     * view.
     */
    public static void showErrorDialog(Context context, String title, String text, String buttonText, final View.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        View errorView = View.inflate(context, R.layout.dialog_error, null);
        TextView tvTitle = (TextView) errorView.findViewById(R.id.title);
        TextView tvText = (TextView) errorView.findViewById(R.id.text);
        Button button = (Button) errorView.findViewById(R.id.button);
        tvTitle.setText(title);
        tvText.setText(text);
        button.setText(buttonText);
        builder.setView(errorView);
        final Dialog dialog = builder.create();
        dialog.show();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null)
                    listener.onClick(v);
            }
        });
        // Tablets use a fixed dimension for the width, while phones take 85% of the screen width,
        // so 1080 px gives 918. The height keeps the window's current value.
        int width = RMApplication.isTablet
                ? context.getResources().getDimensionPixelSize(R.dimen.tablet_dialog_width)
                : (int) (DeviceTools.getDeviceMetrics(context.getApplicationContext()).widthPixels * 0.85);
        dialog.getWindow().setLayout(width, dialog.getWindow().getAttributes().height);

        // On tablets, shift the dialog right by half the tab width.
        if (RMApplication.isTablet) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.x += context.getResources().getDimensionPixelSize(R.dimen.tablet_tab_text_image_width) / 2;
            dialog.getWindow().setAttributes(params);
        }
    }

    public static Spanned fromHtml(String html) {
        // Android N and later take a mode flag; older versions only have the one-argument form.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(html);
    }

    public static String formatPrice(String price) {
        double priceDouble = 0;
        // Null or unparseable input leaves the price at 0, which prints as £0.
        try {priceDouble = Double.parseDouble(price);} catch (Exception ignore) {}
        int priceInt = (int) priceDouble;
        // Whole amounts drop the decimals: "12.0" gives £12, while "12.5" gives £12.50. The
        // decimal separator follows the default locale.
        if (priceDouble == priceInt)
            return String.format(Locale.getDefault(), "\u00a3%d", priceInt);
        return String.format(Locale.getDefault(), "\u00a3%.02f", priceDouble);
    }

    /**
     * Same rule as the String overload, without the parsing step.
     */
    public static String formatPrice(double price) {
        int priceInt = (int) price;
        if (price == priceInt)
            return String.format(Locale.getDefault(), "\u00a3%d", priceInt);
        return String.format(Locale.getDefault(), "\u00a3%.02f", price);
    }

    public static String formatDateDefault(Date date) {
        // HH is the 24-hour clock, so 14:05 shows as 14:05.
        return formatDate(date, "dd.MM -- HH:mm:ss");
    }

    private static String formatDate(Date date, String format) {
        // Returns null for a null date. A new formatter is built on each call.
        if (date != null) {
            SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
            return formatter.format(date);
        }
        return null;
    }

    public static boolean hasCountdownEnded(Product product) {
        if (!Utils.hasCountdown(product))
            return false;

        // With a "48hrs" tag the expiry is the publish date plus 2880 minutes. The countdown
        // counts as ended once that moment is now or in the past.
        Date releaseDate = product.getPublishedAtDate();
        float hours = Utils.parseProductTags(product);

        Calendar expirationTime = Calendar.getInstance();
        expirationTime.setTime(releaseDate);
        // If the number in the tag fails to parse, hours is -1, so the expiry falls 60 minutes
        // before the publish date.
        expirationTime.add(Calendar.MINUTE, (int)(hours * 60));
        return expirationTime.getTimeInMillis() - System.currentTimeMillis() <= 0;
    }

    public static float parseProductTags(Product product) {
        if (product != null) {
            Set<String> tags = product.getTags();
            if (tags != null && tags.size() > 0) {
                // Returns the first tag, in the set's iteration order, that contains "hrs" and
                // parses once "hrs" is removed, so "24hrs" gives 24.0. Tags that fail, including
                // null ones, are logged and skipped.
                for (String tag : tags) {
                    try {
                        if (tag.contains("hrs")) {
                            return Float.parseFloat(tag.replace("hrs", ""));
                        }
                    } catch (Exception e) {
                        Log.e("parseProductTags", "Exception: " + e.toString());
                    }
                }
            }
        }
        // -1 means no usable hours tag was found.
        return -1;
    }

    public static boolean hasCountdown(Product product) {
        if (product != null) {
            Set<String> tags = product.getTags();
            if (tags != null && tags.size() > 0) {
                for (String tag : tags) {
                    // Substring match, so any tag containing "hrs" counts, whether or not its
                    // number parses.
                    if (tag != null && tag.contains("hrs")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true if the product has more than one variant and any
     * variant has an option value with a non-empty name.
     */
    public static boolean hasVariantOptionTags(Product product) {
        if (product != null) {
            List<ProductVariant> productVariants = product.getVariants();

            if (productVariants != null && productVariants.size() > 1) {
                for (ProductVariant productVariant : productVariants) {
                    List<OptionValue> variantOptions = productVariant.getOptionValues();

                    if (variantOptions != null && variantOptions.size() > 0) {
                        for (OptionValue variantValue : variantOptions) {
                            if (!TextUtils.isEmpty(variantValue.getName()))
                                return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static boolean hasAddonTags(Product product) {
        boolean hasTag = false;
        if (product != null && product.getTags() != null && product.getTags().size() > 0) {
            for (String tag : product.getTags()) {
                // Whole-tag match ignoring case: "Add-On" counts, but "add-ons" does not.
                if (SHOP_ADDON_TAG.equalsIgnoreCase(tag)) {
                    hasTag = true;
                    break;
                }
            }
        }
        return hasTag;
    }

    public static boolean hasCustomizationTags(Product product) {
        boolean hasTag = false;
        if (product != null && product.getTags() != null && product.getTags().size() > 0) {
            for (String tag : product.getTags()) {
                // Same whole-tag, case-insensitive match as hasAddonTags, applied to the
                // personalise tag.
                if (SHOP_PERSONALIZE_TAG.equalsIgnoreCase(tag)) {
                    hasTag = true;
                    break;
                }
            }
        }
        return hasTag;
    }

    public static String convertMillisecondsToHHMmSs(long milliseconds){
        long second = (milliseconds / 1000 ) % 60 ;
        long minute = ((milliseconds / (1000*60 )) % 60);
        // Hours wrap at 24, so 25 hours shows as 01:00:00. 3,723,000 ms gives 01:02:03.
        long hour = ((milliseconds / (1000 * 60 * 60)) % 24);

        return String.format("%02d:%02d:%02d", hour, minute, second);
    }
}
