/*
 * Holds the user-editable client settings that the config loader serializes, with each @Comment
 * text written into the file above its field. Nested Emojis settings become a sub-object, and
 * validate() repairs values that deserialization can leave invalid.
 */
package net.landano.chatreworked.config;

import blue.endless.jankson.Comment;

public class ClientConfig {
	public enum ImagesDownloadLocation {
		USER_DOWNLOADS,
		MODPACK_DIR
	}

	@Comment("""

	Default: true
	Whether to play a ping sound when you get mentioned in chat.
	""")
	public boolean playMentionedPingSound = true;

	@Comment("""

	Default: true
	Whether to display a hint on how to upload images in the chat screen until you upload one.
	""")
	public boolean showImageUploadTutorialHint = true;

	@Comment("""

	Default: USER_DOWNLOADS

	Available choices:
	USER_DOWNLOADS - Your Downloads folder
	MODPACK_DIR - <minecraft instance>/chatreworked/

	Where downloaded image attachments should be saved to.
	""")
	public ImagesDownloadLocation imagesDownloadLocation = ImagesDownloadLocation.USER_DOWNLOADS;
	/**
	 * Serialized as a nested object, so the three emoji toggles sit together in one block of the
	 * file.
	 */
	public Emojis emojis = new Emojis();

	public static class Emojis {
		@Comment("""

		Default: true
		When this is disabled, the button to open the emoji picker in the chat screen as well as the Ctrl+E shortcut are removed.
		""")
		public boolean enableEmojiPicker = true;

		@Comment("""

		Default: true
		Whether to show emojis that are not supported by Chat Reworked (emojis that are not retextured by the mod) in the emoji picker widget.
		""")
		public boolean showUnsupportedEmojisInPicker = true;

		@Comment("""

		Default: true
		Whether emoji shortcodes, such as ":fire:" or ":sob:", should be replaced with their corresponding emojis when typed into a text area.
		""")
		public boolean enableEmojiShortcodeReplacement = true;
	}

	/**
	 * Only the enum field is checked: a missing or unrecognized value can deserialize to null, and
	 * it falls back to USER_DOWNLOADS so later reads never see null.
	 */
	public void validate() {
		if (imagesDownloadLocation == null) {
			imagesDownloadLocation = ImagesDownloadLocation.USER_DOWNLOADS;
		}
	}
}
