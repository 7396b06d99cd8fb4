/*
 * Fetches details of an Instagram post from two sources and hands them to a java.util.Observer as
 * a String array. The two sources are the oEmbed endpoint set in BuildConfig and the post page's
 * HTML. Each extract method checks its own LruCache first. A hit is delivered at once on the
 * caller's thread. A miss starts a new Thread that fetches and parses with Gson, caches only on
 * success, and then calls the observer from that thread. openInstagramPost opens a post in the
 * Instagram app, or failing that through a plain view intent.
 */
package co.evrato.mercury.tools;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;

import co.evrato.fancompanion.BuildConfig;
import co.evrato.mercury.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Observer;

public class InstagramTools {

    /**
     * Results are keyed by post URL, one cache per extract method, each holding at most 50 posts.
     */
    private static final LruCache<String, String[]> pictureCache = new LruCache<>(50);
    /**
     * Holds the five-element arrays of extractPictureAndVideoUrls, while pictureCache holds the
     * three-element arrays of extractPictureUrl.
     */
    private static final LruCache<String, String[]> pictureAndVideoCache = new LruCache<>(50);

    /**
     * Delivers {post URL, thumbnail URL, author name} to the observer's update with a null
     * Observable. Two calls for the same uncached URL both go to the network, because the cache is
     * filled only after a fetch completes.
     */
    public static void extractPictureUrl(final String postUrl, final Observer observer) {
        String[] cached = pictureCache.get(postUrl);
        if (cached == null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Starts all null, so any failure before the fields are set reaches the
                    // observer as {postUrl, null, null}.
                    String[] result = new String[3];
                    try {
                        String oEmbedUrl = BuildConfig.INSTAGRAM_OEMBED_URL + "?url=" + Uri.encode(postUrl);
                        String jsonString = HttpTools.httpGet(oEmbedUrl);

                        JsonParser jsonParser = new JsonParser();
                        JsonElement jsonElement = jsonParser.parse(jsonString);
                        JsonObject jsonObject = jsonElement.getAsJsonObject();

                        // Gson's get returns null for an absent field, so a missing thumbnail_url
                        // or author_name throws here and ends in the catch with nothing cached.
                        String pictureUrl = jsonObject.get("thumbnail_url").getAsString();
                        String title = jsonObject.get("author_name").getAsString();

                        result = new String[3];
                        result[0] = postUrl;
                        result[1] = pictureUrl;
                        result[2] = title;

                        pictureCache.put(postUrl, result);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // return [0] url, [1] pictureUrl, [2] title
                    observer.update(null, new String[]{postUrl, result[1], result[2]});
                }
            });
            thread.start();
        } else {
            observer.update(null, cached);
        }
    }

    /**
     * Extracts full information from the instagram post, including image and/or video URL
     *
     * @param postUrl  instagram post URL
     * @param observer observer
     */
    public static void extractPictureAndVideoUrls(final String postUrl, final Observer observer) {
        String[] cached = pictureAndVideoCache.get(postUrl);
        if (cached == null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Stays all null unless every step below succeeds, because the fields are
                    // filled only after both fetches.
                    String[] result = new String[5];
                    try {
                        // extract information from html markup
                        String[] urls = extractUrls(postUrl);

                        // extractUrls reads the post page before the oEmbed request is made, so if
                        // it throws that request never happens; each of its three values may be
                        // null.
                        String name = urls[0];
                        String url = urls[1];
                        String videoUrl = urls[2];

                        // retrieve author name from oembed end point
                        String oEmbedUrl = BuildConfig.INSTAGRAM_OEMBED_URL + "?url=" + Uri.encode(postUrl);
                        String jsonString = HttpTools.httpGet(oEmbedUrl);

                        JsonParser jsonParser = new JsonParser();
                        JsonElement jsonElement = jsonParser.parse(jsonString);
                        JsonObject jsonObject = jsonElement.getAsJsonObject();

                        String title = jsonObject.get("author_name").getAsString();

                        // Layout: [0] post URL, [1] oEmbed author name, [2] page full name, [3]
                        // image URL, [4] video URL. Any of [2] to [4] is null when the page lacks
                        // its marker.
                        result[0] = postUrl;
                        result[1] = title;
                        result[2] = name;
                        result[3] = url;
                        result[4] = videoUrl;

                        pictureAndVideoCache.put(postUrl, result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    observer.update(null, result);
                }
            });
            thread.start();
        } else {
            observer.update(null, cached);
        }
    }

    /**
     * Extracts full name, image url and video (if exists) from instagram post page markup
     *
     * @param postUrl instagram post page URL
     * @return array of three elements including full name, picture url and video url
     * @throws Exception
     */
    public static String[] extractUrls(String postUrl) throws Exception {
        URL url = new URL(postUrl);
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            // Every line is trimmed and appended with no separator, so the markers below are
            // searched in one long string. Text that spans lines loses its line breaks and
            // indentation.
            reader = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                builder.append(line.trim());
            }

        } finally {
            if (reader != null) try {
                reader.close();
            } catch (IOException ignore) {
            }
        }

        final String KEY_NAME = "\"full_name\":\"";
        // A page with no full_name marker has no full name; an absent closing quote makes the
        // substring throw.
        int nameIndex = builder.indexOf(KEY_NAME);
        String name = null;
        if (nameIndex >= 0) {
            String nameTemp = builder.substring(nameIndex + KEY_NAME.length());
            // Example: for text "full_name":"Ann Lee","id" the name becomes Ann Lee, cut at the
            // first quote followed by a comma after the marker.
            name = nameTemp.substring(0, nameTemp.indexOf("\","));
        }


        final String KEY_IMAGE = "<meta property=\"og:image\" content=\"";
        // A page with no og:image marker has no image URL.
        int imageIndex = builder.indexOf(KEY_IMAGE);
        String imageUrl = null;
        if (imageIndex >= 0) {
            String imageTemp = builder.substring(imageIndex + KEY_IMAGE.length());
            // The URL ends at the first quote followed by a space and a self-closing slash. A tag
            // that lacks that exact ending gives index -1, and the substring throws.
            imageUrl = imageTemp.substring(0, imageTemp.indexOf("\" />"));
        }


        final String KEY_VIDEO = "<meta property=\"og:video\" content=\"";
        // A post with no og:video marker has no video URL.
        int videoIndex = builder.indexOf(KEY_VIDEO);
        String videoUrl = null;
        if (videoIndex >= 0) {
            String videoTemp = builder.substring(videoIndex + KEY_VIDEO.length());
            videoUrl = videoTemp.substring(0, videoTemp.indexOf("\" />"));
        }

        // only mp4 videos are kept
        if (!TextUtils.isEmpty(videoUrl) && !videoUrl.contains(".mp4")){
            // contains checks anywhere in the string, so a URL with .mp4 followed by a query is
            // kept, while one with no .mp4 anywhere is dropped. A null URL skips the check.
            videoUrl = null;
        }

        return new String[]{name, imageUrl, videoUrl};
    }

    public static void openInstagramPost(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        try {
            String instagramPackageName = "com.instagram.android";
            // getLaunchIntentForPackage returns null when the app is not installed, so
            // setComponent then throws and the catch opens the URI with any handler instead. A
            // failure to start the app's activity takes the same route.
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(instagramPackageName);
            intent.setComponent(new ComponentName(instagramPackageName,
                    "com.instagram.android.activity.UrlHandlerActivity"));
            intent.setData(uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
