package co.evrato.mercury.tools;

import android.text.Html;

public class HtmlTools {

    private HtmlTools() {
    }

    /**
     * Turns text that carries HTML character references (tweets, element titles) into plain text,
     * for example "Tom &amp; Jerry" into "Tom & Jerry". Line breaks are kept.
     */
    public static String decodeUrl(String text) {
        if (text == null) {
            return null;
        }
        return Html.fromHtml(text.replace("\n", "<br>")).toString();
    }
}
