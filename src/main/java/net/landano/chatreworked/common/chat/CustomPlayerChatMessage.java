/*
 * Holds one chat message's content, ids, author name, optional reply target, image count and
 * edited and canAtEveryone flags. The message converts to and from a class_2487 tag, and
 * deserialize reads exactly the keys that serialize writes.
 */
package net.landano.chatreworked.common.chat;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2487;

public record CustomPlayerChatMessage(String content, UUID id, UUID owner, String ownerUsername, Optional<UUID> replyingTo,
		int images, boolean edited, boolean canAtEveryone) {

	public class_2487 serialize() {
		var ret = new class_2487();

		ret.method_10582("content", this.content());
		ret.method_25927("id", this.id());
		ret.method_25927("owner", this.owner());
		ret.method_10582("ownerUsername", this.ownerUsername());

		boolean isReplying = this.replyingTo().isPresent();

		// The "replying" flag tells deserialize whether a "replyingTo" UUID was written, so an
		// empty Optional comes back empty instead of being read from a missing key.
		ret.method_10556("replying", isReplying);

		if (isReplying) {
			ret.method_25927("replyingTo", this.replyingTo().get());
		}

		ret.method_10569("images", this.images());
		ret.method_10556("edited", this.edited());

		ret.method_10556("canAtEveryone", this.canAtEveryone());

		return ret;
	}

	public static CustomPlayerChatMessage deserialize(class_2487 tag) {
		var content = tag.method_10558("content");
		var id = tag.method_25926("id");
		var owner = tag.method_25926("owner");
        var ownerUsername = tag.method_10558("ownerUsername");
		var replyingTo = Optional.<UUID>empty();

		boolean isReplying = tag.method_10577("replying");
		if (isReplying) {
			replyingTo = Optional.of(tag.method_25926("replyingTo"));
		}

		// The image count is stored as a plain int, so deserialize hands back the same number that
		// serialize wrote.
		var images = tag.method_10550("images");
		var edited = tag.method_10577("edited");

		boolean canAtEveryone = tag.method_10577("canAtEveryone");

        return new CustomPlayerChatMessage(content, id, owner, ownerUsername, replyingTo, images, edited, canAtEveryone);
	}
}
