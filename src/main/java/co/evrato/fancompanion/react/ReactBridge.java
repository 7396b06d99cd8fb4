/*
 * Receives calls from React Native JavaScript through @ReactMethod entry points, forwards them to
 * native code, and emits device events back to JavaScript. Most incoming calls carry a map with an
 * "is_live" flag, an optional "is_vote" flag that defaults to false, and a "payload" array whose
 * slots hold the call's arguments. The two flags go to the Delegate, whose getDetailFragment picks
 * the fragment and, through it, the Element or Event the call refers to. Votes go straight to that
 * Element, and other calls go to Delegate hooks. The send methods build a JSON string with Gson
 * and emit it under a name from Events through RCTDeviceEventEmitter.
 */
package co.evrato.fancompanion.react;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import co.evrato.fancompanion.react.ui.BaseReactFragment;
import co.evrato.fancompanion.react.ui.elements.LiveGameFragment;
import co.evrato.fancompanion.react.ui.elements.LiveGameResultsFragment;
import co.evrato.fancompanion.react.ui.vote.CompositeVoteFragment;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.HttpTools;
import co.evrato.mercury.tools.PrefsTools;
import co.evrato.mercury.tools.UrlTools;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.json.JSONObject;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.Prediction;
import uk.co.evrato.lvis.model.elements.RegularPoll;
import uk.co.evrato.lvis.model.elements.Trivia;
import uk.co.evrato.lvis.model.elements.base.Element;

/**
 * Registered with React Native under the name returned by getName, and holds the single Delegate
 * it was given at construction for its whole life.
 */
public class ReactBridge extends ReactContextBaseJavaModule {

    private static final String TAG = "ReactBridge";

    /**
     * Calls that need a fragment or element look it up here each time rather than keeping one, so
     * the answer always follows the delegate's state at that moment.
     */
    private Delegate delegate;

    /**
     * The context is handed to the base class, which is where getReactApplicationContext and
     * getCurrentActivity read from later.
     */
    public ReactBridge(ReactApplicationContext reactContext, Delegate delegate) {
        super(reactContext);
        this.delegate = delegate;
    }

    @ReactMethod
    public void onJsRendered(com.facebook.react.bridge.ReadableMap params) {
        // is_live must be present in every call that reads it, since only is_vote has a fallback;
        // a map without is_vote counts as not a vote.
        boolean isLive = params.getBoolean("is_live");
        boolean isVote = params.hasKey("is_vote") ? params.getBoolean("is_vote") : false;

        // React Native may return null here when no activity is in front; the value is passed to
        // the delegate as it is.
        Activity activity = getCurrentActivity();
        MLog.d(TAG, "onJsRendered isLive=" + isLive);

        // onBaseJsRendered runs before the fragment itself is told, and the fragment hears about
        // rendering only while isAdded reports it attached to an activity.
        if (delegate.getDetailFragment(activity, isLive, isVote) != null) {
            delegate.onBaseJsRendered(activity, isLive, isVote);
            BaseReactFragment fragment = delegate.getDetailFragment(activity, isLive, isVote);
            if(fragment.isAdded()) {
                fragment.onJsRendered();
            }
        }
    }

