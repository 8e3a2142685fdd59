/*
 * Persists one boolean, hasAttachedImage, in a properties file in a chatreworked folder under the
 * directory from class_310.method_1551().field_1697. load reads the file into the static field,
 * and creates the file with false when it is absent. setHasAttachedImage writes through save only
 * when the value actually changes. save writes to a sibling .tmp file and then moves it over the
 * target, so a failed write leaves the existing file untouched.
 */
package net.landano.chatreworked.client.chat.tutorial;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import net.minecraft.class_310;

import org.slf4j.Logger;

/**
 * Client-side chat tutorial handler.
 */
public final class ClientChatTutorialHandler {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String FILE_NAME = "tutorial.properties";
    private static final String HAS_ATTACHED_IMAGE_KEY = "hasAttachedImage";
    /**
     * Defaults to false until load or setHasAttachedImage assigns it.
     */
    private static boolean hasAttachedImage;

    public static boolean getHasAttachedImage() {
        return hasAttachedImage;
    }

    public static void setHasAttachedImage(boolean value) {
        // Skipping equal values avoids rewriting the file on every call.
        if (hasAttachedImage == value) {
            return;
        }

        hasAttachedImage = value;
        save();
    }

    public static void load() {
        Path file = getFilePath();

        // A missing file is created at once with the default false, so later loads take the read
        // path.
        if (!Files.exists(file)) {
            hasAttachedImage = false;
            save();
            return;
        }

        Properties properties = new Properties();
        try (InputStream input = Files.newInputStream(file)) {
            properties.load(input);
            // A missing key, or any value other than "true" in any letter case, reads as false.
            hasAttachedImage = Boolean.parseBoolean(properties.getProperty(HAS_ATTACHED_IMAGE_KEY, "false"));
        } catch (IOException exception) {
            LOGGER.error("Failed to load chat tutorial data from {}", file, exception);
            // A read failure falls back to false but does not rewrite the file.
            hasAttachedImage = false;
        }
    }

    public static void save() {
        Path file = getFilePath();
        Path temporaryFile = file.resolveSibling(file.getFileName() + ".tmp");
        Properties properties = new Properties();

        properties.setProperty(HAS_ATTACHED_IMAGE_KEY, Boolean.toString(hasAttachedImage));

        try {
            Files.createDirectories(file.getParent());
            try (OutputStream output = Files.newOutputStream(temporaryFile)) {
                properties.store(output, "Chat Reworked 'tutorial' progress. It's not really a tutorial, but I don't know what else to call it.");
            }

            try {
                // If the file system refuses ATOMIC_MOVE, the fallback repeats the move without
                // it.
                Files.move(temporaryFile, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException exception) {
                Files.move(temporaryFile, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException exception) {
            LOGGER.error("Failed to save chat tutorial data to {}", file, exception);
        }
    }

    private static Path getFilePath() {
        return class_310.method_1551().field_1697.toPath()
            .resolve("chatreworked")
            .resolve(FILE_NAME);
    }

}
