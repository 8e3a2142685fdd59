// Stand-in for the Raised mod's RaisedApi: the offset Raised moves each HUD element by.
package dev.yurisuika.raised.api;

import java.util.EnumMap;
import java.util.Map;

import dev.yurisuika.raised.util.properties.Element;

/**
 * Per-element offsets in two static maps; an unset element gives 0.
 */
public class RaisedApi {
    private static final Map<Element, Integer> xOffsets = new EnumMap<>(Element.class);
    private static final Map<Element, Integer> yOffsets = new EnumMap<>(Element.class);

    public static int getX(Element element) {
        return xOffsets.getOrDefault(element, 0);
    }

    public static int getY(Element element) {
        return yOffsets.getOrDefault(element, 0);
    }

    public static void setX(Element element, int x) {
        xOffsets.put(element, x);
    }

    public static void setY(Element element, int y) {
        yOffsets.put(element, y);
    }
}
