/*
 * Holds a settings response as static state and serves typed values from the object for the
 * currently selected locale. init stores the response, builds the locale list from its top-level
 * entries, clears the lazy caches and parses the buzzer skins. getSettings then picks the current
 * locale's object, and every getter reads from it: plain values through getString and getBoolean,
 * lists through Gson into the nested types, and numbered "tab_N_" and "sub_menu_tab_N_" keys by
 * hand. Contestants and reaction sets are cached on first read and cleared only by init, so they
 * reflect the locale active when they were first asked for.
 */
package co.evrato.fancompanion.lvis;

import co.evrato.fancompanion.model.BuzzerSkin;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.UrlTools;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import uk.co.evrato.enmasse.core.Enmasse;
import uk.co.evrato.lvis.model.elements.Data;
import uk.co.evrato.lvis.model.elements.base.Element;

/**
 * All members are static, so the process holds one shared copy of the settings, the current locale
 * and the caches.
 */
@SuppressWarnings({"SpellCheckingInspection", "FieldCanBeLocal", "WeakerAccess", "unused"})
public class AppSettings {

    // The whole response as given to init: each top-level key is a locale code whose value is that
    // locale's own settings object, and null until init gets a non-null response.
    private static JsonObject settings;

    // Lazy cache for getContestants; init resets it to null so the next call rebuilds it from the
    // new settings.
    private static List<Contestant> contestants;

    // Lazy cache for getReactionSets, reset to null by init in the same way as contestants.
    private static List<List<Reaction>> reactionSets;

    // Locales found by parseLocales at init; null until then, so getLocaleByCode and getLocale
    // must not run before init has stored a response.
    private static List<Locale> locales;

    // The "buzzer_skins" list of the settings, read at init; null while the settings have none.
    public static List<BuzzerSkin> buzzerSkins;

    // Starting locale, with code "all" and name "all" and no ids; until setLocale is called,
    // getSettings reads the top-level entry keyed "all".
    private static Locale currentLocale = new Locale("all", "all", null, null);

    // Replaces all stored settings; a null response is ignored and the previous state stays. The
    // caches are cleared, not rebuilt, so the lazy getters rebuild them on their next call. Buzzer
    // skins are parsed here through getSettings, so they come from whichever locale is current at
    // this moment, and a later setLocale does not re-parse them.
    public static void init(JsonObject settingsResponse) {
        if (settingsResponse != null) {
            settings = settingsResponse;
            locales = parseLocales(settings);
            contestants = null;
            reactionSets = null;
            buzzerSkins = parseBuzzerSkins();
        }
    }

    // Deserializes the "buzzer_skins" array of the current locale into BuzzerSkin objects with the
    // shared Gson instance. Any parse failure is logged and gives null, the same as an absent key,
    // which Gson also turns into null.
    private static List<BuzzerSkin> parseBuzzerSkins() {
        try {
            return Enmasse.getGson().fromJson(getSettings().get("buzzer_skins"), new TypeToken<List<BuzzerSkin>>() {
            }.getType());
        } catch (Exception e) {
            MLog.d("parseBuzzerSkins", "Exception: " + e.toString());
            return null;
        }
    }

    // Builds one Locale for each top-level entry whose object has a "racecourse_name" string;
    // entries without it, such as a shared "all" block with no name, are left out.
    private static List<Locale> parseLocales(JsonObject settings) {
        List<Locale> l = new ArrayList<>();
        // Every top-level value must be a JSON object, because getAsJsonObject throws on anything
        // else and nothing here catches it.
        for (Map.Entry<String, JsonElement> locale : settings.entrySet()) {
            if (locale.getValue().getAsJsonObject().has("racecourse_name")) {
                JsonObject localeFields = locale.getValue().getAsJsonObject();
                String racecourse_name = localeFields.get("racecourse_name").getAsString();
                // The two ids are optional and become null when absent, while the name is required
                // by the check above.
                String racecourse_pa_id = (localeFields.has("racecourse_pa_id")) ? localeFields.get("racecourse_pa_id").getAsString() : null;
                String racecourse_av_id = (localeFields.has("racecourse_av_id")) ? localeFields.get("racecourse_av_id").getAsString() : null;

                // The locale code is the top-level key itself, which getSettings later uses to
                // find this locale's object.
                l.add(new Locale(locale.getKey(), racecourse_name, racecourse_pa_id, racecourse_av_id));
            }
        }
        return l;
    }

    public static List<Locale> getLocales() {
        return locales;
    }

    // Only changes which object getSettings reads; cached contestants, reaction sets and buzzer
    // skins are not refreshed.
    public static void setLocale(Locale locale) {
        currentLocale = locale;
    }

    public static Locale getCurrentLocale() {
        return currentLocale;
    }

    // Reads the "default_racecourse" value of the current locale and looks it up as a locale code.
    // getString gives "" for a missing key, so a missing or empty value gives null, as does a code
    // that matches no locale.
    public static Locale getDefaultLocale() {
        String defaultLocale = getString(KEY.DEFAULT_RACECOURSE);

        if (defaultLocale != null && !defaultLocale.isEmpty()) {
            return getLocaleByCode(defaultLocale);
        } else {
            return null;
        }
    }

    // Matches case-insensitively on the code, so "ABC" finds a locale keyed "abc"; the first match
    // in the order of the response wins.
    public static Locale getLocaleByCode(String code) {
        for (Locale locale : getLocales()) {
            if (locale.code.equalsIgnoreCase(code)) {
                return locale;
            }
        }
        return null;
    }

