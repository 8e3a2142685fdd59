package net.landano.chatreworked.server.chat.image;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import net.landano.chatreworked.common.chat.image.ChatImageMeta;
import net.landano.chatreworked.common.network.packets.ImagePreviewS2CPacket;
import net.landano.chatreworked.common.util.HashUtils;
import net.landano.chatreworked.config.ModConfigs;

/**
 * Turns uploaded PNG or JPEG bytes into a JPEG preview and a full image within the compression
 * target. Runs on the image worker thread and keeps no state.
 */
public final class ServerChatImageProcessor {

    private static final String ERROR_PREFIX = "gui.chatreworked.server_image_error.";
    private static final int previewSize = 256;
    private static final float[] qualities = {0.85F, 0.7F, 0.55F, 0.4F};
    /**
     * Each step of a too-large full image shrinks both sides to 70%.
     */
    private static final double scaleStep = 0.7D;

    private ServerChatImageProcessor() {
    }

    /**
     * Position i of metas and originalBytes is the same image; the result keeps that order.
     */
    public static List<ServerChatImage> processImages(UUID messageId, List<ChatImageMeta> metas, List<byte[]> originalBytes)
            throws ImageValidationException, ImageCompressionException {
        long targetBytes = ModConfigs.COMMON.get().images.imageCompressionTargetKiB * 1024L;
        List<ServerChatImage> result = new ArrayList<>();
        for (int i = 0; i < metas.size(); i++) {
            ChatImageMeta meta = metas.get(i);
            byte[] original = originalBytes.get(i);
            BufferedImage image = decode(meta.fileName(), original);
            byte[] preview = fitJpeg(image, previewSize, ImagePreviewS2CPacket.maxPreviewBytes, meta.fileName());
            // A target of zero or less keeps every upload as it is.
            byte[] full = targetBytes <= 0L || original.length <= targetBytes
                    ? original
                    : fitJpeg(image, Integer.MAX_VALUE, targetBytes, meta.fileName());
            result.add(new ServerChatImage(messageId, meta.imageId(), meta.index(), meta.fileName(), preview, full, HashUtils.sha256(full)));
        }
        return result;
    }

    /**
     * Only PNG and JPEG are accepted, since clients can show nothing else.
     */
    private static BufferedImage decode(String fileName, byte[] bytes) throws ImageValidationException {
        boolean png = bytes.length >= 8 && (bytes[0] & 0xFF) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        boolean jpeg = bytes.length >= 3 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xD8 && (bytes[2] & 0xFF) == 0xFF;
        BufferedImage image = null;
        if (png || jpeg) {
            try {
                image = ImageIO.read(new ByteArrayInputStream(bytes));
            } catch (IOException | RuntimeException ignored) {
            }
        }
        if (image == null || image.getWidth() <= 0 || image.getHeight() <= 0) {
            throw new ImageValidationException(ERROR_PREFIX + "invalid_image", fileName);
        }
        return image;
    }

    /**
     * Scales the image to fit maxSide, then lowers the quality and after that the scale until the
     * JPEG fits maxBytes. Gives up once a side would drop below one pixel.
     */
    private static byte[] fitJpeg(BufferedImage image, int maxSide, long maxBytes, String fileName) throws ImageCompressionException {
        double scale = Math.min(1D, (double) maxSide / Math.max(image.getWidth(), image.getHeight()));
        while (Math.round(image.getWidth() * scale) >= 1L && Math.round(image.getHeight() * scale) >= 1L) {
            BufferedImage scaled = toRgb(image, (int) Math.round(image.getWidth() * scale), (int) Math.round(image.getHeight() * scale));
            for (float quality : qualities) {
                byte[] bytes = encodeJpeg(scaled, quality);
                if (bytes.length <= maxBytes) {
                    return bytes;
                }
            }
            scale *= scaleStep;
        }
        throw new ImageCompressionException(ERROR_PREFIX + "compression_failed", fileName);
    }

    /**
     * JPEG has no alpha, so transparent parts end up black.
     */
    private static BufferedImage toRgb(BufferedImage image, int width, int height) {
        BufferedImage rgb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = rgb.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(image, 0, 0, width, height, null);
        graphics.dispose();
        return rgb;
    }

    private static byte[] encodeJpeg(BufferedImage image, float quality) {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(output)) {
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(quality);
            writer.setOutput(stream);
            writer.write(null, new IIOImage(image, null, null), param);
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        } finally {
            writer.dispose();
        }
        return output.toByteArray();
    }

    /**
     * Carries a translation key under gui.chatreworked.server_image_error. and its arguments.
     */
    public abstract static class ImageProcessingException extends Exception {
        private final String translationKey;
        private final String[] arguments;

        private ImageProcessingException(String translationKey, String... arguments) {
            super(translationKey);
            this.translationKey = translationKey;
            this.arguments = arguments;
        }

        public String translationKey() {
            return translationKey;
        }

        public String[] arguments() {
            return arguments;
        }
    }

    /**
     * The upload is not a PNG or JPEG that decodes.
     */
    public static final class ImageValidationException extends ImageProcessingException {
        private ImageValidationException(String translationKey, String... arguments) {
            super(translationKey, arguments);
        }
    }

    /**
     * The image cannot be brought under its byte limit.
     */
    public static final class ImageCompressionException extends ImageProcessingException {
        private ImageCompressionException(String translationKey, String... arguments) {
            super(translationKey, arguments);
        }
    }
}
