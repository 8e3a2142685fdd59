/*
 * Checks files dropped onto a chat screen and attaches the usable ones to the chat composer.
 * handle first checks the imagesAllowed flag. Each path then has its extension and leading bytes
 * checked by isSupportedImage, and only a file that passes is tested against canAttachImage before
 * addImageAttachment is called. Rejected names go into two lists that are shown together on one
 * ChatFileDropFailureScreen after the loop, so the accepted files stay attached even when others
 * fail.
 */
package net.landano.chatreworked.client.chat.image;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.landano.chatreworked.client.chat.ClientChatComposerState;
import net.landano.chatreworked.client.chat.tutorial.ClientChatTutorialHandler;
import net.landano.chatreworked.client.screen.ChatFileDropFailureScreen;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

public final class ChatImageDropHandler {
    public static void handle(class_437 parent, List<Path> paths) {
        class_310 client = class_310.method_1551();

        if (!ClientChatComposerState.imagesAllowed) {
            // With images disabled nothing is attached. The notice is shown only when field_1724
            // is non-null; otherwise the drop is ignored without any message.
            if (client.field_1724 == null) return;
            client.field_1724.method_7353(class_2561.method_43471("gui.chatreworked.server_image_error.server_images_disabled")
                    .method_27692(class_124.field_1061), true);
            return;
        }

        List<String> invalid = new ArrayList<>();
        List<String> tooMany = new ArrayList<>();

        for (Path path : paths) {
            String name = fileName(path);
            // The format check comes before the limit check, so a bad file is reported as invalid
            // and never counts against the attachment limit.
            if (!isSupportedImage(path)) {
                invalid.add(name);
                continue;
            }

            // The limit is checked once per file. If it is reached partway through a drop, the
            // earlier files stay attached and the rest go into tooMany in drop order.
            if (!ClientChatComposerState.canAttachImage()) {
                tooMany.add(name);
                continue;
            }

            ClientChatComposerState.addImageAttachment(path);
            // The tutorial flag is only ever set to true here, never cleared.
            if (!ClientChatTutorialHandler.getHasAttachedImage()) ClientChatTutorialHandler.setHasAttachedImage(true);
        }

        // The failure screen opens only when at least one file was rejected, and it receives
        // parent.
        if (!invalid.isEmpty() || !tooMany.isEmpty())
            class_310.method_1551().method_1507(new ChatFileDropFailureScreen(parent, invalid, tooMany));
    }

    /**
     * A file passes only if it is a regular file and its lowercase extension agrees with its
     * leading bytes, so a .png file holding JPEG bytes is rejected. For example, photo.JPG gives
     * the extension jpg and goes to hasJpegHeader.
     */
    private static boolean isSupportedImage(Path path) {
        if (!Files.isRegularFile(path)) return false;

        String extension = extension(path);
        return switch (extension) {
            case "png" -> hasPngHeader(path);
            case "jpg", "jpeg" -> hasJpegHeader(path);
            default -> false;
        };
    }

    /**
     * All eight leading bytes must match the fixed signature. A file shorter than eight bytes
     * fails on the length check before any index is read.
     */
    private static boolean hasPngHeader(Path path) {
        byte[] header = readHeader(path, 8);
        return header.length >= 8
                && (header[0] & 0xFF) == 0x89
                && header[1] == 'P'
                && header[2] == 'N'
                && header[3] == 'G'
                && header[4] == 0x0D
                && header[5] == 0x0A
                && header[6] == 0x1A
                && header[7] == 0x0A;
    }

    private static boolean hasJpegHeader(Path path) {
        byte[] header = readHeader(path, 3);
        return header.length >= 3
                && (header[0] & 0xFF) == 0xFF
                && (header[1] & 0xFF) == 0xD8
                && (header[2] & 0xFF) == 0xFF;
    }

    /**
     * Makes a single read call and returns at most maxBytes bytes. A short read gives a trimmed
     * array, and an empty or unreadable file gives an empty array, which fails the length checks
     * in the header methods.
     */
    private static byte[] readHeader(Path path, int maxBytes) {
        byte[] buffer = new byte[maxBytes];
        try (InputStream input = Files.newInputStream(path)) {
            int read = input.read(buffer);
            if (read <= 0) return new byte[0];
            if (read == maxBytes) return buffer;
            byte[] trimmed = new byte[read];
            System.arraycopy(buffer, 0, trimmed, 0, read);
            return trimmed;
        } catch (IOException ignored) {
            return new byte[0];
        }
    }

    private static String extension(Path path) {
        String name = fileName(path);
        int dot = name.lastIndexOf('.');
        // A name with no dot, or with a trailing dot such as "image.", gives an empty extension,
        // which matches no case in the switch.
        if (dot < 0 || dot == name.length() - 1) return "";
        return name.substring(dot + 1).toLowerCase();
    }

    private static String fileName(Path path) {
        Path name = path.getFileName();
        // getFileName returns null for a path with no name element, so the whole path string is
        // used instead.
        return name == null ? path.toString() : name.toString();
    }
}