    // Matches on the racecourse name exactly, case included, unlike the code lookup above.
    public static Locale getLocale(String name) {
        for (Locale locale : getLocales()) {
            if (locale.name.equals(name)) {
                return locale;
            }
        }
        return null;
    }

    // Before init it returns a fresh empty object, so has() is false for every key and the getters
    // fall back to their defaults.
    public static JsonObject getSettings() {
        if (settings != null) {
            // The current locale's code must be a top-level key whose value is an object;
            // otherwise get yields null and this line throws.
            return settings.get(currentLocale.code).getAsJsonObject();
        }
        return new JsonObject();
    }

    public static boolean isEmpty() {
        return settings == null;
    }

    // Returns "" for a missing key; a present value that is an object or array makes getAsString
    // throw.
    public static String getString(String key) {
        return getSettings().has(key) ? getSettings().get(key).getAsString() : "";
    }

    // Missing keys read as false.
    public static boolean getBoolean(String key) {
        return getSettings().has(key) ? getSettings().get(key).getAsBoolean() : false;
    }

    // Gson returns null when the "tabs" key is absent, so callers can get null here rather than an
    // empty list.
    public static List<Tab> getTabs() {
        return Enmasse.getGson().fromJson(getSettings().get(KEY.TABS), new TypeToken<List<Tab>>() {
        }.getType());
    }

    // Returns the "selfie_filters" array as raw JSON text for the caller to parse. A missing key
    // makes getAsJsonArray return null and toString throw, and a non-array value throws on the
    // cast; both are caught and give "".
    public static String getSelfieFiltersData() {
        String filtersJson = "";
        try {
            filtersJson = getSettings().getAsJsonArray("selfie_filters").toString();
        } catch (Exception e) {
            MLog.d("getSelfieFiltersData", "Exception: " + e.toString());
        }
        return filtersJson;
    }

    // Reads "reactions_set_1", "reactions_set_2" and so on until the first missing number, so with
    // sets 1, 2 and 4 present only 1 and 2 are read. The result is cached until the next init.
    public static List<List<Reaction>> getReactionSets() {
        if (reactionSets == null) {
            reactionSets = new ArrayList<>();
            int i = 1;
            while (getSettings().has("reactions_set_" + i)) {
                // The index is advanced inside the key expression after the key is built, so the
                // next loop test checks the following number.
                List<Reaction> reactions = Enmasse.getGson().fromJson(getSettings().get("reactions_set_" + i++), new TypeToken<List<Reaction>>() {
                }.getType());
                reactionSets.add(reactions);
            }
        }
        return reactionSets;
    }

    // Gson fills the plain fields of each item; "submenu" items then get their subItems from the
    // numbered keys of the raw object at the same index, which works because the typed list keeps
    // the order of the raw array.
    public static List<XploreMenuItem> getXploreMenu() {
        if (getSettings().has(KEY.XPLORE_MENU)) {
            JsonArray menuRawArray = getSettings().get(KEY.XPLORE_MENU).getAsJsonArray();
            List<XploreMenuItem> menuArray = Enmasse.getGson().fromJson(menuRawArray, new TypeToken<ArrayList<XploreMenuItem>>() {
            }.getType());
            for (int i = 0; i < menuArray.size(); i++) {
                if ("submenu".equals(menuArray.get(i).type)) {
                    menuArray.get(i).subItems = parseSubMenuItems(menuRawArray.get(i).getAsJsonObject());
                }
            }
            return menuArray;
        }
        return new ArrayList<>();
    }

    // The count is the number in the last key starting "sub_menu_" in the object's order:
    // "sub_menu_tab_3_type" splits into "sub", "menu", "tab", "3", "type", and element 3 is "3".
    // Items 1 to that count are then parsed, so the keys must appear in ascending order for the
    // count to be the highest.
    private static List<MenuItem> parseSubMenuItems(JsonObject rawItem) {
        int numberOfItems = 0;
        for (Map.Entry<String, JsonElement> subItem : rawItem.entrySet()) {
            if (subItem.getKey().startsWith("sub_menu_")) {
                numberOfItems = Integer.valueOf(subItem.getKey().split("_")[3]);
            }
        }

        // Stays null when no numbered keys are found, so an item with no sub-menu keys gets null
        // subItems rather than an empty list.
        List<MenuItem> subMenu = null;
        for (int i = 1; i <= numberOfItems; i++) {
            if (subMenu == null) {
                subMenu = new ArrayList<>();
            }
            MenuItem item = parseSubMenuItem(rawItem, i);
            // An item missing its type, uri or caption comes back null and is skipped, so the list
            // can be shorter than the count.
            if (item != null) {
                subMenu.add(item);
            }
        }
        return subMenu;
    }

    // The type, uri and caption keys for item i are required: a missing one makes get return null
    // and getAsString throw, which is caught and turns the whole item into null. The target is
    // optional.
    private static MenuItem parseSubMenuItem(JsonObject rawMenu, int i) {
        MenuItem item;
        try {
            item = new MenuItem();
            item.type = rawMenu.get(String.format("sub_menu_tab_%d_type", i)).getAsString();
            item.uri = rawMenu.get(String.format("sub_menu_tab_%d_uri", i)).getAsString();
            item.caption = rawMenu.get(String.format("sub_menu_tab_%d_caption", i)).getAsString();

            if (rawMenu.has(String.format("sub_menu_tab_%d_target", i))) {
                item.target = rawMenu.get(String.format("sub_menu_tab_%d_target", i)).getAsString();
            }
        } catch (Exception e) {
            item = null;
        }

        return item;
    }

