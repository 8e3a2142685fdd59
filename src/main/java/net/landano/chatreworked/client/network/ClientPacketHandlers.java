/*
 * Receives each server-to-client chat packet and schedules its effect through
 * class_310.method_1551().execute, so the stores, receivers and screens are only touched from the
 * queued task. Message packets update ClientUnifiedChatStore, and image packets feed
 * ClientChatImageStore and ClientFullImageReceiver. A config packet overwrites the static limits
 * in ClientChatComposerState and ClientServerChatConfigHolder, and two packets open screens.
 * handleNewMessageUpdate logs with the playerMessageFormat set by the config handler, so a message
 * logged before any config packet uses that field's prior value.
 */
package net.landano.chatreworked.client.network;

import net.landano.chatreworked.ChatReworked;
import net.landano.chatreworked.client.chat.ClientChatComposerState;
import net.landano.chatreworked.client.chat.ClientServerChatConfigHolder;
import net.landano.chatreworked.client.chat.ClientUnifiedChatStore;
import net.landano.chatreworked.client.chat.PlayerChatEntry;
import net.landano.chatreworked.client.chat.image.ClientChatImageStore;
import net.landano.chatreworked.client.chat.image.ClientFullImageReceiver;
import net.landano.chatreworked.client.screen.ChatImageUploadErrorScreen;
import net.landano.chatreworked.client.screen.ChatImageViewerScreen;
import net.landano.chatreworked.common.chat.ChatLogFormatter;
import net.landano.chatreworked.common.chat.CustomPlayerChatMessage;
import net.landano.chatreworked.common.network.packets.DeletedMessageUpdateS2CPacket;
import net.landano.chatreworked.common.network.packets.EditedMessageUpdateS2CPacket;
import net.landano.chatreworked.common.network.packets.FullImageChunkS2CPacket;
import net.landano.chatreworked.common.network.packets.FullImageFinishS2CPacket;
import net.landano.chatreworked.common.network.packets.FullImageStartS2CPacket;
import net.landano.chatreworked.common.network.packets.ImageManifestS2CPacket;
import net.landano.chatreworked.common.network.packets.ImagePreviewS2CPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadErrorS2CPacket;
import net.landano.chatreworked.common.network.packets.NewPlayerMessageUpdateS2CPacket;
import net.landano.chatreworked.common.network.packets.OpenImagesS2CPacket;
import net.landano.chatreworked.common.network.packets.QuittingDeletedMessageImagesS2CPacket;
import net.landano.chatreworked.common.network.packets.UpdateClientChatConfigS2C;
import net.minecraft.class_310;

/**
 * Client-side networking glue for Chat Reworked.
 *
 * <p>Every handler runs its work on the client thread.</p>
 *
 * @see ChatReworked
 */
public final class ClientPacketHandlers {

	/**
	 * Holds only static handlers, so there is nothing to instantiate.
	 */
	private ClientPacketHandlers() {
	}

	public static void handleNewMessageUpdate(NewPlayerMessageUpdateS2CPacket packet) {
		class_310.method_1551().execute(() -> {
			// The log line is formatted from the deserialised owner name and content, using the
			// server-provided format.
			final var message = CustomPlayerChatMessage.deserialize(packet.data());
			final var logMessage = ChatLogFormatter.format(
					ClientServerChatConfigHolder.playerMessageFormat,
					message.ownerUsername(), message.content()
			);
			ChatReworked.LOGGER.info("[CHAT] {}", logMessage);
			// The second argument is field_1705.method_1738(), the same source PixelChatRenderer
			// uses when it records a highlight start tick.
			ClientUnifiedChatStore.addPlayerMessage(message, class_310.method_1551().field_1705.method_1738());
		});
	}

