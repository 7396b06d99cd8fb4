/*
 * Turns callbacks from the React bridge into actions on the hosting home activity. Most callbacks
 * first find the current detail fragment through getDetailFragment, choosing the vote, live or
 * latest tab from the two flags. They then read that fragment's event and element to drive points,
 * sharing, emoji visibility and analytics tracking. Several callbacks cast the Activity to
 * HomeActivity without checking, so this delegate expects to be used only from that activity.
 */
package co.evrato.fancompanion.util;

import android.app.Activity;

import co.evrato.fancompanion.GATracker;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.react.ReactBridge;
import co.evrato.fancompanion.react.core.ReactFragment;
import co.evrato.fancompanion.react.ui.BaseReactFragment;
import co.evrato.fancompanion.react.ui.vote.VoteFragment;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.mercury.tools.SecurePrefsTools;
import co.evrato.mercury.tools.UrlTools;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.Data;
import uk.co.evrato.lvis.model.elements.base.Element;

public class ReactHelper extends ReactBridge.Delegate {

    /**
     * isVote is checked before isLive, so isLive=true with isVote=true still resolves the vote
     * tab. On the vote path a result is returned only when that tab's detail fragment is a
     * VoteFragment; otherwise, or with a null activity, the result is null.
     */
    @Override
    public BaseReactFragment getDetailFragment(final Activity activity, boolean isLive, boolean isVote) {
        BaseReactFragment result = null;
        if (activity != null) {
            HomeActivity homeActivity = (HomeActivity) activity;
            if(isVote)
            {
                 ReactFragment detailFragment =  homeActivity.getEvratoVoteFragment().getDetailFragment();

                if (detailFragment instanceof  VoteFragment)
                    result = (VoteFragment) detailFragment;
            }
            else {
                if (isLive)
                    result = homeActivity.getLiveFragment().getDetailFragment();
                else
                    result = homeActivity.getLatestFragment().getDetailFragment();
            }
        }
        return result;
    }

    /**
     * Returns null whenever no detail fragment resolves, so callers must null-check the event.
     */
    @Override
    public Event getEvent(Activity activity, boolean isLive, boolean isVote) {
        final BaseReactFragment detailFragment = getDetailFragment(activity, isLive, isVote);
        return detailFragment != null ? detailFragment.getEvent() : null;
    }

    /**
     * Returns null under the same conditions as getEvent.
     */
    @Override
    public Element getElement(Activity activity, boolean isLive, boolean isVote) {
        BaseReactFragment detailFragment = getDetailFragment(activity, isLive, isVote);
        return detailFragment != null ? detailFragment.getElement() : null;
    }