    // Each top-level item gets its tabs rebuilt from its numbered "tab_N_" keys, which replaces
    // whatever Gson placed in tabs from the same object.
    public static List<MenuItem> getMoreMenu() {
        if (getSettings().has(KEY.MORE_MENU)) {
            JsonArray menuRawArray = getSettings().get(KEY.MORE_MENU).getAsJsonArray();
            List<MenuItem> menuArray = Enmasse.getGson().fromJson(menuRawArray, new TypeToken<ArrayList<MenuItem>>() {
            }.getType());
            for (int i = 0; i < menuArray.size(); i++) {
                menuArray.get(i).tabs = parseTabMenuItems(menuRawArray.get(i).getAsJsonObject());
            }
            return menuArray;
        }
        return new ArrayList<>();
    }

    // The count comes from element 1 of the last key starting "tab_": "tab_2_caption" gives 2. As
    // above, the keys must be in ascending order for this to be the highest number.
    private static List<MenuItem> parseTabMenuItems(JsonObject rawItem) {
        int numberOfItems = 0;
        for (Map.Entry<String, JsonElement> subItem : rawItem.entrySet()) {
            if (subItem.getKey().startsWith("tab_")) {
                numberOfItems = Integer.valueOf(subItem.getKey().split("_")[1]);
            }
        }

        // Null when the object has no "tab_" keys; unlike the sub-menu parser, every number up to
        // the count adds an item, even a partly filled one.
        List<MenuItem> subMenu = null;
        for (int i = 1; i <= numberOfItems; i++) {
            if (subMenu == null) {
                subMenu = new ArrayList<>();
            }
            subMenu.add(parseTabMenuItem(rawItem, i));
        }
        return subMenu;
    }

    // The fields are set in order and any failure stops at that field, so a missing type leaves
    // every field unset and a missing caption leaves only type and uri set. The item is returned
    // either way, never null.
    private static MenuItem parseTabMenuItem(JsonObject rawMenu, int i) {
        MenuItem menuItemTab = new MenuItem();
        try {
            menuItemTab.type = rawMenu.get(String.format("tab_%d_type", i)).getAsString();
            String uriKey = String.format("tab_%d_uri", i);
            if(rawMenu.has(uriKey)) {
                menuItemTab.uri = rawMenu.get(uriKey).getAsString();
            }
            menuItemTab.caption = rawMenu.get(String.format("tab_%d_caption", i)).getAsString();

            if (rawMenu.has(String.format("tab_%d_url", i))) {
                menuItemTab.webviewUrl = rawMenu.get(String.format("tab_%d_url", i)).getAsString();
            }
        } catch (Exception e) {
            MLog.d("getMenuItemTab", "exception: " + e.toString());
        }
        return menuItemTab;
    }

    // Builds a key such as "stars_number_of_interactions_2_star" for 2 stars. When the key is
    // missing or not a number it falls back to (stars - 1) * 10 + 5, giving 5 for 1 star, 15 for 2
    // and 25 for 3.
    public static int getNumberOfInteractionsToGetStars(int numberOfStars) {
        String key = "stars_number_of_interactions_#_star".replace("#", String.valueOf(numberOfStars));
        try {
            return getSettings().get(key).getAsInt();
        } catch (Exception e) {
            e.printStackTrace();
            return (numberOfStars - 1) * 10 + 5;
        }
    }

    // Reads "stars_result_title_N_star" for N stars, falling back to a fixed English title when
    // the key is missing.
    public static String getStarsResultTitle(int numberOfStars) {
        String key = "stars_result_title_X_star".replace("X", String.valueOf(numberOfStars));
        try {
            return getSettings().get(key).getAsString();
        } catch (Exception e) {
            e.printStackTrace();
            return "Well done!";
        }
    }

    // Reads "stars_result_body_N_star" for N stars, with a fixed English sentence as the fallback.
    public static String getStarsResultBody(int numberOfStars) {
        String key = "stars_result_body_X_star".replace("X", String.valueOf(numberOfStars));
        try {
            return getSettings().get(key).getAsString();
        } catch (Exception e) {
            e.printStackTrace();
            return "You completed this Play-Along episode";
        }
    }

