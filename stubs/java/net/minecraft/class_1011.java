// Stand-in for Minecraft 1.21.1 NativeImage (intermediary class_1011): an image's size; drawing does no pixels.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;

    public class_1011(int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
    }

    // read: decodes the image (ImageIO, not STB) for its size; there are no pixels to keep.
    public static class_1011 method_4324(ByteBuffer buffer) throws IOException {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(bytes));
        if (decoded == null) {
            throw new IOException("Bad image");
        }
        return new class_1011(decoded.getWidth(), decoded.getHeight(), true);
    }

    public int method_4307() {
        return width;
    }

    public int method_4323() {
        return height;
    }

    // setColor: drawing does no pixels, so none are kept.
    public void method_4305(int x, int y, int abgr) {
    }

    @Override
    public void close() {
    }
}
