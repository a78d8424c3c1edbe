package games.my.mrgs;

import java.util.LinkedHashMap;

/**
 * Request and answer parameters, in insertion order.
 */
public class MRGSMap extends LinkedHashMap<String, Object> {

    public MRGSMap addObject(String key, Object value) {
        put(key, value);
        return this;
    }
}
