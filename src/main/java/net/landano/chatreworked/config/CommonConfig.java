package net.landano.chatreworked.config;

import blue.endless.jankson.Comment;

/**
 * Server settings read from and written to the common config file; each commented field keeps its
 * comment in the written file.
 */
public class CommonConfig {
	public enum AtEveryonePermission {
		NOBODY,
		EVERYONE,
		OPERATORS_ONLY
	}

	@Comment("""

	Default: "§7{name}: {message}"
	How player messages are shown. {name} is the sender's name, {message} the message; § codes format the text.
	""")
	public String playerMessageFormat = "§7{name}: {message}";

	@Comment("""

	Default: OPERATORS_ONLY

	Available choices:
	NOBODY - Nobody can mention @everyone
	EVERYONE - Every player can mention @everyone
	OPERATORS_ONLY - Only operators can mention @everyone

	Who may ping every player with @everyone.
	""")
	public AtEveryonePermission atEveryonePermission = AtEveryonePermission.OPERATORS_ONLY;

	/**
	 * Nested object holding the image settings; replacing it with null is not handled by validate.
	 */
	public Images images = new Images();

	public static class Images {
		@Comment("""

		Default: true
		Whether players may attach images to chat messages.
		""")
		public boolean allowImages = true;

		@Comment("""

		Default: 10
		The most images one message may carry (0 to 32).
		""")
		public int maxMessageImages = 10;

		@Comment("""

		Default: 8192
		The largest image file a player may upload, in KiB (at most 65536).
		""")
		public int maxImageSizeKiB = 8192;

		@Comment("""

		Default: false
		Whether a player's images are deleted from their messages when they leave the server.
		""")
		public boolean deletePlayerImagesOnQuitting = false;

		@Comment("""

		Default: 65536
		How much image data, in KiB, the server keeps for one player's messages at most.
		""")
		public int maxServerStoredPerPlayerImageDataKiB = 65536;

		@Comment("""

		Default: 1024
		Images larger than this many KiB are re-compressed before they are stored and shared.
		""")
		public int imageCompressionTargetKiB = 1024;
	}

	/**
	 * Resets a null playerMessageFormat or atEveryonePermission to its default so readers never see
	 * null. Other fields are left as loaded.
	 */
	public void validate() {
		if (playerMessageFormat == null) {
			playerMessageFormat = "§7{name}: {message}";
		}
		if (atEveryonePermission == null) {
			atEveryonePermission = AtEveryonePermission.OPERATORS_ONLY;
		}
	}
}