    @ReactMethod
    public void onVote(com.facebook.react.bridge.ReadableMap params) {
        Activity activity = getCurrentActivity();
        boolean isLive = params.getBoolean("is_live");
        boolean isVote = params.hasKey("is_vote") ? params.getBoolean("is_vote") : false;
        // The payload is [optionIndex] or [optionIndex, votes], and with one slot the vote count
        // defaults to 1. For example, [2] votes once for option 2, and [2, 3] gives option 2 a
        // vote of 3.
        int optionIndex = params.getArray("payload").getInt(0);
        int optionVote = params.getArray("payload").size() > 1 ? params.getArray("payload").getInt(1) : 1;
        MLog.d(TAG, "onVote optionIndex=" + optionIndex + " optionVote=" + optionVote + " isLive=" + isLive);
        // Only RegularPoll, Prediction and Trivia accept a single vote, each as one-element
        // arrays; any other element type, or no element, makes the call do nothing.
        if (delegate.getElement(activity, isLive, isVote) != null) {
            Element element = delegate.getElement(activity, isLive, isVote);
            if (element instanceof RegularPoll) {
                ((RegularPoll) element).vote(new int[]{optionIndex}, new int[]{optionVote});
            } else if (element instanceof Prediction) {
                ((Prediction) element).vote(new int[]{optionIndex}, new int[]{optionVote});
            } else if (element instanceof Trivia) {
                ((Trivia) element).vote(new int[]{optionIndex}, new int[]{optionVote});
            }
        }
    }

    @ReactMethod
    public void onMultivote(com.facebook.react.bridge.ReadableMap params) {
        Activity activity = getCurrentActivity();
        boolean isLive = params.getBoolean("is_live");
        boolean isVote = params.hasKey("is_vote") ? params.getBoolean("is_vote") : false;
        // The payload is [[indexes...], [votes...]]. For example, [[0, 2], [1, 1]] becomes
        // indexesArray {0, 2} and votesArray {1, 1}; the two lists are copied separately, so their
        // lengths reach vote() as sent.
        com.facebook.react.bridge.ReadableArray indexes = params.getArray("payload").getArray(0);
        com.facebook.react.bridge.ReadableArray votes = params.getArray("payload").getArray(1);
        MLog.d(TAG, "onMultivote optionIndexes=" + indexes + " optionVotes=" + votes + " isLive=" + isLive);
        int[] indexesArray = new int[indexes.size()];
        int[] votesArray = new int[votes.size()];
        for (int i = 0; i < indexes.size(); i++) {
            indexesArray[i] = indexes.getInt(i);
        }
        for (int i = 0; i < votes.size(); i++) {
            votesArray[i] = votes.getInt(i);
        }

        if (delegate.getElement(activity, isLive, isVote) != null) {
            Element element = delegate.getElement(activity, isLive, isVote);
            // Only a RegularPoll takes several options at once; any other element type ignores a
            // multivote.
            if (element instanceof RegularPoll) {
                ((RegularPoll) element).vote(indexesArray, votesArray);
            }
        }
    }

    @ReactMethod
    public void onCompositeVote(com.facebook.react.bridge.ReadableMap params) {
        Activity activity = getCurrentActivity();
        boolean isLive = params.getBoolean("is_live");
        boolean isVote = params.hasKey("is_vote") ? params.getBoolean("is_vote") : false;
        BaseReactFragment fragment = delegate.getDetailFragment(activity, isLive, isVote);
        // Only a CompositeVoteFragment can route votes to its sub-elements; any other fragment, or
        // none, ends the call without voting.
        if (fragment != null && fragment instanceof CompositeVoteFragment) {
            // payload[0] maps each sub-element id, written as a decimal string, to [[indexes],
            // [votes]]. Each key must parse with Long.valueOf, otherwise a NumberFormatException
            // stops the loop.
            com.facebook.react.bridge.ReadableMap votePayload = params.getArray("payload").getMap(0);
            ReadableMapKeySetIterator iterator = votePayload.keySetIterator();
            List<String> keys = new ArrayList<>();
            String keyToMoveTheEnd = null;
            while (iterator.hasNextKey()) {
                String key = iterator.nextKey();
                // The key equal to the fragment's own element id is held back. For example, with
                // keys iterated as "11", "10", "12" and element id 10, the votes are cast in the
                // order 11, 12, 10.
                if (fragment.getElement().getId() == Long.valueOf(key)) {
                    keyToMoveTheEnd = key;
                } else {
                    keys.add(key);
                }
            }
            // Appended only when a key matched, so its vote is cast after all the others.
            if (keyToMoveTheEnd != null) {
                keys.add(keyToMoveTheEnd);
            }
            for (String key : keys) {
                com.facebook.react.bridge.ReadableArray singleVote = votePayload.getArray(key);
                com.facebook.react.bridge.ReadableArray indexes = singleVote.getArray(0);
                com.facebook.react.bridge.ReadableArray votes = singleVote.getArray(1);
                int[] indexesArray = new int[indexes.size()];
                int[] votesArray = new int[votes.size()];
                for (int i = 0; i < indexes.size(); i++) {
                    indexesArray[i] = indexes.getInt(i);
                }
                for (int i = 0; i < votes.size(); i++) {
                    votesArray[i] = votes.getInt(i);
                }
                ((CompositeVoteFragment) fragment).getCompositeElement(Long.valueOf(key)).vote(indexesArray, votesArray);
            }
        }
    }

