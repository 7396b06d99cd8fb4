/*
 * Holds one Gson and one JsonParser, created once when the class loads, so every caller shares the
 * same instances.
 */
package co.evrato.mercury.tools;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

public class GsonTools {

    private static final Gson gson = new Gson();
    private static final JsonParser jsonParser = new JsonParser();

    private GsonTools() {
    }

    public static Gson getGson() {
        return gson;
    }

    public static JsonParser getJsonParser() {
        return jsonParser;
    }
}
