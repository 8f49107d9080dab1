/*
 * Turns routes into an address-to-prefix map in argument order; a repeated address keeps its first
 * position but takes the last prefix.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MapUtils {
    public static Map mapOf(CidrRoute... pairs) {
        Map map = new LinkedHashMap();
        for (CidrRoute pair : pairs) {
            map.put(pair.address, pair.prefix);
        }
        return map;
    }
}
