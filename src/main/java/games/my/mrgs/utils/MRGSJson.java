/*
 * Turns a map into its JSON text through org.json's JSONObject.
 */
package games.my.mrgs.utils;

import org.json.JSONObject;

import java.util.Map;

public final class MRGSJson {

    private MRGSJson() {
    }

    public static String stringWithMap(Map<String, ?> map) {
        return new JSONObject(map).toString();
    }
}
