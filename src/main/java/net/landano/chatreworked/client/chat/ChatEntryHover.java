package net.landano.chatreworked.client.chat;

/**
 * The pointer over one entry, in the entry's own coordinates.
 */
public record ChatEntryHover(ChatEntry entry, double localX, double localY) {
    public boolean is(ChatEntry other) {
        return entry == other;
    }
}
