/*
 * Builds a ClothConfig settings screen for editing ClientConfig and CommonConfig. It has a client
 * category with an emojis subcategory and a server category with an images subcategory. Every
 * value entry starts from the current value and offers the matching value of a newly constructed
 * config as its default. Each value entry also has a save consumer that writes the edited value
 * back into the loaded config object. When the user saves, the saving runnable validates both
 * objects and persists them through ModConfigs. All title, label and tooltip keys go through t,
 * and the player message format goes through formattingToGui for display and formattingFromGui on
 * save.
 */
package net.landano.chatreworked.client.screen;

import me.shedaniel.clothconfig2.api.ConfigBuilder;

import net.landano.chatreworked.config.ClientConfig;
import net.landano.chatreworked.config.CommonConfig;
import net.landano.chatreworked.config.ModConfigs;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_437;
import net.minecraft.class_5250;

public final class ModClothConfigScreen {
    /**
     * Returns the result of builder.build(), with parent set as the parent screen. Each call reads
     * the common config again, so reopening shows what is currently stored, not edits that were
     * dropped without saving.
     */
    public static class_437 create(class_437 parent) {
        // Client entries edit this object directly, which is why ModConfigs.CLIENT.save() is
        // called without an argument.
        var clientConfig = ModConfigs.CLIENT.get();
        // Server entries edit this object, and the same reference is handed to
        // ModConfigs.COMMON.save in the saving runnable.
        var commonConfig = ModConfigs.COMMON.readFromDisk();
        // Freshly constructed configs supply the reset-to-default values, so the defaults follow
        // the field initializers of ClientConfig and CommonConfig.
        var clientDefaults = new ClientConfig();
        var commonDefaults = new CommonConfig();

        var builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(t("title"));
        // One entry builder creates the entries for both categories and both subcategories.
        var entries = builder.entryBuilder();

        var client = builder.getOrCreateCategory(t("category.client"));
        client.addEntry(entries.startBooleanToggle(t("client.play_mentioned_ping_sound.name"), clientConfig.playMentionedPingSound)
                .setDefaultValue(clientDefaults.playMentionedPingSound)
                .setTooltip(t("client.play_mentioned_ping_sound.description"))
                .setSaveConsumer(value -> clientConfig.playMentionedPingSound = value)
                .build());
        client.addEntry(entries.startBooleanToggle(t("client.show_image_upload_tutorial_hint.name"), clientConfig.showImageUploadTutorialHint)
                .setDefaultValue(clientDefaults.showImageUploadTutorialHint)
                .setTooltip(t("client.show_image_upload_tutorial_hint.description"))
                .setSaveConsumer(value -> clientConfig.showImageUploadTutorialHint = value)
                .build());
        client.addEntry(entries.startEnumSelector(t("client.images_download_location.name"),
                        ClientConfig.ImagesDownloadLocation.class,
                        clientConfig.imagesDownloadLocation)
                .setDefaultValue(clientDefaults.imagesDownloadLocation)
                .setTooltip(t("client.images_download_location.description"))
                .setSaveConsumer(value -> clientConfig.imagesDownloadLocation = value)
                .build());

        // Subcategory entries are collected here and only join the client category once
        // emojis.build() is added below.
        var emojis = entries.startSubCategory(t("client.emojis.name"));
        emojis.add(entries.startBooleanToggle(t("client.emojis.enable_emoji_picker.name"), clientConfig.emojis.enableEmojiPicker)
                .setDefaultValue(clientDefaults.emojis.enableEmojiPicker)
                .setTooltip(t("client.emojis.enable_emoji_picker.description"))
                .setSaveConsumer(value -> clientConfig.emojis.enableEmojiPicker = value)
                .build());
        emojis.add(entries.startBooleanToggle(t("client.emojis.show_unsupported_emojis_in_picker.name"), clientConfig.emojis.showUnsupportedEmojisInPicker)
                .setDefaultValue(clientDefaults.emojis.showUnsupportedEmojisInPicker)
                .setTooltip(t("client.emojis.show_unsupported_emojis_in_picker.description"))
                .setSaveConsumer(value -> clientConfig.emojis.showUnsupportedEmojisInPicker = value)
                .build());
        emojis.add(entries.startBooleanToggle(t("client.emojis.enable_emoji_shortcode_replacement.name"), clientConfig.emojis.enableEmojiShortcodeReplacement)
                .setDefaultValue(clientDefaults.emojis.enableEmojiShortcodeReplacement)
                .setTooltip(t("client.emojis.enable_emoji_shortcode_replacement.description"))
                .setSaveConsumer(value -> clientConfig.emojis.enableEmojiShortcodeReplacement = value)
                .build());
        client.addEntry(emojis.build());

        var server = builder.getOrCreateCategory(t("category.server"));
        // Text descriptions hold no value and no save consumer; they only show the translated
        // notes above the format field.
        server.addEntry(entries.startTextDescription(t("server.restart_note").method_27692(class_124.field_1067)).build());
        server.addEntry(entries.startTextDescription(t("server.player_message_format.formatting_note").method_27692(class_124.field_1080)).build());
        // The field shows the stored format with every character 167 replaced by '&', and saving
        // turns valid '&' codes back. For example, character 167 followed by "eHi" shows as "&eHi"
        // and saves as character 167 plus "eHi" again.
        server.addEntry(entries.startStrField(t("server.player_message_format.name"), formattingToGui(commonConfig.playerMessageFormat))
                .setDefaultValue(formattingToGui(commonDefaults.playerMessageFormat))
                .setTooltip(t("server.player_message_format.description"))
                .setSaveConsumer(value -> commonConfig.playerMessageFormat = formattingFromGui(value))
                .build());
        server.addEntry(entries.startEnumSelector(t("server.at_everyone_permission.name"),
                        CommonConfig.AtEveryonePermission.class,
                        commonConfig.atEveryonePermission)
                .setDefaultValue(commonDefaults.atEveryonePermission)
                .setTooltip(t("server.at_everyone_permission.description"))
                .setSaveConsumer(value -> commonConfig.atEveryonePermission = value)
                .build());

        var images = entries.startSubCategory(t("server.images.name"));
        images.add(entries.startBooleanToggle(t("server.images.allow_images.name"), commonConfig.images.allowImages)
                .setDefaultValue(commonDefaults.images.allowImages)
                .setTooltip(t("server.images.allow_images.description"))
                .setSaveConsumer(value -> commonConfig.images.allowImages = value)
                .build());
        // The GUI keeps this count between 0 and 32; the KiB fields below only set a lower bound
        // of 0.
        images.add(entries.startIntField(t("server.images.max_message_images.name"), commonConfig.images.maxMessageImages)
                .setDefaultValue(commonDefaults.images.maxMessageImages)
                .setMin(0)
                .setMax(32)
                .setTooltip(t("server.images.max_message_images.description"))
                .setSaveConsumer(value -> commonConfig.images.maxMessageImages = value)
                .build());
        images.add(entries.startBooleanToggle(t("server.images.delete_imgs_on_quit.name"), commonConfig.images.deletePlayerImagesOnQuitting)
                .setDefaultValue(commonDefaults.images.deletePlayerImagesOnQuitting)
                .setTooltip(t("server.images.delete_imgs_on_quit.description"))
                .setSaveConsumer(value -> commonConfig.images.deletePlayerImagesOnQuitting = value)
                .build());
        images.add(entries.startIntField(t("server.images.max_image_size.name"), commonConfig.images.maxImageSizeKiB)
                .setDefaultValue(commonDefaults.images.maxImageSizeKiB)
                .setMin(0)
                .setTooltip(t("server.images.max_image_size.description"))
                .setSaveConsumer(value -> commonConfig.images.maxImageSizeKiB = value)
                .build());
        images.add(entries.startIntField(t("server.images.max_stored_per_player.name"), commonConfig.images.maxServerStoredPerPlayerImageDataKiB)
                .setDefaultValue(commonDefaults.images.maxServerStoredPerPlayerImageDataKiB)
                .setMin(0)
                .setTooltip(t("server.images.max_stored_per_player.description"))
                .setSaveConsumer(value -> commonConfig.images.maxServerStoredPerPlayerImageDataKiB = value)
                .build());
        images.add(entries.startIntField(t("server.images.compression_target.name"), commonConfig.images.imageCompressionTargetKiB)
                .setDefaultValue(commonDefaults.images.imageCompressionTargetKiB)
                .setMin(0)
                .setTooltip(t("server.images.compression_target.description"))
                .setSaveConsumer(value -> commonConfig.images.imageCompressionTargetKiB = value)
                .build());
        server.addEntry(images.build());

        // Runs after the entries' save consumers have written into clientConfig and commonConfig,
        // and validates each object before it is saved.
        builder.setSavingRunnable(() -> {
            clientConfig.validate();
            ModConfigs.CLIENT.save();
            commonConfig.validate();
            ModConfigs.COMMON.save(commonConfig);
        });
        return builder.build();
    }

    /**
     * Prefixes the key with "gui.chatreworked.config." before passing it to
     * class_2561.method_43471. For example, t("title") uses "gui.chatreworked.config.title".
     */
    private static class_5250 t(String key) {
        return class_2561.method_43471("gui.chatreworked.config." + key);
    }

    private static String formattingToGui(String value) {
        // Works in the opposite direction to formattingFromGui: every character 167 becomes '&',
        // whatever character follows it.
        return value.replace((char) 167, '&');
    }

    // Turns '&' followed by a valid formatting code back into the section-sign form
    private static String formattingFromGui(String value) {
        StringBuilder result = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char current = value.charAt(i);
            // A trailing '&' has no code after it and is copied unchanged.
            if (current == '&' && i + 1 < value.length()) {
                // Lowercasing means "&A" and "&a" both save as character 167 followed by 'a'. A
                // letter outside the list, as in "&z", leaves both characters as typed.
                char code = Character.toLowerCase(value.charAt(i + 1));
                if ("0123456789abcdefklmnor".indexOf(code) >= 0) {
                    result.append((char) 167).append(code);
                    // Skips the code character, which has already been appended.
                    i++;
                    continue;
                }
            }
            result.append(current);
        }
        return result.toString();
    }
}
