/*
 * Fetches a VAST document over the network on a worker thread, parses it with VASTProcessor and
 * hands the resulting model to an Observer, or null when the processor reports an error. The other
 * helpers read that model's DOM: one checks whether the first ad is a skip marker, and one takes
 * the Android overlay prompt from Extension elements. correctVastUrl fills the random placeholder
 * before a url is fetched, and fireUrls passes each tracking url to HttpTools.
 */
package co.evrato.mercury.videoplayer.activity;

import android.content.Context;

import co.evrato.mercury.MLog;
import co.evrato.mercury.videoplayer.vast.model.VASTModel;
import co.evrato.mercury.videoplayer.vast.processor.VASTProcessor;
import co.evrato.mercury.videoplayer.vast.util.DefaultMediaPicker;
import co.evrato.mercury.videoplayer.vast.util.HttpTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.Observer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Tools to communicate with VAST parsing library
 */
public class VastTools {

    /**
     * Launches parsing of vast url
     *
     * @param context  context
     * @param vastUrl  url to vast xml document
     * @param observer observer for operation result
     */
    public static void parseVast(final Context context, final String vastUrl, final Observer observer) {
        // Network and parsing run off the calling thread, so observer.update is called on this
        // worker thread; callers that touch views must post back to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Null when the fetch fails; that null is passed to process unchanged.
                String xml = fetchVastXml(vastUrl);

                DefaultMediaPicker defaultMediaPicker = new DefaultMediaPicker(context);

                VASTProcessor vastProcessor = new VASTProcessor(defaultMediaPicker);
                // Only ERROR_NONE yields a model; every other code is logged and the observer gets
                // null, so callers must treat null as no ad.
                int errorCode = vastProcessor.process(xml);
                if (errorCode == VASTProcessor.ERROR_NONE) {
                    VASTModel vastModel = vastProcessor.getModel();
                    // The Observable argument is always null here; only the data argument carries
                    // the result.
                    observer.update(null, vastModel);
                } else {
                    MLog.e(VastTools.class.getSimpleName(), "error=" + errorCode);
                    observer.update(null, null);
                }
            }
        }).start();
    }

    /**
     * Replaces %%RANDOM%% substring in url with random number
     *
     * @param vastUrl vast url
     * @return corrected url
     */
    public static String correctVastUrl(String vastUrl) {
        // Math.random() is in [0, 1), so the floor lies in 0..8999999999 and the sum in
        // 1000000000..9999999999, always ten digits; e.g. 0.5 gives 4500000000 + 1000000000 =
        // 5500000000.
        long randomLong = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        // Every occurrence of the placeholder gets the same number, and a url without it is
        // returned unchanged.
        return vastUrl.replace("%%RANDOM%%", String.valueOf(randomLong));
    }


    /**
     * Reads the whole response body as text, line by line, and adds the platform line separator
     * after each line, so the result ends with one; any exception, including a malformed url,
     * gives null.
     */
    private static String fetchVastXml(String vastUrl) {
        BufferedReader in = null;
        try {
            URL url = new URL(vastUrl);
            in = new BufferedReader(new InputStreamReader(url.openStream()));

            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line);
                sb.append(System.getProperty("line.separator"));
            }

            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(VastTools.class.getSimpleName(), e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    /**
     * Checks if vast model is a no ad fallback
     *
     * @param vastModel vast model
     * @return true if skip ad
     */
    public static boolean isSkipVast(VASTModel vastModel) {
        try {
            // Looks only at the first Ad element and its first attribute; a null model, a document
            // with no Ad element or an Ad without attributes throws inside the try and ends as
            // false.
            return vastModel.getVastsDocument().getElementsByTagName("Ad").item(0).getAttributes()
                    .item(0).getNodeValue().equals("SKIPAD");
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(VastTools.class.getSimpleName(), e.getMessage());
        }
        return false;
    }

    /**
     * Searches for overlay text in vast model
     *
     * @param vastModel vast model
     * @return overlay text
     */
    public static String getOverlayText(VASTModel vastModel) {
        // Stays null when no Android Prompt is found or when the scan throws before one is found.
        String overlayText = null;
        try {
            NodeList nodeList = vastModel.getVastsDocument().getDocumentElement()
                    .getElementsByTagName("Extension");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                Node platformType = node.getAttributes().getNamedItem("platformType");

                // For an Extension without a platformType attribute getNamedItem returns null, so
                // this line throws and the scan stops, keeping any text found so far.
                if (platformType.getNodeValue().equals("Android")) {
                    NodeList childNodes = node.getChildNodes();

                    for (int j = 0; j < childNodes.getLength(); j++) {
                        Node childNode = childNodes.item(j);

                        if (childNode.getNodeName().equals("Prompt")) {
                            overlayText = childNode.getTextContent();
                            // The break leaves only the inner loop, so a later Android Extension
                            // with its own Prompt overwrites this text; the last match wins.
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(VastTools.class.getSimpleName(), e.getMessage());
        }

        return overlayText;
    }

    /**
     * Opens urls through http get
     *
     * @param urls urls
     */
    public static void fireUrls(List<String> urls) {
        // A null list, such as a tracking type absent from the model's map, does nothing.
        if (urls == null) {
            return;
        }

        for (String url : urls) {
            HttpTools.httpGetURL(url);
        }
    }


}
