/*
 * Carries an image id, an index and a file name, written to and read from a class_2540 buffer in
 * the same order, with the name limited to 64.
 */
package net.landano.chatreworked.common.chat.image;

import java.util.UUID;

import net.minecraft.class_2540;

public record ChatImageMeta(UUID imageId, int index, String fileName) {
    public static ChatImageMeta decode(class_2540 buf) {
        return new ChatImageMeta(buf.method_10790(), buf.method_10816(), buf.method_10800(64));
    }

    public void encode(class_2540 buf) {
        buf.method_10797(imageId);
        buf.method_10804(index);
        buf.method_10788(fileName, 64);
    }
}