	public static void handleDeletedMessageUpdate(DeletedMessageUpdateS2CPacket packet) {
		class_310.method_1551().execute(() -> {
			// A deletion is applied to the chat store, the preview store and any in-progress
			// full-image transfer, all keyed by the same message id.
			ClientUnifiedChatStore.deletePlayerMessage(packet.messageId());
			ClientChatImageStore.removeMessage(packet.messageId());
			ClientFullImageReceiver.removeMessage(packet.messageId());
		});
	}

	public static void handleEditedMessageUpdate(EditedMessageUpdateS2CPacket packet) {
		class_310.method_1551().execute(() -> {
			final var newMessage = CustomPlayerChatMessage.deserialize(packet.newData());
			// The edited message carries its own id, so editPlayerMessage receives only the new
			// data.
			ClientUnifiedChatStore.editPlayerMessage(newMessage);
		});
	}

	public static void handleImagePreview(ImagePreviewS2CPacket packet) {
		// Each preview arrives in its own packet with its index, file name and JPEG bytes, and
		// becomes one putPreview call.
		class_310.method_1551().execute(() -> ClientChatImageStore.putPreview(
				packet.messageId(), packet.imageId(), packet.index(), packet.fileName(), packet.jpegBytes()
		));
	}

	public static void handleFullImageStart(FullImageStartS2CPacket packet) {
		// A full image arrives as start, chunk and finish packets; each is forwarded unchanged,
		// and ClientFullImageReceiver tracks the transfer between them.
		class_310.method_1551().execute(() -> ClientFullImageReceiver.start(packet));
	}

	public static void handleFullImageChunk(FullImageChunkS2CPacket packet) {
		class_310.method_1551().execute(() -> ClientFullImageReceiver.chunk(packet));
	}

	public static void handleFullImageFinish(FullImageFinishS2CPacket packet) {
		class_310.method_1551().execute(() -> ClientFullImageReceiver.finish(packet));
	}

	public static void handleOpenImages(OpenImagesS2CPacket packet) {
		final class_310 minecraft = class_310.method_1551();
		// field_1755 is read inside the task, so the screen current when the task runs is handed
		// to the viewer, which opens at index 0.
		minecraft.execute(() -> minecraft.method_1507(new ChatImageViewerScreen(
				minecraft.field_1755, packet.messageId(), 0
		)));
	}

	public static void handleImageManifest(ImageManifestS2CPacket packet) {
		class_310.method_1551().execute(() -> ClientChatImageStore.putManifest(
				packet.messageId(), packet.images()
		));
	}

	public static void handleImageUploadError(ImageUploadErrorS2CPacket packet) {
		final class_310 minecraft = class_310.method_1551();
		// The server sends only a translation key and arguments, and the error screen builds the
		// text from them.
		minecraft.execute(() -> minecraft.method_1507(new ChatImageUploadErrorScreen(
				minecraft.field_1755, packet.translationKey(), packet.arguments()
		)));
	}

	public static void handleUpdateClientChatConfig(UpdateClientChatConfigS2C packet) {
		class_310.method_1551().execute(() -> {
			// All five values are replaced inside one task, so other client-thread work never sees
			// a half-applied config.
			ClientChatComposerState.imagesAllowed = packet.imagesAllowed();
			ClientChatComposerState.maxImageAttachments = packet.imageLimit();
			ClientChatComposerState.maxImageSizeKiB = packet.maxImageSizeKiB();
			ClientServerChatConfigHolder.playerMessageFormat = packet.playerMessageFormat();
			ClientServerChatConfigHolder.atEveryonePermission = packet.atEveryonePermission();
		});
	}

	public static void handleQuittingDeletedMessageImages(QuittingDeletedMessageImagesS2CPacket packet) {
		class_310.method_1551().execute(() -> {
			// The id is recorded before the cached entry is invalidated, so the entry rebuilds
			// with the id already present. A message not yet in the store is still recorded.
			ClientUnifiedChatStore.quittingDeletedImages.add(packet.messageId());
			ClientUnifiedChatStore.findPlayerEntry(packet.messageId()).ifPresent(PlayerChatEntry::invalidateCache);
		});
	}
}
