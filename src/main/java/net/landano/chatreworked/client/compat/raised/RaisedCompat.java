package net.landano.chatreworked.client.compat.raised;

import dev.yurisuika.raised.api.RaisedApi;
import dev.yurisuika.raised.util.properties.Element;

import java.util.function.ToIntFunction;

import net.blay09.mods.balm.api.Balm;
import net.landano.chatreworked.ChatReworked;

/**
 * The chat offset applied by Raised, or 0 without it. Compatibility is disabled for the rest of the
 * session when Raised fails to link.
 */
public final class RaisedCompat {
    private static boolean disabled;

    private RaisedCompat() {
    }

    public static int chatX() {
        return offset(element -> RaisedApi.getX(element));
    }

    public static int chatY() {
        return offset(element -> RaisedApi.getY(element));
    }

    // Lambdas rather than method references, so a missing Raised fails inside the try.
    private static int offset(ToIntFunction<Element> offset) {
        if (!available()) {
            return 0;
        }
        try {
            return offset.applyAsInt(Element.CHAT);
        } catch (LinkageError error) {
            disable(error);
            return 0;
        }
    }

    private static boolean available() {
        return !disabled && Balm.isModLoaded("raised");
    }

    private static void disable(Throwable error) {
        disabled = true;
        ChatReworked.LOGGER.error("Unsupported Raised version; compatibility has been disabled.", error);
    }
}
