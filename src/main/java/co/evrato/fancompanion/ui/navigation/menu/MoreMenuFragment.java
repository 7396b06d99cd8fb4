/*
 * Lists the "More" menu entries from AppSettings as buttons and hands a tapped item to
 * HomeActivity.openMenuItem. Items marked secret appear only when a stored preference is true.
 * Clicking two buttons alternately eight times toggles that preference, then rebuilds the list and
 * restarts the vote fragment's voting flow.
 */
package co.evrato.fancompanion.ui.navigation.menu;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.evrato.fancompanion.GATracker;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.navigation.vote.evrato.EvratoVoteFragment;
import co.evrato.mercury.tools.PopupTools;
import co.evrato.mercury.tools.PrefsTools;

import java.util.ArrayList;
import java.util.List;

public class MoreMenuFragment extends Fragment {
    private LinearLayout itemsLayout;

    /**
     * Both buttons share this listener, so they use one counter. Clicking the same button twice in
     * a row resets the count, which then restarts at 1, so only alternating clicks add up. For
     * example, left, right, left, right, left, right, left, right reaches 8 and toggles the mode,
     * while left, left gives a count of 1.
     */
    private View.OnClickListener secretClickListener = new View.OnClickListener() {

        private int lastClickedId;
        private int clickCount;

        @Override
        public void onClick(View v) {
            if (v.getId() == lastClickedId) {
                lastClickedId = 0;
                clickCount = 0;
            }

            lastClickedId = v.getId();
            clickCount++;

            if (clickCount >= 8) {
                lastClickedId = 0;
                clickCount = 0;

                // The flag is stored as the text "true" or "false". A missing or empty value
                // counts as false, and so does any other text.
                String showHiddenElementsStr = PrefsTools.readString("key_menu_show_hidden_elements");

                boolean showHiddenElements = false;

                if (!TextUtils.isEmpty(showHiddenElementsStr)) {
                    showHiddenElements = Boolean.valueOf(showHiddenElementsStr);
                }

                // The toast reports the new state, which is the opposite of the one just read.
                PopupTools.showToast(getActivity(), "Secret mode " + (showHiddenElements ? "disabled" : "enabled"));
                PrefsTools.writeString("key_menu_show_hidden_elements", String.valueOf(!showHiddenElements));
                reloadMenu();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_more, container, false);
    }

    private void populateItems() {
        // Clearing first lets reloadMenu call this again without duplicating buttons.
        itemsLayout.removeAllViews();

        List<AppSettings.MenuItem> mainMenuRootItems = AppSettings.getMoreMenu();
        LinearLayout.LayoutParams llp;

        // Tablets get fixed-width buttons from a dimension resource, while phones stretch them
        // across the layout.
        if (RMApplication.isTablet) {
            int menuItemWidth = getResources().getDimensionPixelSize(R.dimen.tablet_menu_button_width);
            llp = new LinearLayout.LayoutParams(menuItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        String showHiddenElementsStr = PrefsTools.readString("key_menu_show_hidden_elements");

        boolean showHiddenElements = false;

        if (!TextUtils.isEmpty(showHiddenElementsStr)) {
            showHiddenElements = Boolean.valueOf(showHiddenElementsStr);
        }

        List<AppSettings.MenuItem> showItems = new ArrayList<>();

        for (AppSettings.MenuItem menuItem : mainMenuRootItems) {
            // Secret items are dropped unless hidden elements are enabled, and the list order is
            // kept.
            if (menuItem.secret && !showHiddenElements) {
                continue;
            }
            
            showItems.add(menuItem);
        }

        for (int i = 0; i < showItems.size(); i++) {
            // Final so that the click listener below captures this iteration's item.
            final AppSettings.MenuItem menuItem = showItems.get(i);

            View menuItemView = View.inflate(getContext(), R.layout.menu_more_item, null);
            Button menuItemButton = (Button) menuItemView.findViewById(R.id.item_button);
            menuItemButton.setText(menuItem.caption);

            menuItemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openItem(menuItem);
                }
            });

            itemsLayout.addView(menuItemView, llp);
        }
    }

    private void reloadMenu() {
        try {
            populateItems();

            // Any exception here, such as one from the cast when the host is not a HomeActivity,
            // is printed and swallowed, so the toggle does not crash the screen.
            EvratoVoteFragment evratoVoteFragment = ((HomeActivity) getActivity()).getEvratoVoteFragment();

            if (evratoVoteFragment != null) {
                evratoVoteFragment.startVotingFlow();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openItem(AppSettings.MenuItem menuItem) {
        HomeActivity activity = (HomeActivity) getActivity();

        // String.valueOf turns a null caption into the text "null" for the event label.
        RMApplication.globalTracker.trackEvent(GATracker.Category.MORE, GATracker.Action.CLICK, String.valueOf(menuItem.caption));
        activity.openMenuItem(menuItem);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        TextView version = (TextView) view.findViewById(R.id.version);
        version.setText("v".concat("3.0.11550"));

        boolean isTablet = RMApplication.isTablet;

        View leftBtn = view.findViewById(R.id.left_btn);
        View rightBtn = view.findViewById(R.id.right_btn);

        leftBtn.setOnClickListener(secretClickListener);
        rightBtn.setOnClickListener(secretClickListener);

        // Must be assigned before populateItems, which adds its buttons to this layout.
        itemsLayout = (LinearLayout) view.findViewById(R.id.items);
        populateItems();
    }
}
