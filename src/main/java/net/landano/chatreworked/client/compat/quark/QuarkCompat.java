package net.landano.chatreworked.client.compat.quark;

import net.blay09.mods.balm.api.Balm;

/**
 * Quark puts an emote button into the chat screen; the chat layout makes room for it.
 */
public final class QuarkCompat {
    private QuarkCompat() {
    }

    public static boolean hasEmoteButton() {
        return Balm.isModLoaded("quark");
    }
}
