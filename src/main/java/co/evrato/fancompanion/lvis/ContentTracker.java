/*
 * Records element views and reactions in local preferences, reports them to a remote endpoint as
 * GraphQL-style mutations, and reads reaction tallies back. Every preference write and network
 * call runs on one single-thread executor, so these tasks run one at a time in the order they were
 * submitted. view and sendReaction save locally first, then POST a body built by the
 * build*Mutation helpers and wrapped by wrapMutation. fetchReactions and refreshReactionCache
 * issue GET queries instead. getReactionsResults reads reactionCache, which refreshReactionCache
 * refills at most once per UPDATE_REACTIONS_FREQUENCY_SECONDS per event and then reports to
 * cacheObserver.
 */
package co.evrato.fancompanion.lvis;

import android.text.TextUtils;

import co.evrato.mercury.tools.HttpTools;
import co.evrato.mercury.tools.PrefsTools;
import co.evrato.mercury.tools.StringTools;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.evrato.enmasse.core.Enmasse;
import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;

public class ContentTracker {

    private static final String TAG = "ContentTracker";
    public static final String KEY_VIEWED_ELEMENTS = "key_viewed_elements";
    public static final String KEY_REACTED_ELEMENTS = "key_reacted_elements";

    /**
     * Defaults to 30 and is replaced by init only when the setting parses as an integer;
     * refreshReactionCache multiplies it by 1000 to compare against millisecond ages.
     */
    public static int UPDATE_REACTIONS_FREQUENCY_SECONDS = 30;

    /**
     * Because this executor has a single thread, the read-modify-write of the viewed set and the
     * reacted JSON never overlaps between queued tasks.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Keyed by event id. It is written on the executor thread but read from the caller's thread in
     * getReactionsResults, so every access goes through a synchronized wrapper.
     */
    private static final Map<String, CacheEntry> reactionCache = Collections.synchronizedMap(new HashMap<String, CacheEntry>());
    /**
     * Called on the executor thread with the event's history list after each successful refresh;
     * when null, refreshes happen without notification.
     */
    public static Observer cacheObserver = null;