    // Builds the list once and caches it until the next init. A missing "contestants" key throws
    // inside the outer try, which leaves an empty list in the cache.
    public static List<AppSettings.Contestant> getContestants() {
        if (contestants == null) {
            contestants = new ArrayList<>();
            try {
                JsonArray contestantsJsonArray = getSettings().get("contestants").getAsJsonArray();
                for (int i = 0; i < contestantsJsonArray.size(); i++) {
                    try {
                        // Each entry needs name, image, tag, state and order; a missing one skips
                        // just that entry, so one bad contestant does not drop the rest.
                        JsonObject contestantObject = contestantsJsonArray.get(i).getAsJsonObject();
                        Contestant contestant = new Contestant();
                        contestant.name = contestantObject.get("name").getAsString();
                        contestant.image = UrlTools.fixUrl(contestantObject.get("image").getAsString());
                        contestant.tag = contestantObject.get("tag").getAsString();
                        contestant.state = contestantObject.get("state").getAsString();
                        contestant.order = contestantObject.get("order").getAsInt();

                        // show_in_filter is optional and keeps its default of false when absent.
                        if (contestantObject.has("show_in_filter")) {
                            contestant.show_in_filter = contestantObject.get("show_in_filter").getAsBoolean();
                        }
                        contestants.add(contestant);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Sorted in ascending order value, so orders 3, 1, 2 come out as 1, 2, 3.
                Collections.sort(contestants, new Comparator<Contestant>() {
                    @Override
                    public int compare(Contestant lhs, Contestant rhs) {
                        return lhs.order - rhs.order;
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return contestants;
    }

    // Compares tags case-insensitively and returns the first match in sorted order; a null tag
    // gives null without building the contestant list.
    public static Contestant getContestantByTag(String contestantTag) {
        if (contestantTag != null) {
            for (Contestant contestant : getContestants()) {
                if (contestantTag.equalsIgnoreCase(contestant.tag)) {
                    return contestant;
                }
            }
        }
        return null;
    }

    // Only Data elements carry tags here; any other element gives an empty list. The custom field
    // "tags" must be an array of objects, and entries without a "tag" key are skipped.
    public static List<String> getElementTags(Element element) {
        final List<String> tags = new ArrayList<>();
        if (element instanceof Data) {
            JsonObject customFieldsJson = ((Data) element).getCustomFields();
            if (customFieldsJson != null && customFieldsJson.has("tags")) {
                JsonArray tagsJsonArray = customFieldsJson.get("tags").getAsJsonArray();
                for (int i = 0; i < tagsJsonArray.size(); i++) {
                    // The cast expects every array entry to be an object, so a bare string in the
                    // array throws.
                    JsonObject tagJson = (JsonObject) tagsJsonArray.get(i);
                    if (tagJson.has("tag")) {
                        tags.add(tagJson.get("tag").getAsString());
                    }
                }
            }
        }
        return tags;
    }

    // Deserializes "plan_items" into PlanItem objects, or gives an empty list when the key is
    // absent.
    public static List<PlanItem> getPlanItems() {
        if (getSettings().has(KEY.PLAN_ITEMS)) {
            JsonArray planItemArray = getSettings().get(KEY.PLAN_ITEMS).getAsJsonArray();
            return Enmasse.getGson().fromJson(planItemArray, new TypeToken<ArrayList<PlanItem>>() {
            }.getType());
        }
        return new ArrayList<>();
    }

    // Deserializes "contestant_filter_tags" into FilterTab objects, or gives an empty list when
    // absent.
    public static List<FilterTab> getFilterTabs() {
        if (getSettings().has(KEY.CONTESTANT_FILTER_TAGS)) {
            JsonArray filterTabArray = getSettings().get(KEY.CONTESTANT_FILTER_TAGS).getAsJsonArray();
            return Enmasse.getGson().fromJson(filterTabArray, new TypeToken<ArrayList<FilterTab>>() {
            }.getType());
        }
        return new ArrayList<>();
    }

    // Deserializes the "categories" array into DiscoverCategory objects, or gives an empty list
    // when absent.
    public static List<DiscoverCategory> getDiscoverCategories() {
        if (getSettings().has(KEY.DISCOVER_CATEGORIES)) {
            JsonArray categoryArray = getSettings().get(KEY.DISCOVER_CATEGORIES).getAsJsonArray();
            return Enmasse.getGson().fromJson(categoryArray, new TypeToken<ArrayList<DiscoverCategory>>() {
            }.getType());
        }
        return new ArrayList<>();
    }

    /**
     * The end-of-video panel's recommendations: how many, the tag they carry and the element time
     * they are ordered by. A missing tag or order is null, a missing count 0.
     */
    public static int getRecommendedVideoCarouselItems() {
        // A present value that is not a number makes getAsInt throw.
        return getSettings().has("recommended_video_carousel_items") ? getSettings().get("recommended_video_carousel_items").getAsInt() : 0;
    }

    public static String getRecommendedVideoTag() {
        return getSettings().has("recommended_video_tag") ? getSettings().get("recommended_video_tag").getAsString() : null;
    }

    public static String getRecommendedVideoOrderBy() {
        return getSettings().has("recommended_video_order_by") ? getSettings().get("recommended_video_order_by").getAsString() : null;
    }

    public static Promo getPromo() {
        return null;
    }

    // Names of keys inside a locale's settings object, passed to getString, getBoolean and the
    // list getters.
    public static class KEY {

        //    <editor-fold desc="App settings">
        public static final String ANDROID_MIN_VERSION = "android_min_version";

        public static final String ANDROID_RECOMMENDED_VERSION = "android_recommended_version";

        /**
         * Read by getTabs.
         */
        public static final String TABS = "tabs";

        public static final String MIN_VERSION_UPGRADE_CTA = "min_version_upgrade_cta";

        public static final String RECOMMENDED_VERSION_UPGRADE_CTA = "recommended_version_upgrade_cta";

        public static final String ERROR_NOT_SUPPORTED_OS_VERSION = "error_not_supported_os_version";
        //    <editor-fold desc="Update reactions frequency">

        // reactions
        public static final String UPDATE_REACTIONS_FREQUENCY = "update_reactions_frequency";
//    </editor-fold>

        //    </editor-fold>

        //    <editor-fold desc="Cookie">
        public static final String COOKIE_TITLE = "cookie_title";

        public static final String COOKIE_BACKGROUND = "cookie_background";

        public static final String COOKIE_BODY = "cookie_body";

        public static final String COOKIE_BUTTON = "cookie_button";
//    </editor-fold>

        //    <editor-fold desc="App header">
        public static final String APP_HEADER_SPONSOR_LOGO_IMAGE = "app_header_sponsor_logo_image";

        public static final String APP_HEADER_TARGET = "app_header_target";

        public static final String APP_HEADER_CLICK = "app_header_click";
//    </editor-fold>

        //    <editor-fold desc="Share text">
        public static final String SHARE_TEXT_TEMPLATE = "share_text";

        public static final String DEFAULT_SHARE_URL = "default_share_url";
//    </editor-fold>

        //    <editor-fold desc="Report a problem">
        public static final String REPORT_A_PROBLEM_BUTTON = "report_a_problem_button";
        public static final String REPORT_A_PROBLEM_TITLE = "report_a_problem_title";
        public static final String REPORT_A_PROBLEM_SUBTITLE = "report_a_problem_subtitle";
        public static final String REPORT_A_PROBLEM_NAME = "report_a_problem_name";
        public static final String REPORT_A_PROBLEM_EMAIL = "report_a_problem_email";
        public static final String REPORT_A_PROBLEM_PHONE = "report_a_problem_phone";
        public static final String REPORT_A_PROBLEM_QUESTION = "report_a_problem_question";
        public static final String REPORT_A_PROBLEM_SUBMIT = "report_a_problem_submit";
        public static final String REPORT_A_PROBLEM_ERROR_TITLE = "report_a_problem_error_title";
        public static final String REPORT_A_PROBLEM_ERROR_BODY = "report_a_problem_error_body";
        public static final String REPORT_A_PROBLEM_ERROR_BUTTON = "report_a_problem_error_button";
//    </editor-fold>

        //    <editor-fold desc="Countdown">
        public static final String COUNTDOWN_TITLE = "countdown_title";

        public static final String COUNTDOWN_MOBILE_IMAGE = "countdown_mobile_image";

        public static final String COUNTDOWN_TABLET_IMAGE = "countdown_tablet_image";

        public static final String COUNTDOWN_ZERO_TITLE = "countdown_zero_title";

        public static final String COUNTDOWN_ZERO_SUBTITLE = "countdown_zero_subtitle";

        public static final String COUNTDOWN_ZERO_MOBILE_IMG = "countdown_zero_mobile_img";

        public static final String COUNTDOWN_ZERO_TABLET_IMG = "countdown_zero_tablet_img";

        public static final String COUNTDOWN_CLICK_THROUGH = "countdown_clickthrough";

        public static final String COUNTDOWN_CLICK_TARGET = "countdown_click_target";
//    </editor-fold>

        //    <editor-fold desc="App locales Stuff">
        public static final String RACECARD_BASE_URL = "racecard_base_url";

        /**
         * Read by getDefaultLocale; its value is matched against locale codes without regard to
         * case.
         */
        public static final String DEFAULT_RACECOURSE = "default_racecourse";
        public static final String DEFAULT_CONTESTANT_ICON = "default_contestant_icon";

        public static final String GA_ID = "ga_id_android";

        public static final String SNS_ANDROID_APPLICATION_ARN = "sns_android_application_arn";

        public static final String SNS_ANDROID_TOPIC_ARN = "sns_android_topic_arn";

        public static final String S3_KEY_PREFIX = "s3_key_prefix";

        public static final String S3_URL_PREFIX = "s3_url_prefix";

        public static final String S3_BUCKET = "s3_bucket";

        public static final String AWS_ACCESS_KEY_ID = "aws_access_key_id";

        public static final String AWS_SECRET_ACCESS_KEY = "aws_secret_access_key";

        public static final String AWS_REGION = "aws_region";

        public static final String CONTENT_TRACKER_URL = "content_tracker_url";
//    </editor-fold>

        //    <editor-fold desc="Vote settings">
        public static final String VOTE_RECONNECTION_ATTEMPTS_MAXIMUM = "reconnection_attempts_maximum";

        public static final String VOTE_SESSION_TIME_TO_CONSIDER_INVALID = "session_time_to_consider_invalid";

        public static final String VOTE_USE_WSS_PROTOCOL = "use_wss_protocol";
//    </editor-fold>

        //    <editor-fold desc="Closed campaign copy">
        public static final String VOTING_CLOSED_TITLE = "ad_voting_closed_title";

        public static final String VOTING_CLOSED_TEXT = "ad_voting_closed_text";
//    </editor-fold>

        //    <editor-fold desc="Thanks screen copy">
        public static final String VOTING_THANKS_TITLE_TEXT = "voting_thanks_title_text";

        public static final String VOTING_THANKS_SUBTITLE_TEXT = "voting_thanks_subtitle_text";
//    </editor-fold>

        //    <editor-fold desc="Register screen copy">
        public static final String VOTING_REGISTER_TITLE_TEXT = "android_register_to_vote_title_text";

        public static final String VOTING_REGISTER_SUBTITLE_TEXT = "android_register_to_vote_description_text";
//    </editor-fold>

        //    <editor-fold desc="Shop">
        public static final String SHOP_GA_ANDROID = "shop_ga_android";

        public static final String SHOP_KEY = "shop_key";

        public static final String SHOP_DOMAIN = "shop_domain";

        public static final String SHOP_APP_ID = "shop_app_id";

        public static final String SHOP_BUY_BUTTON = "shop_buy_button";

        public static final String SHOP_TERMS_CONDITIONS_URL = "shop_terms_conditions_url";

        public static final String SHOP_COUNTDOWN_COPY = "shop_countdown_copy";

        public static final String SHOP_SIZE_GUIDE_URL = "shop_size_guide_url";

        public static final String SHOP_SIZE_GUIDE_CAPTION = "shop_size_guide_caption";

        public static final String SHOP_DELIVERY_INFO_URL = "shop_delivery_info_url";

        public static final String SHOP_DELIVERY_INFO_CAPTION = "shop_delivery_info_caption";

        public static final String SHOP_PRODUCT_INFO_CAPTION = "shop_product_info_caption";

        public static final String SHOP_SHIPPING_CAPTION = "shop_shipping_caption";

        public static final String SHOP_SHIPPING_COST = "shop_shipping_cost";

        public static final String SHOP_SHIPPING_METHOD = "shop_shipping_method";

        public static final String SHOP_TOTAL_CAPTION = "shop_total_caption";

        public static final String SHOP_CHECKOUT_BUTTON = "shop_checkout_button";

        public static final String SHOP_INTRO_TEXT = "shop_intro_text";

        public static final String SHOP_PREVIEW_NAME_BUTTON = "shop_preview_name_button";

        public static final String SHOP_PERSONALISE_BUTTON = "shop_personalise_button";

        public static final String SHOP_SIZE_POPUP_TITLE = "shop_size_popup_title";

        public static final String SHOP_PERSONALISE_POPUP_TITLE = "shop_personalise_popup_title";

        public static final String SHOP_ADD_TO_BASKET_BUTTON = "shop_add_to_basket_button";

        public static final String SHOP_PERSONALISE_POPUP_BUTTON = "shop_personalise_popup_button";

        public static final String SHOP_PERSONALISE_POPUP_BODY = "shop_personalise_popup_body";

        public static final String SHOP_PERSONALISE_POPUP_ERROR = "shop_personalise_popup_error";

        public static final String ERROR_TITLE_PRODUCT_IS_NOT_AVAILABLE = "error_title_product_is_not_available";

        public static final String ERROR_TITLE_PRODUCT_IS_OUT_OF_STOCK = "error_title_product_is_out_of_stock";

        public static final String ERROR_TITLE_LOADING_PRODUCTS_LIST_FAILED = "error_title_loading_products_list_failed";

        public static final String ERROR_MESSAGE_PRODUCT_IS_NOT_AVAILABLE = "error_message_product_is_not_available";

        public static final String ERROR_MESSAGE_PRODUCT_IS_OUT_OF_STOCK = "error_message_product_is_out_of_stock";

        public static final String ERROR_TITLE_CHECKOUT_START_FAILED = "error_title_checkout_start_failed";

        public static final String ERROR_MESSAGE_CHECKOUT_START_FAILED = "error_message_checkout_start_failed";

        public static final String ERROR_MESSAGE_LOADING_PRODUCTS_LIST_FAILED = "error_message_loading_products_list_failed";
//    </editor-fold>

        //    <editor-fold desc="Voting Ads">
        public static final String AD_VOTING_REGISTER_MEDIUM_CLICK = "ad_voting_register_medium_click";

        public static final String AD_VOTING_REGISTER_MEDIUM_BANNER = "ad_voting_register_medium_banner";

        public static final String AD_VOTING_REGISTER_MEDIUM_TARGET = "ad_voting_register_medium_target";

        public static final String AD_VOTING_POPUP_MEDIUM_CLICK = "ad_voting_popup_medium_click";

        public static final String AD_VOTING_POPUP_MEDIUM_BANNER = "ad_voting_popup_medium_banner";

        public static final String AD_VOTING_POPUP_MEDIUM_TARGET = "ad_voting_popup_medium_target";

        public static final String AD_VOTING_CLOSED_MEDIUM_CLICK = "ad_voting_closed_medium_click";

        public static final String AD_VOTING_CLOSED_MEDIUM_BANNER = "ad_voting_closed_medium_banner";

        public static final String AD_VOTING_CLOSED_MEDIUM_TARGET = "ad_voting_closed_medium_target";

        public static final String AD_VOTING_THANKS_CLICK = "ad_voting_thanks_click";

        public static final String AD_VOTING_THANKS_TARGET = "ad_voting_thanks_target";

        public static final String AD_VOTING_THANKS_MEDIUM_CLICK = "ad_voting_thanks_medium_click";

        public static final String AD_VOTING_THANKS_MEDIUM_BANNER = "ad_voting_thanks_medium_banner";

        public static final String AD_VOTING_THANKS_MEDIUM_TARGET = "ad_voting_thanks_medium_target";

        public static final String AD_VOTING_LEADERBOARD_BANNER = "ad_voting_leaderboard_banner";

        public static final String AD_VOTING_LEADERBOARD_CLICK = "ad_voting_leaderboard_click";

        public static final String AD_VOTING_LEADERBOARD_TARGET = "ad_voting_leaderboard_target";

        public static final String AD_VOTING_UNLOCK_CLICK = "ad_voting_unlock_click";

        public static final String AD_VOTING_UNLOCK_TARGET = "ad_voting_unlock_target";

        public static final String AD_VOTING_UNLOCK_BANNER_PHONE = "ad_voting_unlock_banner_phone";

        public static final String AD_VOTING_UNLOCK_BANNER_TABLET = "ad_voting_unlock_banner_tablet";

        public static final String AD_VOTING_UNLOCK_BANNER_TYPE = "ad_voting_unlock_banner_type";

        public static final String AD_VOTING_UNLOCK_BANNER_TIMEOUT = "ad_voting_unlock_banner_timeout";

        public static final String AD_VOTING_THANKS_BANNER_PHONE = "ad_voting_thanks_banner_phone";

        public static final String AD_VOTING_THANKS_BANNER_TABLET = "ad_voting_thanks_banner_tablet";

        public static final String AD_VOTING_THANKS_BANNER_TYPE = "ad_voting_thanks_banner_type";

        public static final String AD_VOTING_MORE_WAYS_TO_VOTE_TEXT = "ad_voting_more_ways_to_vote_text";

        public static final String AD_VOTING_MORE_WAYS_TO_VOTE_URL = "ad_voting_more_ways_to_vote_url";
//    </editor-fold>

        //    <editor-fold desc="Selfie text">
        public static final String SELFIE_FILTERS_SAVE_LABEL_TEXT = "selfie_filters_save_label_text";

        public static final String SELFIE_FILTERS_SHARE_LABEL_TEXT = "selfie_filters_share_label_text";

        public static final String SELFIE_FILTERS_SHARE_TEMPLATE = "selfie_filters_share_text";

        public static final String SELFIE_FILTERS_HINT_TEXT = "selfie_filters_hint_text";
//    </editor-fold>

        //    <editor-fold desc="Texts">
        public static final String CONTESTANT_FILTERED_TITLE = "contestant_filtered_title";

        public static final String CONTESTANT_ALL_TITLE = "contestant_all_title";

        public static final String CONTESTANT_FILTERED_TAG = "contestant_filtered_tag";

        public static final String CONTESTANT_FILTER_SHOWN = "contestant_filter_shown";

        /**
         * Read by getFilterTabs.
         */
        public static final String CONTESTANT_FILTER_TAGS = "contestant_filter_tags";

        public static final String DEFAULT_CONTESTANT_GRID_LABEL = "default_contestant_grid_label";

        public static final String DEFAULT_CONTESTANT_FILTER_LABEL = "default_contestant_filter_label";

        public static final String TEXT_ARTICLE = "text_article";

        public static final String TEXT_POLL = "text_poll";

        public static final String TEXT_VIDEO = "text_video";

        public static final String TEXT_VIDEO_360 = "text_video_360";

        public static final String TEXT_SWING = "text_swing";

        public static final String TEXT_SWIPE = "text_swipe";

        public static final String TEXT_RATER = "text_rater";

        public static final String TEXT_AUDITION_GAME = "text_audition_game";

        public static final String TEXT_QUIZ = "text_quiz";

        public static final String TEXT_PROFILE = "text_profile";

        public static final String TEXT_PREDICTION = "text_prediction";

        public static final String TEXT_RANKING_POLL = "text_ranking_poll";

        public static final String TEXT_GALLERY = "text_gallery";
//    </editor-fold>

        //    <editor-fold desc="Background">
        public static final String GRID_BACKGROUND_IMAGE = "grid_background_image";

        public static final String GRID_TABLET_BACKGROUND_IMAGE = "tablet_grid_right_columt_background_image";
//    </editor-fold>

        //    <editor-fold desc="Logout">
        public static final String LOGOUT_ERROR_TITLE = "logout_error_title";

        public static final String LOGOUT_ERROR_DEFAULT_TEXT = "logout_error_default_text";

        public static final String PROFILE_LOGOUT_CONFIRMATION_TITLE = "profile_logout_confirmation_title";

        public static final String PROFILE_LOGOUT_CONFIRMATION_COPY = "profile_logout_confirmation_copy";

        public static final String PROFILE_NOT_YOU_CONFIRMATION_TITLE = "profile_not_you_confirmation_title";

        public static final String PROFILE_NOT_YOU_CONFIRMATION_COPY = "profile_not_you_confirmation_copy";
//    </editor-fold>

        //    <editor-fold desc="Login">
        public static final String LOGIN_ERROR_TITLE = "login_error_title";

        public static final String LOGIN_ERROR_DEFAULT_TEXT = "login_error_default_text";

        public static final String LOGIN_ERROR_WRONG_PASSWORD_TEXT = "login_error_wrong_password_text";

        public static final String LOGIN_SUCCESS_PROMPT_TITLE = "login_success_prompt_title";

        public static final String LOGIN_SUCCESS_PROMPT_COPY = "login_success_prompt_copy";

        public static final String LOGIN_WRONG_USER_CONFIRMATION_TITLE = "login_wrong_user_confirmation_title";

        public static final String LOGIN_WRONG_USER_CONFIRMATION_COPY = "login_wrong_user_confirmation_copy";

        public static final String LOGIN_HELP_COPY = "login_help_copy";

        public static final String LOGIN_SHARE_TICKET_HEADER_TEXT = "login_share_ticket_header_text";
//   </editor-fold>

        //    <editor-fold desc="Registration flows">
        public static final String ON_UNAUTHENTICATED_SHARE_ATTEMPT_PROMPT_TITLE = "on_unauthenticated_share_attempt_prompt_title";
        public static final String ON_UNAUTHENTICATED_SHARE_ATTEMPT_PROMPT_COPY = "on_unauthenticated_share_attempt_prompt_copy";

        public static final String REGISTRATION_URL = "url_vote_registration_welcome_title";
//    </editor-fold>

        //    <editor-fold desc="Texts">
        public static final String TERMS_AND_CONDITIONS_TEXT = "terms_and_conditions_text";

        public static final String TERMS_AND_CONDITIONS_URL = "terms_and_conditions_url";

        public static final String OPT_MARKETING_MATERIALS_TEXT = "opt_marketing_materials_text";

        public static final String CONTACT_SUPPORT_URL = "contact_support_url";

        public static final String CREATE_ACCOUNT_URL = "create_account_url";

        public static final String LOGIN_FORGOTTEN_PASSWORD_URL = "login_forgotten_password_url";

        public static final String NO_TX_TITLE = "no_tx_title";

        public static final String NO_TX_SUBTITLE = "no_tx_subtitle";

        public static final String NO_TX_MOBILE_IMG = "no_tx_mobile_img";

        public static final String NO_TX_TABLET_IMG = "no_tx_tablet_img";

        public static final String LOGIN_HEADER_TEXT = "login_header_text";

        public static final String PLAY_ALONG_ENDS_TITLE = "text_episode_end_popup_title";

        public static final String PLAY_ALONG_TEXT1 = "text_episode_end_popup_description_1";
        public static final String PLAY_ALONG_TEXT2 = "text_episode_end_popup_description_2";
//    </editor-fold>

        //    <editor-fold desc="Shared ticket text">
        public static final String SSTO_COUNTDOWN_TEXT = "ssto_countdown_text";

        public static final String SSTO_CLOSE_BUTTON_IMAGE = "ssto_close_button_image";
//    </editor-fold>

        //    <editor-fold desc="On Demand tabs">
        public static final String XPLORE_MENU = "xplore_menu";

        /**
         * Read by getMoreMenu; its items carry numbered "tab_N_" keys.
         */
        public static final String MORE_MENU = "more_menu";

        /**
         * Read by getPlanItems.
         */
        public static final String PLAN_ITEMS = "plan_items";
//    </editor-fold>

        //    <editor-fold desc="Discover Tab">
        public static final String DISCOVER_CATEGORIES = "categories";

        public static final String DISCOVER_LATEST_TAB_LABEL = "latest_tab_label";

        /**
         * Read by the caller as a plain value; nothing in this class uses it.
         */
        public static final String DISCOVER_PAGE_SIZE = "page_size";

        public static final String DISCOVER_TAB_ENABLED = "discover_tab_enabled";

        public static final String DISCOVER_TAB_LABEL = "discover_tab_label";
//    </editor-fold>

        public static final String USER_AGENT_FOR_WEB_VIEWS = "user_agent_for_webviews";

        //    <editor-fold desc="AV">
        public static final String AV_BASE_URL = "av_base_url";
//    </editor-fold>

        //    <editor-fold desc="Device id errors">
        public static final String ERROR_DEVICE_ID_INVALID_MESSAGE = "error_device_id_invalid_message";

        public static final String ERROR_DEVICE_ID_INVALID_BUTTON = "error_device_id_invalid_button";
//    </editor-fold>

        //    <editor-fold desc="Promo">
        public static final String PROMO = "promo";
//    </editor-fold>

        //    <editor-fold desc="Ads">
//        <editor-fold desc="Pre-gen">
        public static final String AD_AMOBILE_PREROLL = "ad_amobile_preroll";
        public static final String AD_ATABLET_PREROLL = "ad_atablet_preroll";
        public static final String AD_AMOBILE_POSTSPONSOR = "ad_amobile_postsponsor";
        public static final String AD_ATABLET_POSTSPONSOR = "ad_atablet_postsponsor";
        public static final String AD_AMOBILE_POSTROLL = "ad_amobile_postroll";
        public static final String AD_ATABLET_POSTROLL = "ad_atablet_postroll";
//        </editor-fold>

//        <editor-fold desc="Live">
        public static final String AD_AMOBILE_PRESPONSOR = "ad_amobile_presponsor";
        public static final String AD_ATABLET_PRESPONSOR = "ad_atablet_presponsor";
//        </editor-fold>
//    </editor-fold>
    }


    // Filled by Gson from the "tabs" array. With no name annotations, the JSON keys must match the
    // field names exactly, such as "selected_icon" and "webviewUrl".
    public static class Tab {
        public String type;
        public String caption;
        public String icon;

        public String selected_icon;
        public String webviewUrl;
        public String baseUrl;
        public String uri;
    }

    // One entry of a "reactions_set_N" array, deserialized by Gson with keys matching the field
    // names.
    public static class Reaction {
        public String name;
        public String image;
        public String selected_image;
    }

    // Used for more-menu items, their numbered tabs and sub-menu items. When Gson fills it, secret
    // reads as false if absent, and tabs is replaced afterwards by getMoreMenu.
    public static class MenuItem {
        public String type;
        public String target;
        public String caption;
        public boolean secret;
        public String title;
        public List<MenuItem> tabs;

        @SerializedName(value = "webviewUrl", alternate = "webview_url")
        public String webviewUrl;

        /**
         * Filled from "tab_N_uri" or "sub_menu_tab_N_uri" in the hand-parsed items, or from "uri"
         * when Gson fills it.
         */
        public String uri;
    }

    // An entry of the "xplore_menu" array; subItems is not read by Gson from any key of its own
    // but is set by getXploreMenu for "submenu" items.
    public static class XploreMenuItem extends MenuItem {
        public String image;
        public List<MenuItem> subItems;
        public String content_type;
    }

    // An entry of the "plan_items" array, with keys matching the field names.
    public static class PlanItem {
        public String image;

        public String icon;
        public String caption;
        public String type;
        public String url_or_uri;
    }


    // An entry of "contestant_filter_tags"; tag is the value the filter matches, title its label.
    public static class FilterTab {
        public String tag;
        public String title;
    }

    // Plain holder with image, uri and hero flag, false when unset.
    public static class Promo {
        public String image;
        public String uri;

        public boolean hero;
    }

    // An entry of the "categories" array, with its keys spelled as the fields are.
    public static class DiscoverCategory {

        public String filter_by_tag;

        public String category_title;

        public String order;

        public String order_by;
    }

    // One racecourse found at init: code is the top-level key, name the "racecourse_name" value,
    // and the two ids are null when absent.
    public static class Locale {
        public String code;
        public String name;
        public String pa_id;
        public String av_id;

        public Locale(String code, String name, String pa_id, String av_id) {
            this.code = code;
            this.name = name;
            this.pa_id = pa_id;
            this.av_id = av_id;
        }

        /**
         * Two locales are equal when their codes match exactly, case included; name and ids play
         * no part.
         */
        @Override
        public boolean equals(Object o) {
            return code.equals(((Locale) o).code);
        }
    }

    // Built by hand in getContestants rather than by Gson, so its fields come only from the keys
    // read there.
    public static class Contestant {
        public String name;
        public String image;
        public String tag;
        public String state;
        public int order;
        public boolean show_in_filter;
    }
}
