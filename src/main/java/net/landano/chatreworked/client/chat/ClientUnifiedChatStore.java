/*
 * Keeps the client's chat history as one ordered list that mixes system and player entries, oldest
 * first. After each add, trim caps the list at 500 entries. Player entries are found by a linear
 * scan on message id, for lookup, edit and delete. Deleting or trimming a player entry drops its
 * id from quittingDeletedImages. Trimming and clear also purge that message's data from
 * ClientChatImageStore and ClientFullImageReceiver.
 */
package net.landano.chatreworked.client.chat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.landano.chatreworked.client.chat.image.ClientChatImageStore;
import net.landano.chatreworked.client.chat.image.ClientFullImageReceiver;
import net.landano.chatreworked.common.chat.CustomPlayerChatMessage;
import net.minecraft.class_2561;
import net.minecraft.class_7591;

import org.jetbrains.annotations.Nullable;

public final class ClientUnifiedChatStore {
    private static final List<ChatEntry> entries = new ArrayList<>();
    public static final Set<UUID> quittingDeletedImages = new HashSet<>();

    private ClientUnifiedChatStore() {
    }

    public static void addSystemMessage(class_2561 component, @Nullable class_7591 tag, int tick) {
        entries.add(new SystemChatEntry(tick, component, tag));
        trim();
    }

    public static void addPlayerMessage(CustomPlayerChatMessage message, int tick) {
        PlayerChatEntry entry = new PlayerChatEntry(tick, message);
        entries.add(entry);
        // receive runs after the entry is in the list and before trim, so it can run for an entry
        // that trim removes at once.
        entry.receive();
        trim();
    }

    public static void deletePlayerMessage(UUID id) {
        findPlayerEntry(id).ifPresent(entry -> {
            entries.remove(entry);
            quittingDeletedImages.remove(entry.message().id());
        });
    }

    /**
     * An unknown id is ignored; the existing entry keeps its position and only its message is
     * swapped.
     */
    public static void editPlayerMessage(CustomPlayerChatMessage playerMessage) {
        findPlayerEntry(playerMessage.id()).ifPresent(entry -> {
            entry.setMessage(playerMessage);
        });
    }

    /**
     * A copy, so callers can iterate while new entries are added or trimmed.
     */
    public static List<ChatEntry> orderedEntries() {
        return List.copyOf(entries);
    }

    public static Optional<CustomPlayerChatMessage> findPlayerMessage(UUID id) {
        return findPlayerEntry(id).map(PlayerChatEntry::message);
    }

    /**
     * Returns the first entry with a matching id, scanning oldest to newest.
     */
    public static Optional<PlayerChatEntry> findPlayerEntry(UUID id) {
        return entries.stream()
                .filter(entry -> entry instanceof PlayerChatEntry)
                .map(entry -> (PlayerChatEntry) entry)
                .filter(playerEntry -> playerEntry.message().id().equals(id))
                .findFirst();
    }

    public static void clear() {
        entries.clear();
        quittingDeletedImages.clear();
        ClientChatImageStore.clear();
        ClientFullImageReceiver.clear();
    }

    private static void trim() {
        // Removes from the front until 500 remain; for example, at 501 entries exactly one oldest
        // entry is dropped.
        while (entries.size() > 500) {
            ChatEntry removed = entries.remove(0);
            if (removed instanceof PlayerChatEntry playerEntry) {
                UUID messageId = playerEntry.message().id();
                quittingDeletedImages.remove(messageId);
                ClientChatImageStore.removeMessage(messageId);
                ClientFullImageReceiver.removeMessage(messageId);
            }
        }
    }
}