    @ReactMethod
    public void onProfileRedirect(com.facebook.react.bridge.ReadableMap params) {
        MLog.d(TAG, "onProfileRedirect");
        // No payload is read; only the current activity is passed on.
        delegate.onProfileRedirect(getCurrentActivity());
    }

    @ReactMethod
    public void onScoreIncrease(com.facebook.react.bridge.ReadableMap params) {
        boolean isLive = params.getBoolean("is_live");
        boolean isVote = params.hasKey("is_vote") ? params.getBoolean("is_vote") : false;

        // score starts at 0 so that a missing payload, an empty array or a non-integer first slot,
        // each of which throws below, still reports 0 instead of failing the call.
        int score = 0;
        try {
            score = params.getArray("payload").getInt(0);
        } catch (Exception e) {
            MLog.d(TAG, "onScoreIncrease score is empty -> 0");
        }
        MLog.d(TAG, "onScoreIncrease score=" + score + " isLive=" + isLive);
        delegate.onScoreIncrease(getCurrentActivity(), isLive, isVote, score);
    }

    @ReactMethod
    public void onInteractionIncrease(com.facebook.react.bridge.ReadableMap params) {
        boolean isLive = params.getBoolean("is_live");
        MLog.d(TAG, "onInteractionIncrease isLive=" + isLive);
        // Interactions are counted only for the live screen; a call with is_live false is logged
        // and dropped.
        if (isLive) {
            delegate.onInteractionIncrease(getCurrentActivity());
        }
    }

    @ReactMethod
    public void onOpenVideoByUrl(com.facebook.react.bridge.ReadableMap params) {
        // payload[0] is taken as the video URL and handed to the delegate without checks.
        String url = params.getArray("payload").getString(0);
        MLog.d(TAG, "onOpenVideoByUrl url=" + url);
        delegate.onOpenVideoByUrl(getCurrentActivity(), url);
    }