    /**
     * If the setting is missing or not a number, the stack trace is printed and the previous value
     * stays.
     */
    public static void init() {
        try {
            UPDATE_REACTIONS_FREQUENCY_SECONDS = Integer.valueOf(AppSettings.getString("update_reactions_frequency"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the "data" string of the first "content-tracker" asset entry; if any step of that
     * lookup fails, it prints the trace and returns an empty string.
     */
    public static String getBaseUrl() {
        try {
            return LViS.getInstance().getAssets().getAsJsonArray("content-tracker").get(0).getAsJsonObject().get("data").getAsString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Build request mutation
     *
     * @param query mutation body
     * @return request JSON
     */
    private static String wrapMutation(String query) {
        // Example: "a(b:1)" becomes {"query":"mutation{a(b:1)}"}, with the query text inserted
        // unchanged.
        return "{\"query\":\"mutation{" + query + "}\"}";
    }


    /**
     * Build view mutation
     *
     * @param elementId Element id
     * @return view mutation
     */
    private static String buildViewMutation(String uuid, long elementId) {
        // String ids are quoted, while elementId is appended as a bare number.
        String projectId = StringTools.wrapWithQuotes(LViS.getInstance().getProjectUuid());

        StringBuilder builder = new StringBuilder();

        builder.append("updateElementViews(")
                .append("projectId:").append(projectId)
                .append(",eventId:").append(StringTools.wrapWithQuotes(uuid))
                .append(",elementId:").append(elementId)
                .append(")");

        return wrapMutation(builder.toString());
    }

    /**
     * Track element view
     *
     * @param elementId Element id
     */
    public static void view(final String eventId, final long elementId) {
        // The id is stored in the viewed set before the POST, so isViewed reports true even if the
        // request then fails.
        executor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    Set<String> viewedElements = PrefsTools.readSet(KEY_VIEWED_ELEMENTS);
                    viewedElements.add(String.valueOf(elementId));
                    PrefsTools.writeSet(KEY_VIEWED_ELEMENTS, viewedElements);

                    String url = getBaseUrl();
                    String body = buildViewMutation(eventId, elementId);
                    HttpTools.httpPost(url, body);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Should element be labeled as viewed
     *
     * @param elementId Element id
     * @return true if the element was viewed
     */
    public static boolean isViewed(long elementId) {
        // Runs on the caller's thread, so right after view() it may still return false until the
        // queued task has written the set.
        Set<String> viewedElements = PrefsTools.readSet(KEY_VIEWED_ELEMENTS);
        return viewedElements.contains(String.valueOf(elementId));
    }


    /**
     * Build reaction mutation
     *
     * @param reactionsSetIndex Reaction set index
     * @param elementId         Element id
     * @param newReactionIndex  New reaction index
     * @param oldReactionIndex  Old reaction index
     * @return reaction mutation string
     */
    private static String buildReactionMutation(int reactionsSetIndex, String eventId, long elementId, int newReactionIndex, int oldReactionIndex) {
        // reactionsSetIndex must index an existing set; otherwise the exception reaches
        // sendReaction's catch after its local write, and nothing is posted.
        List<AppSettings.Reaction> reactions = AppSettings
                .getReactionSets()
                .get(reactionsSetIndex);

        String userId = Enmasse.getInstance().getSessionId();
        String projectId = LViS.getInstance().getProjectUuid();


        StringBuilder builder = new StringBuilder();

        builder.append("updateElementReactions(")
                .append("userId:").append(StringTools.wrapWithQuotes(userId))
                .append(",projectId:").append(StringTools.wrapWithQuotes(projectId))
                .append(",eventId:").append(StringTools.wrapWithQuotes(eventId))
                .append(",elementId:").append(elementId)

                .append(newReactionIndex != -1 ? ",newReaction:" + StringTools.wrapWithQuotes(reactions.get(newReactionIndex).name) : "")
                .append(oldReactionIndex != -1 ? ",oldReaction:" + StringTools.wrapWithQuotes(reactions.get(oldReactionIndex).name) : "")

                .append(")");

        return wrapMutation(builder.toString());
    }

    /**
     * Send element reaction
     *
     * @param reactionsSetIndex Reaction set index
     * @param elementId         Element id
     * @param newReactionIndex  New reaction index
     * @param oldReactionIndex  Old reaction index
     */
    public static void sendReaction(final String eventId, final long elementId, final int reactionsSetIndex, final int newReactionIndex, final int oldReactionIndex) {
        // newReactionIndex is stored even when it is -1, which getReaction then returns just like
        // "never reacted".
        executor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    String existingJson = PrefsTools.readString(KEY_REACTED_ELEMENTS);

                    JSONObject reactedElements;

                    if (TextUtils.isEmpty(existingJson)) {
                        reactedElements = new JSONObject();
                    } else {
                        // If the stored JSON cannot be parsed, the exception aborts the whole
                        // task, so nothing is stored or posted.
                        reactedElements = new JSONObject(existingJson);
                    }

                    reactedElements.put(String.valueOf(elementId), newReactionIndex);

                    PrefsTools.writeString(KEY_REACTED_ELEMENTS, reactedElements.toString());

                    String url = getBaseUrl();
                    String body = buildReactionMutation(reactionsSetIndex, eventId, elementId, newReactionIndex, oldReactionIndex);
                    HttpTools.httpPost(url, body);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Fetch reactions for element asynchronously
     *
     * @param elementId Element id
     * @param observer  Observer to be notified on success
     */
    public static void fetchReactions(final String eventId, final long elementId, final Observer observer) {
        // Queries a single id without brackets and hands the first result to the observer on the
        // executor thread; on any failure, including an empty array, the observer is never called.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    String quotedProjectId = "\"" + LViS.getInstance().getProjectUuid() + "\"";
                    String quotedEventId = "\"" + eventId + "\"";

                    String query = "{getElements(projectId:" + quotedProjectId + ", eventId:" + quotedEventId + ", elementsIds:" + elementId + ") {reactions}}";

                    String response = HttpTools.httpGet(getBaseUrl() + "?query=" + query);
                    // A null response becomes the text "null", which JSONObject rejects, so that
                    // case also ends in the catch.
                    JSONObject dataJson = new JSONObject(String.valueOf(response));
                    JSONArray elements = dataJson
                            .getJSONObject("data")
                            .getJSONArray("getElements");
                    JSONObject json = elements.getJSONObject(0);
                    observer.update(null, json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the stored index for the element, or -1 when none is stored or the stored JSON
     * cannot be read.
     */
    public static int getReaction(long elementId) {
        try {
            String storedJson = PrefsTools.readString(KEY_REACTED_ELEMENTS);

            JSONObject reactedElements;

            if (TextUtils.isEmpty(storedJson)) {
                reactedElements = new JSONObject();
            } else {
                reactedElements = new JSONObject(storedJson);
            }

            if (reactedElements.has(String.valueOf(elementId))) {
                return reactedElements.getInt(String.valueOf(elementId));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    private static void refreshReactionCache(final Event event) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The freshness check runs on the executor, so queued refreshes for the same
                    // event after a successful one find a fresh entry and return; with 30 seconds,
                    // an entry stored at t ms is reused until t+30000.
                    if (reactionCache.containsKey(event.getId())) {
                        if (System.currentTimeMillis() - reactionCache.get(event.getId()).timestamp < UPDATE_REACTIONS_FREQUENCY_SECONDS * 1000) {
                            return;
                        }
                    }

                    List<Element> history = event.getHistory();

                    StringBuilder ids = new StringBuilder();

                    // Comma-joins the history ids; for example, 5, 7 and 9 give "5,7,9" inside the
                    // brackets below, and an empty history gives "[]".
                    for (int i = 0; i < history.size(); i++) {
                        ids.append(history.get(i).getId());
                        if (i < history.size() - 1) {
                            ids.append(",");
                        }
                    }

                    String quotedProjectId = "\"" + LViS.getInstance().getProjectUuid() + "\"";
                    String quotedEventId = "\"" + event.getId() + "\"";

                    // limit:20 caps the results; elements left out get no map entry, so
                    // getReactionsResults returns null for them.
                    String query = "{getElements(projectId:" + quotedProjectId + ", eventId:" + quotedEventId + ", elementsIds:[" + ids + "], limit:20) {elementId, reactions}}";

                    String response = HttpTools.httpGet(getBaseUrl() + "?query=" + query);
                    JSONObject dataJson = new JSONObject(String.valueOf(response));
                    JSONArray elements = dataJson
                            .getJSONObject("data")
                            .getJSONArray("getElements");

                    Map<Long, JSONObject> reactions = new HashMap<>();

                    for (int i = 0; i < elements.length(); i++) {
                        JSONObject json = elements.getJSONObject(i);
                        long elementId = json.getLong("elementId");

                        reactions.put(elementId, json.getJSONObject("reactions"));
                    }

                    // Replaces the event's whole entry, so elements absent from this response drop
                    // out of the cache.
                    reactionCache.put(event.getId(), new CacheEntry(System.currentTimeMillis(), reactions));

                    if (cacheObserver != null) {
                        cacheObserver.update(null, history);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });
    }
    /**
     * Only queues a refresh and returns at once from the current cache without waiting; the first
     * call for an event returns null, and fresh data is announced later through cacheObserver.
     */
    public static JSONObject getReactionsResults(Event event, Element element) {

        refreshReactionCache(event);

        if (reactionCache.containsKey(event.getId())) {
            return reactionCache.get(event.getId()).value.get(element.getId());
        }

        return null;
    }

    /**
     * Holds the store time in epoch milliseconds and a map from element id to that element's
     * reactions JSON.
     */
    public static class CacheEntry {
        public long timestamp;
        public Map<Long, JSONObject> value;

        public CacheEntry(long timestamp, Map<Long, JSONObject> value) {
            this.timestamp = timestamp;
            this.value = value;
        }
    }

}
