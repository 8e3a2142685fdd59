/*
 * This class keeps a server-side store of custom player chat messages by id, alongside the set of
 * player UUIDs each message was routed to. New messages record the sender's @everyone permission
 * and their audience from ChatRoutingCompat. The store is then trimmed to 500 entries and the
 * message is sent as a packet to the online members of that audience. Edits, deletions and image
 * stripping replace or remove the stored message and notify the same stored audience, so every
 * broadcast depends on messageAudiences still holding the id.
 */
package net.landano.chatreworked.server.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.landano.chatreworked.ChatReworked;
import net.landano.chatreworked.common.chat.CustomPlayerChatMessage;
import net.landano.chatreworked.common.network.ModNetworking;
import net.landano.chatreworked.common.network.packets.DeletedMessageUpdateS2CPacket;
import net.landano.chatreworked.common.network.packets.EditedMessageUpdateS2CPacket;
import net.landano.chatreworked.common.network.packets.NewPlayerMessageUpdateS2CPacket;
import net.landano.chatreworked.common.network.packets.QuittingDeletedMessageImagesS2CPacket;
import net.landano.chatreworked.config.ModConfigs;
import net.landano.chatreworked.server.chat.image.ServerChatImageTransactionManager;
import net.landano.chatreworked.server.compat.chat.ChatRoutingCompat;
import net.landano.chatreworked.server.compat.sdlink.SDLinkCompat;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class ServerCustomPlayerMessageManager {
	private static final int maxStoredMessages = 500;

	/**
	 * Insertion order makes the first key the oldest message, which trim relies on. Re-putting an
	 * existing id during an edit keeps its original position.
	 */
	public static final Map<UUID, CustomPlayerChatMessage> playerMessages = new LinkedHashMap<>();
	/**
	 * Audiences are stored as UUIDs and resolved at send time, so players who are offline by then
	 * are skipped.
	 */
	private static final Map<UUID, Set<UUID>> messageAudiences = new HashMap<>();

	private ServerCustomPlayerMessageManager() {
	}

	public static void acceptNewMessage(
		class_3222 player,
		String content,
		String ownerUsername,
		Optional<UUID> replyingTo,
		int images
	) {
		acceptNewMessage(player, content, ownerUsername, replyingTo, images, UUID.randomUUID());
	}

	public static void acceptNewMessage(
		class_3222 sender,
		String content,
		String ownerUsername,
		Optional<UUID> replyingTo,
		int images,
		UUID messageId
	) {
		// The permission is evaluated once at send time and copied unchanged by edits and image
		// stripping.
		boolean canAtEveryone = switch (ModConfigs.COMMON.get().atEveryonePermission) {
			case NOBODY -> false;
			case EVERYONE -> true;
			case OPERATORS_ONLY -> sender.method_5687(1);
		};

		CustomPlayerChatMessage builtMessage = new CustomPlayerChatMessage(
			content,
			messageId,
			sender.method_7334().getId(),
			ownerUsername,
			replyingTo,
			images,
			false,
			canAtEveryone
		);
		List<class_3222> recipients = ChatRoutingCompat.recipients(sender);

		playerMessages.put(builtMessage.id(), builtMessage);
		// The audience must be stored before broadcastNewMessage, because it reads the recipients
		// back through audience(); in the other order nobody would receive the message.
		storeAudience(builtMessage.id(), recipients);

		ChatReworked.LOGGER.info("{}: {}", ownerUsername, content);

		// Once a new message makes the count 501, the oldest message is deleted with deleteDiscord
		// false, so its relayed copy is forgotten rather than deleted.
		trim(sender.field_13995);
		broadcastNewMessage(sender.field_13995, builtMessage);
		// Only messages without images are relayed to SDLinkCompat here.
		if (images == 0) {
			SDLinkCompat.sendChatMessage(builtMessage.id(), sender, content, List.of());
		}
	}

	public static void deleteMessage(class_3222 player, UUID messageId) {
		deleteMessage(player.field_13995, messageId, true);
	}

	public static void deleteMessage(MinecraftServer server, UUID messageId) {
		deleteMessage(server, messageId, true);
	}

	/**
	 * Image data is removed even for an unknown id. The broadcast and the SDLinkCompat call happen
	 * only when a message was actually removed.
	 */
	private static void deleteMessage(MinecraftServer server, UUID messageId, boolean deleteDiscord) {
		CustomPlayerChatMessage removed = playerMessages.remove(messageId);
		ServerChatImageTransactionManager.removeMessageData(messageId);
		if (removed != null) {
			broadcastDeleteMessage(server, messageId);
			if (deleteDiscord) {
				SDLinkCompat.deleteChatMessage(messageId);
			} else {
				SDLinkCompat.forgetChatMessage(messageId);
			}
		}
		// The audience is dropped last because broadcastDeleteMessage above still resolves
		// recipients through it.
		messageAudiences.remove(messageId);
	}

	/**
	 * Strips the attached images from messages previously sent by the given player
	 * @param playerId UUID of the player
	 */
	public static void removeImagesForPlayer(MinecraftServer server, UUID playerId) {
		for (var entry : playerMessages.entrySet()) {
			CustomPlayerChatMessage message = entry.getValue();

			if (!message.owner().equals(playerId)) continue;
			if (message.images() <= 0) continue;

			// Removes the message's image data from storage and from the relayed Discord message
			ServerChatImageTransactionManager.removeMessageData(message.id());
			SDLinkCompat.removeAttachments(message.id());

			// Builds the message without the images, replacing the old message with it
			CustomPlayerChatMessage withoutImages = new CustomPlayerChatMessage(
				message.content(),
				message.id(),
				message.owner(),
				message.ownerUsername(),
				message.replyingTo(),
				0,
				message.edited(),
				message.canAtEveryone()
			);
			// setValue replaces the value without structurally changing the map, so iteration can
			// continue.
			entry.setValue(withoutImages);

			// Notifies the message's audience of removed image data
			ModNetworking.sendToPlayers(audience(server, message.id()), new QuittingDeletedMessageImagesS2CPacket(message.id()));

			// Sends the updated message to the message's audience
			broadcastEditMessage(server, withoutImages);
		}
	}

	/**
	 * An unknown id does nothing. The images count, owner and permission are carried over, edited
	 * becomes true, and the player only supplies the server.
	 */
	public static void editMessage(class_3222 player, UUID messageId, String newText) {
		CustomPlayerChatMessage oldMessage = playerMessages.get(messageId);
		if (oldMessage == null) {
			return;
		}

		CustomPlayerChatMessage builtMessage = new CustomPlayerChatMessage(
			newText,
			oldMessage.id(),
			oldMessage.owner(),
			oldMessage.ownerUsername(),
			oldMessage.replyingTo(),
			oldMessage.images(),
			true,
			oldMessage.canAtEveryone()
		);

		playerMessages.put(builtMessage.id(), builtMessage);
		broadcastEditMessage(player.field_13995, builtMessage);
		SDLinkCompat.editChatMessage(messageId, newText);
	}

	public static void clear() {
		playerMessages.clear();
		messageAudiences.clear();
		ServerChatImageTransactionManager.clear();
		SDLinkCompat.clear();
	}

	/**
	 * Returns an empty list when the id has no audience. Otherwise each stored UUID is looked up
	 * through method_3760().method_14602 and null results are dropped.
	 */
	public static List<class_3222> audience(MinecraftServer server, UUID messageId) {
		Set<UUID> ids = messageAudiences.get(messageId);
		if (ids == null || ids.isEmpty()) {
			return List.of();
		}

		List<class_3222> players = new ArrayList<>(ids.size());
		for (UUID id : ids) {
			class_3222 player = server.method_3760().method_14602(id);
			if (player != null) {
				players.add(player);
			}
		}

		return players;
	}

	public static boolean isInAudience(UUID messageId, UUID playerId) {
		Set<UUID> ids = messageAudiences.get(messageId);
		return ids != null && ids.contains(playerId);
	}

	private static void storeAudience(UUID messageId, Iterable<class_3222> recipients) {
		// The HashSet collapses recipients that share a method_5667 value.
		Set<UUID> ids = new HashSet<>();
		for (class_3222 recipient : recipients) {
			ids.add(recipient.method_5667());
		}

		messageAudiences.put(messageId, ids);
	}

	private static void trim(MinecraftServer server) {
		// The loop removes the first (oldest) key until the size is back to maxStoredMessages.
		while (playerMessages.size() > maxStoredMessages) {
			UUID oldestMessageId = playerMessages.keySet().iterator().next();
			deleteMessage(server, oldestMessageId, false);
		}
	}

	public static void broadcastNewMessage(MinecraftServer server, CustomPlayerChatMessage message) {
		ModNetworking.sendToPlayers(audience(server, message.id()), new NewPlayerMessageUpdateS2CPacket(message.serialize()));
	}

	public static void broadcastDeleteMessage(MinecraftServer server, UUID messageId) {
		ModNetworking.sendToPlayers(audience(server, messageId), new DeletedMessageUpdateS2CPacket(messageId));
	}

	public static void broadcastEditMessage(MinecraftServer server, CustomPlayerChatMessage newMessage) {
		ModNetworking.sendToPlayers(audience(server, newMessage.id()), new EditedMessageUpdateS2CPacket(newMessage.serialize()));
	}
}