    @ReactMethod
    public void onPlaySound(com.facebook.react.bridge.ReadableMap params) {
        String url = params.getArray("payload").getString(0);
        final Activity activity = getCurrentActivity();

        MLog.d(TAG, "onPlaySound url=" + url);

        // An empty or null URL, or no activity in front, ends the call before any download starts.
        if (TextUtils.isEmpty(url) || activity == null) {
            return;
        }

        // downloadAndCache fetches the sound with an .mp3 suffix and reports back through the
        // Observer. A non-null argument is used as the local file path; null plays nothing.
        HttpTools.downloadAndCache(getCurrentActivity(), UrlTools.fixUrl(url), ".mp3", new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                if (o != null) {
                    String path = (String) o;
                    final MediaPlayer mediaPlayer = new MediaPlayer();
                    try {
                        // prepare runs synchronously on the callback's thread before start. If any
                        // step throws, the player is released at once instead of waiting for a
                        // completion that will never come.
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(path);
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // The player is released once playback ends. A new MediaPlayer is
                                // created for every sound.
                                mediaPlayer.release();
                            }
                        });
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mediaPlayer.release();
                    }
                }
            }
        });
    }

    @ReactMethod
    public void onGalleryImageClicked(com.facebook.react.bridge.ReadableMap params) {
        // The payload is [title, imageNumber]; both values are only logged.
        String title = params.getArray("payload").getString(0);
        int imageNumber = params.getArray("payload").getInt(1);
        MLog.d(TAG, "onGalleryImageClicked title=" + title + " imageNumber=" + imageNumber);
    }

    @ReactMethod
    public void onGalleryCaptionsShown(com.facebook.react.bridge.ReadableMap params) {
        // payload[0] is the gallery title, which is only logged.
        String title = params.getArray("payload").getString(0);
        MLog.d(TAG, "onGalleryCaptionsShown title=" + title);
    }

    @ReactMethod
    public void onShare(com.facebook.react.bridge.ReadableMap params) {
        boolean isLive = params.getBoolean("is_live");
        boolean isVote = params.hasKey("is_vote") ? params.getBoolean("is_vote") : false;
        MLog.d(TAG, "onShare isLive=" + isLive);
        // Only the two flags are forwarded; the delegate decides what gets shared.
        delegate.onShare(getCurrentActivity(), isLive, isVote);
    }

    @ReactMethod
    public void onShowTip(com.facebook.react.bridge.ReadableMap params) {
        MLog.d(TAG, "onShowTip params: " + params);
        String tip = params.getArray("payload").getString(0);
        // Shown tips are kept as a string set under key_shown_tips: read, add the payload tip,
        // write back. A tip already present leaves the set unchanged, because a Set holds each
        // value once.
        Set<String> shownTips = PrefsTools.readSet("key_shown_tips");
        shownTips.add(tip);
        PrefsTools.writeSet("key_shown_tips", shownTips);
        MLog.d(TAG, "onShowTip tip: " + tip);
    }

    @ReactMethod
    public void onScroll(com.facebook.react.bridge.ReadableMap params) {
        MLog.d(TAG, "onScroll params=" + params);
        // Reads the y value under payload[0].contentOffset. For example, [{"contentOffset": {"y":
        // 120.5}}] passes 120.5 to the delegate.
        double y = params.getArray("payload").getMap(0).getMap("contentOffset").getDouble("y");
        delegate.onScroll(getCurrentActivity(), y);
    }

    @ReactMethod
    public void onOpenUri(com.facebook.react.bridge.ReadableMap params) {
        MLog.d(TAG, "onOpenUri params: " + params);
        // The cast requires params to be a ReadableNativeMap; payload[0] is the URI string.
        String uri = ((com.facebook.react.bridge.ReadableNativeMap) params).getArray("payload").getString(0);
        delegate.onOpenUri(getCurrentActivity(), uri);

    }

    @ReactMethod
    public void onSessionExpired(com.facebook.react.bridge.ReadableMap params) {
        MLog.d(TAG, "onSessionExpired params: " + params);
        // Only the current activity is passed on; the params are logged but not read.
        delegate.onSessionExpired(getCurrentActivity());
    }

    @ReactMethod
    public void onOpenUrl(com.facebook.react.bridge.ReadableMap params) {
        MLog.d(TAG, "onOpenUrl params: " + params);
        com.facebook.react.bridge.ReadableNativeMap nativeMap = (com.facebook.react.bridge.ReadableNativeMap) params;
        // payload[0] is a map with "type" and "url". Only the exact type "internal" makes
        // isInternal true; any other value, including null, makes it false.
        String type = nativeMap.getArray("payload").getMap(0).getString("type");
        String url = nativeMap.getArray("payload").getMap(0).getString("url");
        delegate.onOpenUrl(getCurrentActivity(), url, "internal".equals(type));
    }

    @ReactMethod
    public void getByKey(com.facebook.react.bridge.ReadableMap params) {
        MLog.d(TAG, "getByKey params: " + params);

        Activity activity = getCurrentActivity();
        boolean isLive = params.getBoolean("is_live");
        boolean isVote = params.hasKey("is_vote") ? params.getBoolean("is_vote") : false;

        // A key is served only while the chosen fragment has an element; otherwise the request is
        // dropped and JavaScript gets no reply.
        if (delegate.getElement(activity, isLive, isVote) == null) {
            return;
        }

        String key = params.getArray("payload").getString(0);
        // If readString returns null for the key, the request also ends without a reply.
        String json = PrefsTools.readString(key);

        if (json == null) {
            return;
        }

        // The reply pairs the stored string with its key, so the stored JSON travels as a string
        // field. For example, key "k" holding {"a":1} goes out as {"json":"{\"a\":1}","key":"k"}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("json", json);
            jsonObject.put("key", key);
        } catch (Exception e) {
            MLog.d(TAG, "getByKey Exception: " + e.toString());
        }

        BaseReactFragment fragment = delegate.getDetailFragment(getCurrentActivity(), isLive, isVote);
        // Only LiveGameFragment and LiveGameResultsFragment can send data back; for any other
        // fragment the value is read but not delivered.
        if (fragment instanceof LiveGameFragment) {
            ((LiveGameFragment) fragment).sendData(Events.GET_BY_KEY, jsonObject.toString());
        } else if (fragment instanceof LiveGameResultsFragment) {
            ((LiveGameResultsFragment) fragment).sendData(Events.GET_BY_KEY, jsonObject.toString());
        }
    }

    @ReactMethod
    public void saveByKey(com.facebook.react.bridge.ReadableMap params) {
        MLog.d(TAG, "saveByKey params: " + params);

        Activity activity = getCurrentActivity();
        boolean isLive = params.getBoolean("is_live");
        boolean isVote = params.hasKey("is_vote") ? params.getBoolean("is_vote") : false;

        if (delegate.getElement(activity, isLive, isVote) == null) {
            return;
        }

        // payload[0] holds "key" and "json". The string is stored as given under that key, which
        // is what getByKey later reads, and only while an element exists.
        String json = params.getArray("payload").getMap(0).getString("json");
        PrefsTools.writeString(params.getArray("payload").getMap(0).getString("key"), json);
    }

    @ReactMethod
    public void onReactAction(com.facebook.react.bridge.ReadableMap params) {
        boolean isLive = params.getBoolean("is_live");
        boolean isVote = params.hasKey("is_vote") ? params.getBoolean("is_vote") : false;
        com.facebook.react.bridge.ReadableArray payload = params.getArray("payload");
        String action = payload.getString(0);
        // The second payload slot is optional; without it additionalData is null.
        String additionalData = payload.size() > 1 ? payload.getString(1) : null;
        MLog.d(TAG, "onReactAction action=" + action);
        MLog.d(TAG, "onReactAction additionalData=" + additionalData);
        delegate.onReactAction(getCurrentActivity(), isLive, isVote, action, additionalData);
    }

    @ReactMethod
    public void onAnalyticAction(com.facebook.react.bridge.ReadableMap params) {
        MLog.d(TAG, "onAnalyticAction params: " + params);
        com.facebook.react.bridge.ReadableNativeMap nativeMap = (com.facebook.react.bridge.ReadableNativeMap) params;
        // payload[0] must carry category, action, label and an integer value; all four are
        // forwarded unchanged.
        String category = nativeMap.getArray("payload").getMap(0).getString("category");
        String action = nativeMap.getArray("payload").getMap(0).getString("action");
        String label = nativeMap.getArray("payload").getMap(0).getString("label");
        int value = nativeMap.getArray("payload").getMap(0).getInt("value");
        delegate.onAnalyticAction(getCurrentActivity(), category, action, label, value);
    }

    @ReactMethod
    public void onSaveRegistrationTicket(com.facebook.react.bridge.ReadableMap params) {
        MLog.d(TAG, "onSaveRegistrationTicket params: " + params);

        Activity activity = getCurrentActivity();
        com.facebook.react.bridge.ReadableNativeMap nativeMap = (com.facebook.react.bridge.ReadableNativeMap) params;
        // payload[0] is the ticket string handed to the delegate; the cast requires a
        // ReadableNativeMap.
        String ticket = nativeMap.getArray("payload").getString(0);
        delegate.onSaveRegistrationTicket(activity, ticket);
    }

    @ReactMethod
    public void onStartVoting(com.facebook.react.bridge.ReadableMap params) {
        MLog.d(TAG, "onStartVoting params: " + params);

        Activity activity = getCurrentActivity();
        // No payload is read; the delegate gets only the current activity.
        delegate.onStartVoting(activity);
    }

    public void sendToggleLike(boolean isLive) {
        // Each send method first checks for a context. The event body is the JSON object's string
        // form rather than a map, so JavaScript receives a string to parse.
        if (getReactApplicationContext() != null) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("is_live", isLive);
            // payload is set to null, so only is_live carries data.
            jsonObject.add("payload", null);
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(Events.TOGGLE_LIKE, jsonObject.toString());
        }
    }

    public void sendActiveScreenChanged(String screen) {
        if (getReactApplicationContext() != null) {
            JsonObject jsonObject = new JsonObject();
            // The screen name is sent as the payload string.
            jsonObject.addProperty("payload", screen);
            MLog.d(TAG, "sendActiveScreenChanged screen=" + screen);
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(Events.ACTIVE_SCREEN_CHANGED, jsonObject.toString());
        }
    }

    public void sendOrientationChanged(String orientation) {
        // Unlike the other send methods, this one also requires an active Catalyst instance before
        // it reaches the JS module.
        if (getReactApplicationContext() != null && getReactApplicationContext().hasActiveCatalystInstance()) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("payload", orientation);
            MLog.d(TAG, "sendOrientationChanged screen=" + orientation);
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(Events.ORIENTATION_CHANGED, jsonObject.toString());
        }
    }

    public void sendSSTOWillShow() {
        if (getReactApplicationContext() != null) {
            // An empty object is sent, so the event name alone carries the signal; the two view
            // events below do the same.
            JsonObject jsonObject = new JsonObject();
            MLog.d(TAG, "sendSSTOWillShow");
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(Events.SSTO_WILL_SHOW, jsonObject.toString());
        }
    }

    public void sendSessionToken(String token) {
        if (getReactApplicationContext() != null) {
            JsonObject jsonObject = new JsonObject();
            // The token is sent as the payload string and is not logged, unlike most other sends.
            jsonObject.addProperty("payload", token);
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(Events.UPDATE_SESSION_TOKEN, jsonObject.toString());
        }
    }

    public void sendViewWillAppear() {
        if (getReactApplicationContext() != null) {
            JsonObject jsonObject = new JsonObject();
            MLog.d(TAG, "sendViewWillAppear");
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(Events.VIEW_WILL_APPEAR, jsonObject.toString());
        }
    }

    public void sendViewWillDisappear() {
        if (getReactApplicationContext() != null) {
            JsonObject jsonObject = new JsonObject();
            MLog.d(TAG, "sendViewWillDisappear");
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(Events.VIEW_WILL_DISAPPEAR, jsonObject.toString());
        }
    }

    public void sendPrimaryBuzzerUpdate(String currentSkin, Set<String> unlockedSkins) {
        if (getReactApplicationContext() != null) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("current_skin", currentSkin);
            // Gson turns the set into a JSON array. For example, current skin "gold" with unlocked
            // {"gold", "red"} gives {"current_skin":"gold","unlocked_skins":["gold","red"]}, with
            // the array in the set's iteration order.
            jsonObject.add("unlocked_skins", new Gson().toJsonTree(unlockedSkins));
            MLog.d(TAG, "sendPrimaryBuzzerUpdate currentSkin=" + currentSkin);
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(Events.PRIMARY_BUZZER_UPDATE, jsonObject.toString());
        }
    }

    public void sendLoginSuccess() {
        if (getReactApplicationContext() != null) {
            JsonObject jsonObject = new JsonObject();
            // is_vote is fixed to true here, while toggle-like carries is_live instead.
            jsonObject.addProperty("is_vote", true);
            jsonObject.add("payload", null);
            MLog.d(TAG, "sendLoginSuccess");
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(Events.LOGIN_SUCCESSFUL, jsonObject.toString());
        }
    }

    @Override
    public String getName() {
        // JavaScript looks this module up under this name, so calls from the JS side depend on it
        // staying the same.
        return "ReactBridge";
    }

    /**
     * Everything except getDetailFragment has a default. The hooks do nothing, and getEvent and
     * getElement read from the fragment getDetailFragment returns, so subclasses override only
     * what they handle.
     */
    public abstract static class Delegate {

        public Event getEvent(Activity activity, boolean isLive, boolean isVote) {
            // Looks the fragment up again on every call, so the result follows whichever fragment
            // the flags select at that moment.
            return getDetailFragment(activity, isLive, isVote).getEvent();
        }

        public Element getElement(Activity activity, boolean isLive, boolean isVote) {
            // The bridge's vote and key-value calls check this result for null before using it.
            return getDetailFragment(activity, isLive, isVote).getElement();
        }

        public void onBaseJsRendered(Activity activity, boolean isLive, boolean isVote) {
        }

        public void onOpenVideoByUrl(Activity activity, String url) {
        }

        public void onScoreIncrease(Activity activity, boolean isLive, boolean isVote, int score) {
        }

        public void onInteractionIncrease(Activity activity) {
        }

        public void onReactAction(Activity activity, boolean isLive, boolean isVote, String action, String additionalData) {
        }

        public void onAnalyticAction(Activity activity, String category, String action, String label, int value) {
        }

        public void onShare(Activity activity, boolean isLive, boolean isVote) {
        }

        public void onProfileRedirect(Activity activity) {
        }

        public void onOpenUri(Activity activity, String uri) {
        }

        public void onScroll(Activity activity, double contentOffset) {
        }

        public void onSessionExpired(Activity activity) {
        }

        public void onOpenUrl(Activity activity, String url, boolean isInternal) {
        }

        public void onSaveRegistrationTicket(Activity activity, String ticket) {
        }

        public void onStartVoting(Activity activity) {

        }

        /**
         * The only abstract method; the is_live and is_vote flags of each call choose which
         * fragment answers.
         */
        public abstract BaseReactFragment getDetailFragment(Activity activity, boolean isLive, boolean isVote);
    }

    /**
     * Event names used in both directions: the send methods here emit some of them, and GET_BY_KEY
     * is also passed to a fragment's sendData.
     */
    public static class Events {
        public static final String VOTED = "voted";
        public static final String COMPOSITE_VOTED = "composite-voted";
        public static final String RESULTS_PER_SOURCE = "results-per-source";
        public static final String RESULTS = "results";
        public static final String STOPPED = "stopped";
        public static final String REVEALED = "revealed";
        public static final String TOGGLE_LIKE = "toggle-like";
        public static final String DURATION = "duration";
        public static final String ACTIVE_SCREEN_CHANGED = "active-screen-changed";
        public static final String UPDATE_SESSION_TOKEN = "update-session-token";
        public static final String GET_BY_KEY = "get-by-key";
        public static final String VIEW_WILL_APPEAR = "view-will-appear";
        public static final String VIEW_WILL_DISAPPEAR = "view-will-disappear";
        public static final String LOGIN_SUCCESSFUL = "login-successful";
        public static final String ORIENTATION_CHANGED = "orientation-changed";
        public static final String SSTO_WILL_SHOW = "ssto-will-show";
        public static final String PRIMARY_BUZZER_UPDATE = "primary-buzzer-update";
    }
}
