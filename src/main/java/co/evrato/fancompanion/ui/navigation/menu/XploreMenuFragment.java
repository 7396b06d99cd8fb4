/*
 * Builds the Xplore menu from the list returned by AppSettings.getXploreMenu once the fragment's
 * view exists. onViewCreated empties the inflated container, sets up the two arrow rotations and
 * calls loadMenu. loadMenu lays the visible items out as one column on phones or as two
 * interleaved columns on tablets. Each row comes from createMenuItemView: rows with sub-items
 * expand and collapse an inline list with a height animation, while leaf rows and sub-item rows go
 * through handleMenuItemClick to HomeActivity. The animating flag is shared by every row, so only
 * one expand or collapse runs at a time.
 */
package co.evrato.fancompanion.ui.navigation.menu;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.evrato.fancompanion.GATracker;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.mercury.tools.AnimationTools;
import co.evrato.mercury.tools.PrefsTools;
import co.evrato.mercury.tools.UrlTools;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class XploreMenuFragment extends Fragment {

    /**
     * The container that loadMenu fills. It is set in onViewCreated, so loadMenu must run after
     * that assignment.
     */
    private LinearLayout itemsLayout;
    /**
     * Holds the latest height animation. A new one replaces it on every expand or collapse click.
     */
    private AnimationTools.ResizeAnimation resizeAnimation;
    /**
     * Shared by all rows. It is true from the start of a resize animation until its end, and
     * clicks on any expandable row are ignored during that time.
     */
    private boolean animating = false;
    /**
     * Pixel height of one sub-item row. It is used both for the sub-item layout params and for the
     * expanded container height.
     */
    private int subItemHeight;
    /**
     * One params instance is shared by every sub-item view. It is created in loadMenu before any
     * row is built.
     */
    private LinearLayout.LayoutParams subItemParams;

    /**
     * Turns the arrow half a turn about its centre. The same instance is restarted on whichever
     * row is clicked, and both rotations are configured in onViewCreated.
     */
    private Animation expandAnimation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    private Animation collapseAnimation = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment adds the returned view itself.
        return inflater.inflate(R.layout.fragment_menu_xplore, container, false);
    }

    /**
     * Reads the menu, decides which items are visible and appends their views to itemsLayout. It
     * adds without clearing, so it relies on onViewCreated having emptied the container first.
     */
    private void loadMenu() {
        List<AppSettings.XploreMenuItem> items;
        try {
            items = AppSettings.getXploreMenu();
        } catch (Exception e) {
            items = new ArrayList<>();
        }

        // These must be set before createMenuItemView runs, because both the sub-item params and
        // the click handler's expanded height read subItemHeight.
        subItemHeight = getResources().getDimensionPixelSize(R.dimen.xplore_menu_sub_item_height);
        subItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, subItemHeight);

        // The preference is stored as text. A missing or empty value keeps hidden items off, and
        // Boolean.valueOf turns any text other than "true" (ignoring case) into false.
        final String showSecretItemsStr = PrefsTools.readString("key_menu_show_hidden_elements");
        boolean showSecretItems = false;
        if (!TextUtils.isEmpty(showSecretItemsStr)) {
            showSecretItems = Boolean.valueOf(showSecretItemsStr);
        }

        // Phone layout: rows stack in menu order in the existing container. Each row shares one
        // params object with a large bottom margin.
        if (!RMApplication.isTablet){
            LinearLayout.LayoutParams singleItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            singleItemParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_large);
            for(int i = 0; i < items.size(); i++) {
                AppSettings.XploreMenuItem item = items.get(i);
                // Items flagged secret appear only when the preference is on.
                if (!item.secret || showSecretItems) {
                    View itemView = createMenuItemView(item);
                    itemsLayout.addView(itemView, singleItemParams);
                }
            }
        }
        else{
            // Filtering first means the column split counts only visible items, so hidden items
            // leave no gaps in either column.
            List<AppSettings.XploreMenuItem> visibleItems = new ArrayList<>();
            for(AppSettings.XploreMenuItem item : items){
                if (!item.secret || showSecretItems) {
                    visibleItems.add(item);
                }
            }

            // Tablet layout: the container becomes a row holding two vertical columns.
            itemsLayout.setOrientation(LinearLayout.HORIZONTAL);

            int marginPx = getResources().getDimensionPixelSize(R.dimen.margin_large);
            int itemsHorizontalMarginPx = getResources().getDimensionPixelSize(R.dimen.padding_large);
            int itemsVerticalMarginPx = getResources().getDimensionPixelSize(R.dimen.padding_x_large);
            // The x-large padding value is applied on all four sides. The other padding value is
            // used only as the gap between the two columns.
            itemsLayout.setPadding(itemsVerticalMarginPx, itemsVerticalMarginPx, itemsVerticalMarginPx, itemsVerticalMarginPx);
            LinearLayout.LayoutParams singleItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            singleItemParams.bottomMargin = marginPx;

            // Items are dealt round-robin: column i takes visible items i, i+2, i+4 and so on. For
            // example, five visible items put 0, 2 and 4 in the left column and 1 and 3 in the
            // right.
            for(int i = 0, mod = 2; i < mod; i++)
            {
                LinearLayout partLayout = new LinearLayout(getContext());
                partLayout.setOrientation(LinearLayout.VERTICAL);
                // Zero width with a weight of 0.5 gives each column half of the row's width.
                LinearLayout.LayoutParams partLayoutParams = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
                // Only the left column gets a right margin, so the gap sits between the columns
                // and not at the outer edge.
                partLayoutParams.rightMargin = (i != mod - 1) ? itemsHorizontalMarginPx : 0;
                for(int j = i; j < visibleItems.size(); j += mod){
                    if (j < visibleItems.size()) {
                        AppSettings.XploreMenuItem item = visibleItems.get(j);
                        View itemView = createMenuItemView(item);
                        partLayout.addView(itemView, singleItemParams);
                    }
                }
                itemsLayout.addView(partLayout, partLayoutParams);
            }
        }
    }

    /**
     * Inflates one menu row, binds its caption and image, and wires its click. A row whose
     * subItems list is non-null toggles its sub-item container; any other row is opened and
     * tracked. Sub-item rows are all built here, up front, inside the hidden container.
     */
    private View createMenuItemView(final AppSettings.XploreMenuItem menuItem) {
        View view = View.inflate(getContext(), R.layout.menu_xplore_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.x_cell_image);
        TextView textView = (TextView) view.findViewById(R.id.item_text);
        final ImageView expandIcon = (ImageView) view.findViewById(R.id.item_expand_icon);
        final LinearLayout subItemsContainer = (LinearLayout) view.findViewById(R.id.sub_items_container);
        // The container starts hidden, so the first click takes the expand branch.
        subItemsContainer.setVisibility(View.GONE);

        View clickableLayout = view.findViewById(R.id.clickable_layout);
        clickableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuItem.subItems != null) {
                    // Drops the click while any row is still animating, so a second resize never
                    // starts on top of one already running.
                    if (animating)
                        return;

                    // The full height is one row plus one pixel for each sub-item. For example, 3
                    // sub-items with 48 px rows give (48 + 1) * 3 = 147 px.
                    int size = (subItemHeight + 1) * menuItem.subItems.size();
                    // Visibility stands for the open state: any value other than VISIBLE counts as
                    // collapsed.
                    if (subItemsContainer.getVisibility() != View.VISIBLE) {
                        // Expand and collapse pass the same two heights in opposite order.
                        resizeAnimation = new AnimationTools.ResizeAnimation(subItemsContainer, size, 0);
                        resizeAnimation.setDuration(333);
                        subItemsContainer.startAnimation(resizeAnimation);
                        resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // The container is made visible only when the animation actually
                                // starts, so it stays GONE until then.
                                subItemsContainer.setVisibility(View.VISIBLE);
                                animating = true;
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Clears the shared flag so that clicks on every expandable row
                                // are accepted again.
                                animating = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        // fillAfter keeps the arrow flipped once the rotation ends.
                        expandIcon.startAnimation(expandAnimation);
                    } else {
                        resizeAnimation = new AnimationTools.ResizeAnimation(subItemsContainer, 0, size);
                        resizeAnimation.setDuration(333);
                        subItemsContainer.startAnimation(resizeAnimation);
                        resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                animating = true;
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The rows are hidden only at the end, so they stay visible while
                                // shrinking. This GONE state is what the next click reads as
                                // collapsed.
                                subItemsContainer.setVisibility(View.GONE);
                                animating = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        expandIcon.startAnimation(collapseAnimation);
                    }

                } else {

                    // Leaf row: it navigates first, then records a click event carrying the
                    // caption and a separate view event.
                    handleMenuItemClick(menuItem);

                    RMApplication.globalTracker.trackEvent(GATracker.Category.XPLORE,
                            GATracker.Action.CLICK,
                            menuItem.caption);

                    RMApplication.globalTracker.trackEvent(GATracker.Category.XPLORE, GATracker.Action.VIEW);

                }
            }
        });

        // INVISIBLE keeps the arrow's space reserved on leaf rows as well.
        expandIcon.setVisibility(menuItem.subItems != null ? View.VISIBLE : View.INVISIBLE);

        textView.setText(menuItem.caption);
        // The image address goes through UrlTools.fixUrl before Picasso loads it into the row.
        Picasso.with(getActivity()).load(UrlTools.fixUrl(menuItem.image)).into(imageView);

        if (menuItem.subItems != null) {
            // Every sub-item row uses the shared subItemParams, so each row has the height used in
            // the expanded-size sum.
            for (final AppSettings.MenuItem subItem : menuItem.subItems) {
                View subItemView = View.inflate(getContext(), R.layout.menu_xplore_sub_item, null);
                TextView subItemTextView = (TextView) subItemView.findViewById(R.id.sub_item_text);
                subItemTextView.setText(subItem.caption);
                subItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A sub-item tap records only the click event and then navigates. Unlike a
                        // leaf row, no view event is sent.
                        RMApplication.globalTracker.trackEvent(GATracker.Category.XPLORE,
                                GATracker.Action.CLICK, subItem.caption);

                        handleMenuItemClick(subItem);

                    }
                });

                subItemsContainer.addView(subItemView, subItemParams);
            }
        }

        return view;
    }

    /**
     * Dispatches on type: "webview" opens a MenuItem built from this one, and "uri" hands the uri
     * to HomeActivity. Any other type, including null, does nothing. The host activity must be a
     * HomeActivity, or the cast throws.
     */
    private void handleMenuItemClick(AppSettings.MenuItem menuItem) {
        HomeActivity activity = (HomeActivity) getActivity();
        if ("webview".equals(menuItem.type)) {
            // The copy carries the item's uri as webviewUrl, the type string as its caption, and
            // the same target.
            AppSettings.MenuItem item = new AppSettings.MenuItem();
            item.type = menuItem.type;
            item.webviewUrl = menuItem.uri;
            item.caption = menuItem.type;
            item.target = menuItem.target;

            activity.openMenuItem(item);
        } else if ("uri".equals(menuItem.type)) {
            activity.openAnyURI(menuItem.uri);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        itemsLayout = (LinearLayout) view.findViewById(R.id.items);
        // Clears whatever the layout inflated into the container, so loadMenu starts from empty.
        itemsLayout.removeAllViews();

        expandAnimation.setDuration(333);
        // fillAfter with fillEnabled keeps the arrow at its final angle instead of snapping back.
        expandAnimation.setFillAfter(true);
        expandAnimation.setFillEnabled(true);
        expandAnimation.setInterpolator(new LinearInterpolator());

        collapseAnimation.setDuration(333);
        collapseAnimation.setFillAfter(true);
        collapseAnimation.setFillEnabled(true);
        collapseAnimation.setInterpolator(new LinearInterpolator());

        // Runs last, after itemsLayout and both animations are ready.
        loadMenu();
    }
}