    @Override
    public void onBaseJsRendered(final Activity activity, final boolean isLive, final boolean isVote) {
        // Runs only when the shared bridge and the activity both exist. The active screen is sent
        // before any UI work, so React knows the current screen.
        if (RMApplication.reactBridge != null && activity != null) {
            // Make sure react is aware of the current screen
            RMApplication.reactBridge.sendActiveScreenChanged(((HomeActivity)activity).getCurrentScreen());

            // The element lookup and the visibility change touch fragments and views, so they run
            // on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Element element = getElement(activity, isLive, isVote);
                    // Emojis show only for a Data element that is not an advertorial and whose
                    // reactions set is not -1. The result is always applied to the latest tab,
                    // whatever the flags say.
                    boolean emojisVisible = element instanceof Data
                            && !LViSBridge.Parser.getDataAdvertorial(element)
                            && LViSBridge.Parser.getReactionsSet(element) != -1;
                    ((HomeActivity) activity).getLatestFragment().changeEmojisVisibility(emojisVisible);
                }
            });
        }
    }

    @Override
    public void onProfileRedirect(Activity activity) {
        if (activity != null)
            ((HomeActivity) activity).closeMenuItemChildFragment();
    }

    @Override
    public void onScoreIncrease(Activity activity, boolean isLive, boolean isVote, int scoreIncrement) {
        // The element is marked whatever the tab, but points are added only on the live tab with a
        // resolved event. For example, isLive=false with an increment of 10 marks the element and
        // adds nothing.
        PointsHelper.markElementHasPoints(getElement(activity, isLive,isVote));
        Event event = getEvent(activity, isLive, isVote);
        if (isLive && event != null)
            PointsHelper.increasePoints(event, scoreIncrement);
    }

    @Override
    public void onInteractionIncrease(Activity activity) {
        // Interactions are always counted against the live tab's event (isLive true, isVote
        // false).
        Event event = getEvent(activity, true,false);
        if (event != null)
            PointsHelper.increaseInteractions(event);
    }

    @Override
    public void onOpenVideoByUrl(Activity activity, String videoUrl) {
        // Passes isAdvertVideo as true and is360Video as false, so ads from settings surround the
        // video.
        if (activity != null)
            VideoHelper.openExternalVideoPlayer(activity, videoUrl, true, false);
    }

    @Override
    public void onShare(Activity activity, boolean isLive, boolean isVote) {
        Event event = getEvent(activity, isLive, isVote);
        Element element = getElement(activity, isLive, isVote);
        // Sharing needs the activity, event and element all present; otherwise the call does
        // nothing.
        if (activity != null && event != null && element != null)
            ShareHelper.share(activity, event, element);
    }


    @Override
    public void onScroll(Activity activity, double scrollPosition) {
        // Scrolling is always forwarded to the latest tab, whatever screen sent it.
        HomeActivity homeActivity = (HomeActivity)activity;
        homeActivity.getLatestFragment().onScrolledVertically(scrollPosition);
    }

    @Override
    public void onOpenUrl(Activity activity, String url, boolean isInternal) {
        // Internal links open in an in-app view tinted with the primary colour; other links go to
        // an external app.
        if (isInternal)
            UrlTools.openUrlInternally(activity, url, R.color.colorPrimary);
        else
            UrlTools.openUrlExternally(activity, url);
    }

    @Override
    public void onOpenUri(Activity activity, String uri) {
        HomeActivity homeActivity = (HomeActivity)activity;
        homeActivity.openAnyURI(uri);
    }


    @Override
    public void onReactAction(Activity activity, boolean isLive, boolean isVote,  String actionType, String screenName) {
        // The element is resolved up front, but only the banner and swipe-ad cases use it, to read
        // an ad title. The other cases label the event with screenName.
        Element element = getElement(activity, isLive,isVote);

        // Action types not listed here match no case and are ignored.
        switch (actionType) {
            case "on-top-banner-click":
                RMApplication.globalTracker.trackEvent(GATracker.Category.AD_BANNER, GATracker.Action.CLICK,
                        LViSBridge.Parser.getBannerAdTitle(element));
                break;
            case "on-top-banner-impression":
                RMApplication.globalTracker.trackEvent(GATracker.Category.AD_BANNER, GATracker.Action.IMPRESSION,
                        LViSBridge.Parser.getBannerAdTitle(element));
                break;
            case "on-swipe-ad-click":
                RMApplication.globalTracker.trackEvent(GATracker.Category.AD, GATracker.Action.CLICK,
                        LViSBridge.Parser.getSwiperAdTitle(element));
                break;
            case "on-swipe-ad-impression":
                RMApplication.globalTracker.trackEvent(GATracker.Category.AD, GATracker.Action.IMPRESSION,
                        LViSBridge.Parser.getSwiperAdTitle(element));
                break;
            case "on-music-playlist-click":
                RMApplication.globalTracker.trackEvent(GATracker.Category.PLAYLIST, GATracker.Action.CLICK,
                        screenName);
                break;
            case "on-music-track-click":
                RMApplication.globalTracker.trackEvent(GATracker.Category.TRACK, GATracker.Action.CLICK,
                        screenName);
                break;
            case "on-interstitial-advert-click":
                RMApplication.globalTracker.trackEvent(GATracker.Category.MQQ, GATracker.Action.CLICK,
                        screenName);
                break;
            case "on-interstitial-advert-impression":
                RMApplication.globalTracker.trackEvent(GATracker.Category.MQQ, GATracker.Action.IMPRESSION,
                        screenName);
                break;
        }
    }


    @Override
    public void onSaveRegistrationTicket(Activity activity, String ticket)
    {
        // The ticket is stored before registration is triggered, so it is already saved when the
        // vote tab registers the user.
        SecurePrefsTools.writeString("key_registration_ticket", ticket);
        HomeActivity homeActivity = (HomeActivity)activity;
        homeActivity.getEvratoVoteFragment().registerUserFromReactNative(ticket);

    }

    @Override
    public void onStartVoting(Activity activity)
    {
        HomeActivity homeActivity = (HomeActivity)activity;
        homeActivity.getEvratoVoteFragment().startVotingFlow();

    }


    @Override
    public void onAnalyticAction(Activity activity, String category, String action, String label, int value) {
        // The superclass runs first; the event is then logged to the global tracker only when an
        // activity is present.
        super.onAnalyticAction(activity, category, action, label, value);
        if (activity != null)
            RMApplication.globalTracker.trackEvent(category, action, label, value);
    }

}
