package net.landano.chatreworked.client.compat.chatheads;

import java.util.UUID;

import net.minecraft.class_332;

/**
 * Client-side integration hooks for bridging the Chat Reworked mod with external head
 * providers such as Chat Heads.
 *
 * <p>The interface keeps the rendering code free of optional dependency types so it can operate
 * even when the mod is absent at runtime.
 *
 * @see ChatHeadsCompat
 */
public interface ChatHeadsBridge {

    /**
     * Whether the head provider is currently able to supply a head for {@code playerId}.
     *
     * @return {@code true} when the provider has a head image available for {@code
     * playerId}.
     */
    boolean canRender(UUID playerId);

    /**
     * Width of the rendered head.
     *
     * @return head width in unscaled pixels.
     */
    int headWidth(UUID playerId);

    /**
     * Render the head for the provided player.
     */
    void renderHead(class_332 graphics, UUID playerId, int x, int y, float opacity);

    /**
     * Bridge that never renders any heads. Used when no compatible provider is found.
     */
    ChatHeadsBridge NONE = new ChatHeadsBridge() {
        // ChatHeadsCompat checks for this exact instance to decide that no provider is set, so it
        // must stay one shared constant.
        @Override
        public boolean canRender(UUID playerId) {
            // Always false, so callers that check canRender first never draw through this bridge.
            return false;
        }

        @Override
        public int headWidth(UUID playerId) {
            // Zero, so no space is taken for a head when no provider exists.
            return 0;
        }

        @Override
        public void renderHead(class_332 graphics, UUID playerId, int x, int y, float opacity) {
        }
    };
}
