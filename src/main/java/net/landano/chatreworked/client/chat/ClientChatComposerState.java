/*
 * Holds the chat composer's draft as static fields: a reply target or an edit target, never both,
 * plus a list of image paths to attach. Most mutators end by asking the open screen to rebuild its
 * attachment chips, so the chip row follows the state. beginEdit reaches into the current screen's
 * input box to preload the edited text, so it needs a chat screen to be open.
 */
package net.landano.chatreworked.client.chat;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.landano.chatreworked.client.access.AttachmentChipWidgetsAccess;
import net.landano.chatreworked.common.chat.CustomPlayerChatMessage;
import net.landano.chatreworked.mixin.client.ChatScreenAccessor;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

public final class ClientChatComposerState {
    @Nullable
    private static UUID replyingTo;
    @Nullable
    private static UUID editing;
    /**
     * Upper bound used by canAttachImage; with the default 10, the eleventh addImageAttachment
     * call is refused.
     */
    public static int maxImageAttachments = 10;
    public static int maxImageSizeKiB = 8192;
    private static final List<Path> imageAttachments = new ArrayList<>();
    public static boolean imagesAllowed = true;

    public static Optional<UUID> replyingTo() {
        return Optional.ofNullable(replyingTo);
    }

    public static Optional<UUID> editing() {
        return Optional.ofNullable(editing);
    }

    /**
     * Returns an immutable snapshot, so attachments added or removed later do not show up in a
     * list a caller already holds.
     */
    public static List<Path> imageAttachments() {
        return List.copyOf(imageAttachments);
    }

    public static int imageAttachmentCount() {
        return imageAttachments.size();
    }

    public static boolean canAttachImage() {
        return imageAttachments.size() < maxImageAttachments;
    }

    public static boolean isReplying() {
        return replyingTo != null;
    }

    public static boolean isEditing() {
        return editing != null;
    }

    /**
     * Clearing editing keeps reply and edit mutually exclusive; attachments are kept.
     */
    public static void beginReply(CustomPlayerChatMessage message) {
        replyingTo = message.id();
        editing = null;
        tryRebuildImageChips();
    }

    /**
     * Drops any pending attachments, then puts the old message text into the input box. The
     * current screen is cast to ChatScreenAccessor, so a chat screen must be open.
     */
    public static void beginEdit(CustomPlayerChatMessage message) {
        editing = message.id();
        replyingTo = null;
        clearImageAttachments();
        ((ChatScreenAccessor) class_310.method_1551().field_1755).getInput().method_1852(message.content());
        tryRebuildImageChips();
    }

    /**
     * When the limit is reached, this returns false and leaves the list and chips unchanged.
     */
    public static boolean addImageAttachment(Path imagePath) {
        if (!canAttachImage()) {
            return false;
        }
        imageAttachments.add(imagePath);
        tryRebuildImageChips();
        return true;
    }

    /**
     * Removes the first equal path; if none matches, the list is unchanged but the chips are still
     * rebuilt.
     */
    public static void removeImage(Path imagePath) {
        imageAttachments.remove(imagePath);
        tryRebuildImageChips();
    }

    /**
     * Indices outside 0..size-1 are ignored rather than thrown on.
     */
    public static void removeImageAt(int index) {
        if (index < 0 || index >= imageAttachments.size()) {
            return;
        }
        imageAttachments.remove(index);
    }

    public static void clearImageAttachments() {
        imageAttachments.clear();
    }

    public static void cancelReply() {
        replyingTo = null;
        tryRebuildImageChips();
    }

    public static void cancelEdit() {
        editing = null;
        tryRebuildImageChips();
    }

    public static void clear() {
        replyingTo = null;
        editing = null;
        imageAttachments.clear();
        tryRebuildImageChips();
    }

    /**
     * Chips are rebuilt only when the current screen implements AttachmentChipWidgetsAccess; with
     * any other screen, or none, nothing happens.
     */
    private static void tryRebuildImageChips() {
        if (class_310.method_1551().field_1755 instanceof AttachmentChipWidgetsAccess attachmentChipWidgetsAccess) {
            attachmentChipWidgetsAccess.chatreworked$rebuildChipWidgets();
        }
    }
}
