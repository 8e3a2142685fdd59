/*
 * Shows the images attached to one chat message one at a time, looking them up by messageId in
 * ClientChatImageStore on every tick, draw and step, so the list may change while the screen is
 * open. Each draw rebuilds every ViewerButton from the current size, and the mouse and key
 * handlers hit-test against the buttons from the latest draw. The preview bytes are shown until
 * full bytes arrive, and full bytes are requested from the server, throttled per image id by
 * screenTicks. The decoded bytes become a registered texture, which closeTexture releases when the
 * image changes and in method_25432. Saving passes through a confirmation dialog, then cleans the
 * name, tags it with a short id, sets the extension from the bytes and writes without overwriting.
 */
package net.landano.chatreworked.client.screen;

import dev.dirs.UserDirectories;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.landano.chatreworked.ChatReworked;
import net.landano.chatreworked.client.chat.image.ClientChatImage;
import net.landano.chatreworked.client.chat.image.ClientChatImageStore;
import net.landano.chatreworked.common.network.ModNetworking;
import net.landano.chatreworked.common.network.packets.FullImageRequestC2SPacket;
import net.landano.chatreworked.config.ClientConfig;
import net.landano.chatreworked.config.ModConfigs;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.system.MemoryUtil;

public final class ChatImageViewerScreen extends class_437 {
    /**
     * Layout constants are offsets and sizes that method_25394 and the render helpers combine with
     * field_22789 and field_22790, so changing one moves every region derived from it.
     */
    private static final int screenPadding = 18;
    private static final int imagePadding = 8;
    private static final int titleHeight = 16;
    private static final int sideButtonSize = 24;
    private static final int closeButtonSize = 18;
    private static final int downloadButtonSize = 18;
    private static final int downloadButtonGap = 5;
    private static final int confirmationWidth = 400;
    private static final int confirmationHeight = 104;
    private static final int confirmationButtonWidth = 92;
    private static final int confirmationButtonHeight = 20;
    private static final int confirmationButtonGap = 8;
    /**
     * fullRequestRetryTicks is the least gap, in screenTicks, between two full-image requests for
     * the same image id; downloadStatusDurationTicks is how many method_25393 calls a status
     * message stays visible.
     */
    private static final int fullRequestRetryTicks = 20;
    private static final int downloadStatusDurationTicks = 100;

    @Nullable
    private final class_437 parent;
    private final UUID messageId;
    /**
     * Holds the screenTicks value of the last full request per image id. Entries are never
     * removed, so stepping back to an image keeps its throttle, and an id with no entry is
     * requested at once.
     */
    private final Map<UUID, Integer> lastFullRequestTick = new HashMap<>();

    private int screenTicks;
    private int selectedIndex;

    /**
     * textureLocation, loadedImageId and loadedFull record which image, and whether its full or
     * preview bytes, the current texture came from; updateTexture compares against them to decide
     * whether to reload.
     */
    @Nullable
    private class_2960 textureLocation;
    @Nullable
    private UUID loadedImageId;
    private boolean loadedFull;
    /**
     * A width or height of 0 means no texture is loaded, and method_25394 then shows the loading
     * text instead of drawing.
     */
    private int textureWidth;
    private int textureHeight;
    /**
     * Only ever increases, so each registered texture gets a fresh location and a new image never
     * reuses the path of one just released.
     */
    private int textureSerial;

    /**
     * All buttons are rebuilt during drawing and stay null until the first draw, so a click that
     * arrives earlier finds no button and falls through to super.
     */
    @Nullable
    private ViewerButton previousButton;
    @Nullable
    private ViewerButton nextButton;
    @Nullable
    private ViewerButton closeButton;
    @Nullable
    private ViewerButton downloadButton;
    @Nullable
    private ViewerButton confirmDownloadButton;
    @Nullable
    private ViewerButton cancelDownloadButton;
    /**
     * While true, mouse and key input is routed only to the dialog; see method_25402 and
     * method_25404.
     */
    private boolean downloadConfirmationOpen;
    @Nullable
    private class_2561 downloadStatus;
    private int downloadStatusColor = 0xFFFFFFFF;
    /**
     * Counts down once per method_25393 call; at 0 the status text is cleared.
     */
    private int downloadStatusTicks;

    /**
     * A negative index is clamped to 0 here; an index past the end can only be checked against the
     * live list, which method_25394 and requestCurrentFullIfNeeded do later.
     */
    public ChatImageViewerScreen(@Nullable class_437 parent, UUID messageId, int selectedIndex) {
        super(class_2561.method_43471("gui.chatreworked.chat_images"));
        this.parent = parent;
        this.messageId = messageId;
        this.selectedIndex = Math.max(0, selectedIndex);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25393() {
        // screenTicks is the clock for the full-request throttle, so it must advance before the
        // request check runs.
        this.screenTicks++;
        this.requestCurrentFullIfNeeded();
        if (this.downloadStatusTicks > 0) {
            this.downloadStatusTicks--;
            if (this.downloadStatusTicks == 0) {
                this.downloadStatus = null;
            }
        }
    }

    /**
     * Runs on every tick so the full image is fetched even when nothing is drawn. It clamps the
     * index to the last image if the list has shrunk; an empty list leaves the index untouched.
     */
    private void requestCurrentFullIfNeeded() {
        List<ClientChatImage> images = ClientChatImageStore.imagesForMessage(this.messageId);
        if (images.isEmpty()) {
            return;
        }

        if (this.selectedIndex >= images.size()) {
            this.selectedIndex = images.size() - 1;
        }

        ClientChatImage image = images.get(this.selectedIndex);
        this.requestFullIfNeeded(image);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);

        // With no images, the download and side buttons are cleared so a click cannot land on a
        // button left over from an earlier draw; only the close button is rebuilt and drawn.
        List<ClientChatImage> images = ClientChatImageStore.imagesForMessage(this.messageId);
        if (images.isEmpty()) {
            this.downloadButton = null;
            this.previousButton = null;
            this.nextButton = null;
            graphics.method_27534(this.field_22793,
                    class_2561.method_43471("gui.chatreworked.no_images"),
                    this.field_22789 / 2,
                    this.field_22790 / 2 - 4,
                    0xFFFFFFFF
            );
            this.renderCloseButton(graphics, mouseX, mouseY);
            return;
        }

        // Clamps for a list that shrank since the last draw, e.g. index 4 with three images
        // becomes 2.
        if (this.selectedIndex >= images.size()) {
            this.selectedIndex = images.size() - 1;
        }

        // Example with field_22789 480 and field_22790 270: imageAreaX = 18 + 24 + 8 = 50,
        // imageAreaY = 18 + 16 + 8 = 42, width = 480 - 100 = 380, height = 270 - 42 - 18 = 210,
        // and the right button sits at x = 480 - 18 - 24 = 438.
        final int leftButtonX = screenPadding;
        final int rightButtonX = this.field_22789 - screenPadding - sideButtonSize;
        final int imageAreaX = screenPadding + sideButtonSize + imagePadding;
        final int imageAreaY = screenPadding + titleHeight + imagePadding;
        final int imageAreaWidth = this.field_22789 - imageAreaX * 2;
        final int imageAreaHeight = this.field_22790 - imageAreaY - screenPadding;

        // A light frame one unit larger on every side is filled first, then the dark area on top,
        // which leaves a one-unit border.
        graphics.method_25294(
                imageAreaX - 1,
                imageAreaY - 1,
                imageAreaX + imageAreaWidth + 1,
                imageAreaY + imageAreaHeight + 1,
                0x60FFFFFF
        );
        graphics.method_25294(
                imageAreaX,
                imageAreaY,
                imageAreaX + imageAreaWidth,
                imageAreaY + imageAreaHeight,
                0xC0000000
        );

        ClientChatImage image = images.get(this.selectedIndex);
        // Requesting here as well covers the first draw before any tick. updateTexture must run
        // before renderImage reads the texture fields, so the image drawn always matches the
        // selected index.
        this.requestFullIfNeeded(image);
        this.updateTexture(image);
        this.renderTitle(graphics, image, images.size(), imageAreaY, mouseX, mouseY);

        // With a single image both side buttons are disabled; clicks on them are still consumed in
        // method_25402 but do nothing.
        this.previousButton = new ViewerButton(
                leftButtonX,
                imageAreaY + imageAreaHeight / 2 - sideButtonSize / 2,
                sideButtonSize,
                sideButtonSize,
                class_2561.method_43470("‹"),
                images.size() > 1
        );
        this.nextButton = new ViewerButton(
                rightButtonX,
                imageAreaY + imageAreaHeight / 2 - sideButtonSize / 2,
                sideButtonSize,
                sideButtonSize,
                class_2561.method_43470("›"),
                images.size() > 1
        );
        this.closeButton = new ViewerButton(
                this.field_22789 - screenPadding - closeButtonSize,
                screenPadding,
                closeButtonSize,
                closeButtonSize,
                class_2561.method_43470("×"),
                true
        );

        // A failed decode or missing bytes leave the width at 0, so the loading text stays until
        // updateTexture succeeds.
        if (this.textureLocation != null && this.textureWidth > 0 && this.textureHeight > 0) {
            this.renderImage(graphics, imageAreaX, imageAreaY, imageAreaWidth, imageAreaHeight);
        } else {
            graphics.method_27534(this.field_22793,
                    class_2561.method_43471("gui.chatreworked.loading_image"),
                    imageAreaX + imageAreaWidth / 2,
                    imageAreaY + imageAreaHeight / 2 - 4,
                    0xFFAAAAAA
            );
        }

        this.previousButton.render(graphics, this.field_22793, mouseX, mouseY);
        this.nextButton.render(graphics, this.field_22793, mouseX, mouseY);
        this.closeButton.render(graphics, this.field_22793, mouseX, mouseY);
        // The status banner is drawn after the buttons and the dialog last, so the dialog and its
        // dim layer cover everything else.
        this.renderDownloadStatus(graphics);

        if (this.downloadConfirmationOpen) {
            this.renderDownloadConfirmation(graphics, image, mouseX, mouseY);
        }
    }

    private void renderTitle(class_332 graphics,
                             ClientChatImage image,
                             int imageCount,
                             int imageAreaY,
                             int mouseX,
                             int mouseY) {
        // Builds text like "2/5  photo.png" with a one-based index. With width 480, maxGroupWidth
        // = 480 - 36 - 18 - 8 = 418 and maxTitleWidth = 418 - 5 - 18 = 395, leaving room for the
        // download button beside it.
        String title = this.selectedIndex + 1 + "/" + imageCount + "  " + image.fileName();
        int maxGroupWidth = this.field_22789 - 36 - closeButtonSize - 8;
        int maxTitleWidth = Math.max(0, maxGroupWidth - downloadButtonGap - downloadButtonSize);
        title = this.shortenMiddle(title, maxTitleWidth);
        int titleWidth = this.field_22793.method_1727(title);

        // The title and download button are centred together as one group, with the button placed
        // just past the measured title text.
        int groupWidth = titleWidth + downloadButtonGap + downloadButtonSize;
        int groupX = (this.field_22789 - groupWidth) / 2;
        int titleY = imageAreaY - titleHeight;
        graphics.method_25303(this.field_22793, title, groupX, titleY, 0xFFFFFFFF);

        // Aligns the 18-high button against the font's field_2000 with a one-unit upward shift;
        // Java division truncates toward zero, so a negative difference rounds up.
        int buttonY = titleY - 1 + (this.field_22793.field_2000 - downloadButtonSize) / 2;
        this.downloadButton = new ViewerButton(
                groupX + titleWidth + downloadButtonGap,
                buttonY,
                downloadButtonSize,
                downloadButtonSize,
                class_2561.method_43470("↓"),
                true
        );
        this.downloadButton.render(graphics, this.field_22793, mouseX, mouseY);
    }

    /**
     * Fits the texture inside the area while keeping its aspect ratio, and upscales small images
     * as well. Example: area 380x210 and texture 1920x1080 give scale min(0.1979, 0.1944) =
     * 0.1944, a 373x210 draw, and drawX = 50 + (380 - 373) / 2 = 53.
     */
    private void renderImage(class_332 graphics, int areaX, int areaY, int areaWidth, int areaHeight) {
        float scale = Math.min(
                (float) areaWidth / this.textureWidth,
                (float) areaHeight / this.textureHeight
        );
        // The minimum of 1 keeps a very thin image from rounding to nothing.
        int drawWidth = Math.max(1, Math.round(this.textureWidth * scale));
        int drawHeight = Math.max(1, Math.round(this.textureHeight * scale));
        int drawX = areaX + (areaWidth - drawWidth) / 2;
        int drawY = areaY + (areaHeight - drawHeight) / 2;

        // method_44379 with the area bounds and method_44380 afterwards wrap the draw and must
        // stay paired.
        graphics.method_44379(areaX, areaY, areaX + areaWidth, areaY + areaHeight);
        // The texture's own size is passed both as the source region and as the full texture size,
        // so the whole image is mapped onto the draw rectangle.
        graphics.method_25293(
                this.textureLocation,
                drawX,
                drawY,
                drawWidth,
                drawHeight,
                0.0F,
                0.0F,
                this.textureWidth,
                this.textureHeight,
                this.textureWidth,
                this.textureHeight
        );
        graphics.method_44380();
    }

    /**
     * Used only on the empty-list path, so the screen can still be closed when a message has no
     * images.
     */
    private void renderCloseButton(class_332 graphics, int mouseX, int mouseY) {
        this.closeButton = new ViewerButton(
                this.field_22789 - screenPadding - closeButtonSize,
                screenPadding,
                closeButtonSize,
                closeButtonSize,
                class_2561.method_43470("×"),
                true
        );
        this.closeButton.render(graphics, this.field_22793, mouseX, mouseY);
    }

    private void renderDownloadConfirmation(class_332 graphics,
                                            ClientChatImage image,
                                            int mouseX,
                                            int mouseY) {
        // Dims the whole screen first. The dialog is at most 400 wide and narrows to field_22789 -
        // 36 on small screens, e.g. 264 when the width is 300.
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xA0000000);

        int width = Math.min(confirmationWidth, this.field_22789 - 36);
        int height = confirmationHeight;
        int dialogX = (this.field_22789 - width) / 2;
        int dialogY = (this.field_22790 - height) / 2;

        graphics.method_25294(dialogX - 1, dialogY - 1, dialogX + width + 1, dialogY + height + 1, 0xA0FFFFFF);
        graphics.method_25294(dialogX, dialogY, dialogX + width, dialogY + height, 0xF0101010);
        graphics.method_27534(this.field_22793,
                class_2561.method_43471("gui.chatreworked.download_image"),
                this.field_22789 / 2,
                dialogY + 14,
                0xFFFFFFFF
        );

        // Ready needs both the hasFull flag and non-null bytes. The dialog is rebuilt on every
        // draw, so the confirm button enables itself once the full bytes arrive.
        boolean fullImageReady = image.hasFull() && image.fullBytes() != null;
        if (fullImageReady) {
            // A switch expression over the enum must cover every constant, so a new download
            // location fails to compile until a case is added here and in
            // resolveImageDownloadDirectory.
            String descriptionKey = switch (ModConfigs.CLIENT.get().imagesDownloadLocation) {
                case USER_DOWNLOADS -> "gui.chatreworked.download_image.description.user_downloads";
                case MODPACK_DIR -> "gui.chatreworked.download_image.description.modpack_dir";
            };

            graphics.method_27534(this.field_22793,
                    class_2561.method_43471(descriptionKey),
                    this.field_22789 / 2,
                    dialogY + 36,
                    0xFFCCCCCC);
        } else {
            graphics.method_27534(this.field_22793,
                    class_2561.method_43471("gui.chatreworked.download_image.loading.0"),
                    this.field_22789 / 2,
                    dialogY + 32,
                    0xFFFFCC66);
            graphics.method_27534(this.field_22793,
                    class_2561.method_43471("gui.chatreworked.download_image.loading.1"),
                    this.field_22789 / 2,
                    dialogY + 32 + this.field_22793.field_2000 + 3,
                    0xFFCCCCCC);
        }

        // Two 92-wide buttons with an 8 gap give a 192-wide centred row, placed at dialogY + 104 -
        // 20 - 12 = dialogY + 72.
        int buttonsWidth = confirmationButtonWidth * 2 + confirmationButtonGap;
        int buttonsX = this.field_22789 / 2 - buttonsWidth / 2;
        int buttonsY = dialogY + height - confirmationButtonHeight - 12;

        this.confirmDownloadButton = new ViewerButton(
                buttonsX,
                buttonsY,
                confirmationButtonWidth,
                confirmationButtonHeight,
                class_2561.method_43471("gui.chatreworked.download"),
                fullImageReady
        );
        this.cancelDownloadButton = new ViewerButton(
                buttonsX + confirmationButtonWidth + confirmationButtonGap,
                buttonsY,
                confirmationButtonWidth,
                confirmationButtonHeight,
                class_2561.method_43471("gui.cancel"),
                true
        );

        this.confirmDownloadButton.render(graphics, this.field_22793, mouseX, mouseY);
        this.cancelDownloadButton.render(graphics, this.field_22793, mouseX, mouseY);
    }

    /**
     * Nothing is drawn unless there is both text and time left. The text is shortened to
     * field_22789 - 52 and centred in a dark box just above the bottom padding.
     */
    private void renderDownloadStatus(class_332 graphics) {
        if (this.downloadStatus == null || this.downloadStatusTicks <= 0) {
            return;
        }

        int statusMaxWidth = this.field_22789 - 36 - 16;
        String statusText = this.shortenMiddle(this.downloadStatus.getString(), statusMaxWidth);
        int statusWidth = this.field_22793.method_1727(statusText);
        int statusX = (this.field_22789 - statusWidth) / 2;
        int statusY = this.field_22790 - screenPadding - this.field_22793.field_2000 - 5;

        graphics.method_25294(statusX - 5,
                statusY - 4,
                statusX + statusWidth + 5,
                statusY + this.field_22793.field_2000 + 4,
                0xD0000000);
        graphics.method_25303(this.field_22793, statusText, statusX, statusY, this.downloadStatusColor);
    }

    /**
     * Does nothing once the full bytes are present; otherwise it sends a request at most every
     * fullRequestRetryTicks per image, with no limit on how many.
     */
    private void requestFullIfNeeded(ClientChatImage image) {
        if (image.hasFull()) {
            return;
        }

        // The default of -21 lets the first check pass even at screenTicks 0 (0 - (-21) = 21 >=
        // 20). After a send at tick 5, the next send is allowed at tick 25.
        int lastRequestTick = this.lastFullRequestTick.getOrDefault(image.imageId(), -fullRequestRetryTicks - 1);
        if (this.screenTicks - lastRequestTick < fullRequestRetryTicks) {
            return;
        }

        this.lastFullRequestTick.put(image.imageId(), this.screenTicks);
        ModNetworking.sendToServer(new FullImageRequestC2SPacket(image.messageId(), image.imageId()));
    }

    private void updateTexture(ClientChatImage image) {
        // Full bytes win over the preview, so when they arrive the texture switches from preview
        // to full.
        byte[] bytes = image.hasFull() ? image.fullBytes() : image.previewBytes();
        boolean usingFull = image.hasFull();
        // With no bytes, a texture for a different image is dropped and the loading text shows; a
        // texture already loaded for this same image is kept.
        if (bytes == null) {
            if (!image.imageId().equals(this.loadedImageId)) {
                this.closeTexture();
            }
            return;
        }

        // Skips the reload when the same image and the same full/preview state are already loaded,
        // which keeps decoding off the normal draw path.
        if (image.imageId().equals(this.loadedImageId) && this.loadedFull == usingFull) {
            return;
        }

        // The old texture is released before decoding, so a failed decode leaves nothing loaded.
        // loadedImageId is then null and the next draw tries the decode again.
        this.closeTexture();

        try {
            class_1011 nativeImage = readNativeImage(bytes);
            this.textureWidth = nativeImage.method_4307();
            this.textureHeight = nativeImage.method_4323();
            this.textureLocation = class_2960.method_60655("chatreworked", "chat_image_viewer/" + this.textureSerial++);
            // Registers the decoded image under the new location; closeTexture later releases it
            // by that same location.
            class_310.method_1551()
                    .method_1531()
                    .method_4616(this.textureLocation, new class_1043(nativeImage));
            this.loadedImageId = image.imageId();
            this.loadedFull = usingFull;
        } catch (IOException exception) {
            exception.printStackTrace();
            this.closeTexture();
        }
    }

    /**
     * PNG bytes are copied into a native buffer for method_4324, and the buffer is freed in the
     * finally block whether or not decoding succeeds. JPEG bytes are decoded with ImageIO and
     * copied pixel by pixel. Any other format throws IOException, which updateTexture catches.
     */
    private static class_1011 readNativeImage(byte[] bytes) throws IOException {
        if (hasPngHeader(bytes)) {
            ByteBuffer buffer = MemoryUtil.memAlloc(bytes.length);
            try {
                buffer.put(bytes);
                // flip sets the limit to the bytes written and the position to 0, so the reader
                // sees exactly the copied data.
                buffer.flip();
                return class_1011.method_4324(buffer);
            } finally {
                MemoryUtil.memFree(buffer);
            }
        }

        if (hasJpegHeader(bytes)) {
            BufferedImage bufferedImage = ImageIO.read(new ByteArrayInputStream(bytes));
            if (bufferedImage == null) {
                throw new IOException("Failed to decode JPEG image");
            }

            int width = bufferedImage.getWidth();
            int height = bufferedImage.getHeight();
            class_1011 nativeImage = new class_1011(width, height, false);
            try {
                // Copy pixels, converting AWT's ARGB to the native image's ABGR layout
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int argb = bufferedImage.getRGB(x, y);
                        // Example: 0x80112233 gives alpha 0x80, red 0x11, green 0x22 and blue
                        // 0x33, which are repacked as 0x80332211.
                        int alpha = argb >>> 24 & 255;
                        int red = argb >>> 16 & 255;
                        int green = argb >>> 8 & 255;
                        int blue = argb & 255;
                        int abgr = alpha << 24 | blue << 16 | green << 8 | red;
                        nativeImage.method_4305(x, y, abgr);
                    }
                }
                return nativeImage;
            } catch (RuntimeException exception) {
                nativeImage.close();
                throw exception;
            }
        }

        throw new IOException("Unsupported image format");
    }

    /**
     * Steps back with wrap-around, so index 0 goes to the last image. Closing the texture forces
     * updateTexture to load the newly selected image on the next draw.
     */
    private void previousImage() {
        List<ClientChatImage> images = ClientChatImageStore.imagesForMessage(this.messageId);
        if (images.isEmpty()) {
            return;
        }

        this.selectedIndex--;
        if (this.selectedIndex < 0) {
            this.selectedIndex = images.size() - 1;
        }
        this.closeTexture();
    }

    /**
     * Steps forward with wrap-around, so the last index goes back to 0.
     */
    private void nextImage() {
        List<ClientChatImage> images = ClientChatImageStore.imagesForMessage(this.messageId);
        if (images.isEmpty()) {
            return;
        }

        this.selectedIndex++;
        if (this.selectedIndex >= images.size()) {
            this.selectedIndex = 0;
        }
        this.closeTexture();
    }

    /**
     * Both dialog buttons are cleared so none from an earlier dialog is hit. Until the next draw
     * rebuilds them, Enter and clicks on the dialog do nothing.
     */
    private void openDownloadConfirmation() {
        this.downloadConfirmationOpen = true;
        this.confirmDownloadButton = null;
        this.cancelDownloadButton = null;
    }

    private void closeDownloadConfirmation() {
        this.downloadConfirmationOpen = false;
        this.confirmDownloadButton = null;
        this.cancelDownloadButton = null;
    }

    /**
     * Checks the index against the live list, then either saves the full bytes or, if they are not
     * here yet, sends a throttled request and shows a loading status. Every outcome ends in a
     * timed status message.
     */
    private void downloadCurrentImage() {
        List<ClientChatImage> images = ClientChatImageStore.imagesForMessage(this.messageId);
        if (images.isEmpty() || this.selectedIndex >= images.size()) {
            this.showDownloadStatus(class_2561.method_43471("gui.chatreworked.image_unavailable"), 0xFFFF7777);
            return;
        }

        ClientChatImage image = images.get(this.selectedIndex);
        byte[] bytes = image.fullBytes();
        if (!image.hasFull() || bytes == null) {
            this.requestFullIfNeeded(image);
            this.showDownloadStatus(class_2561.method_43471("gui.chatreworked.loading_image"), 0xFFFFCC66);
            return;
        }

        try {
            Path savedFile = this.saveDownloadedImage(image, bytes);
            // The success message names the saved file only, not its directory. Any location other
            // than USER_DOWNLOADS picks the modpack text.
            this.showDownloadStatus(
                    class_2561.method_43469(ModConfigs.CLIENT.get().imagesDownloadLocation == ClientConfig.ImagesDownloadLocation.USER_DOWNLOADS
                            ? "gui.chatreworked.image_saved.user_downloads"
                            : "gui.chatreworked.image_saved.modpack_dir", savedFile.getFileName().toString()),
                    0xFF77FF77
            );
        } catch (IOException | RuntimeException exception) {
            exception.printStackTrace();
            String reason = exception.getMessage();
            if (reason == null || reason.isBlank()) {
                reason = exception.getClass().getSimpleName();
            }

            this.showDownloadStatus(
                    class_2561.method_43469("gui.chatreworked.download_failed", reason),
                    0xFFFF7777
            );
        }
    }

    /**
     * The order matters: clean the name, add the id tag (which may cut the base), swap the
     * extension for the one found in the bytes, then write without overwriting. Example:
     * "cat.webp" with PNG bytes and an id starting 1234abcd becomes "cat [1234abcd].webp" and then
     * "cat [1234abcd].png".
     */
    private Path saveDownloadedImage(ClientChatImage image, byte[] bytes) throws IOException {
        Path directory = this.resolveImageDownloadDirectory();
        Files.createDirectories(directory);

        String fileName = sanitizeFileName(image.fileName(), image.imageId());
        fileName = addImageIdSuffix(fileName, image.imageId());
        fileName = useActualImageExtension(fileName, bytes);
        return writeUniqueFile(directory, fileName, bytes);
    }

    private Path resolveImageDownloadDirectory() throws IOException {
        return switch (ModConfigs.CLIENT.get().imagesDownloadLocation) {
            case USER_DOWNLOADS -> resolveUserDownloadsDirectory();
            case MODPACK_DIR -> resolveModpackDownloadsDirectory();
        };
    }

    /**
     * A RuntimeException from UserDirectories.get and a null downloadDir both become a logged
     * IOException, which downloadCurrentImage shows to the user. The path returned is absolute and
     * normalized.
     */
    private Path resolveUserDownloadsDirectory() throws IOException {
        final UserDirectories userDirectories;
        try {
            userDirectories = UserDirectories.get();
        } catch (RuntimeException exception) {
            final String error = "Could not locate user downloads directory";
            ChatReworked.LOGGER.error(error, exception);
            throw new IOException(error, exception);
        }

        if (userDirectories.downloadDir == null) {
            final String error = "Could not locate user downloads directory";
            ChatReworked.LOGGER.error(error);
            throw new IOException(error);
        }

        return Path.of(userDirectories.downloadDir).toAbsolutePath().normalize();
    }

    /**
     * Saves under chatreworked/downloads inside the directory taken from field_1697;
     * saveDownloadedImage creates any missing folders.
     */
    private Path resolveModpackDownloadsDirectory() {
        return class_310.method_1551()
                .field_1697
                .toPath()
                .resolve("chatreworked")
                .resolve("downloads")
                .toAbsolutePath()
                .normalize();
    }

    /**
     * CREATE_NEW makes the existence check and the creation one step, so an existing file is never
     * overwritten. Names are tried as "a.png", "a (1).png", "a (2).png" and on up to 9999; any
     * IOException other than FileAlreadyExistsException ends the loop and propagates.
     */
    private static Path writeUniqueFile(Path directory, String fileName, byte[] bytes) throws IOException {
        int extensionIndex = fileName.lastIndexOf('.');
        String base;
        String extension;
        // A dot at the first or last position does not count as an extension, so ".png" yields
        // ".png (1)" rather than " (1).png".
        if (extensionIndex > 0 && extensionIndex < fileName.length() - 1) {
            base = fileName.substring(0, extensionIndex);
            extension = fileName.substring(extensionIndex);
        } else {
            base = fileName;
            extension = "";
        }

        for (int copyIndex = 0; copyIndex < 10_000; copyIndex++) {
            String candidateName = copyIndex == 0
                    ? base + extension
                    : base + " (" + copyIndex + ")" + extension;
            Path candidate = directory.resolve(candidateName);
            try {
                Files.write(candidate, bytes, StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
                return candidate;
            } catch (FileAlreadyExistsException ignored) {
                // Name taken; try the next numbered candidate
            }
        }

        throw new IOException("Could not choose an unused file name");
    }

    /**
     * Tags the name with the first 8 hex characters of the id, so two images with the same file
     * name still get different names.
     */
    private static String addImageIdSuffix(String fileName, UUID imageId) {
        String compactId = imageId.toString().replace("-", "");
        String shortId = compactId.substring(0, Math.min(8, compactId.length()));
        String suffix = " [" + shortId + "]";
        int extensionIndex = fileName.lastIndexOf('.');
        String base;
        String extension;
        if (extensionIndex > 0 && extensionIndex < fileName.length() - 1) {
            base = fileName.substring(0, extensionIndex);
            extension = fileName.substring(extensionIndex);
        } else {
            base = fileName;
            extension = "";
        }

        // Cuts the base so base, tag and extension fit in 180 characters. Example: a 200-character
        // base with ".png" and the 11-character tag " [1234abcd]" is cut to 180 - 11 - 4 = 165,
        // and at least one base character is always kept.
        int maximumLength = 180;
        int maximumBaseLength = maximumLength - suffix.length() - extension.length();
        if (base.length() > maximumBaseLength) {
            base = base.substring(0, Math.max(1, maximumBaseLength));
        }

        return base + suffix + extension;
    }

    /**
     * Replaces the characters < > : " / \ | ? * and control characters with underscores, which
     * also removes path separators from the name.
     */
    private static String sanitizeFileName(String fileName, UUID imageId) {
        String safeFileName = fileName == null ? "" : fileName;
        safeFileName = safeFileName.replaceAll("[<>:\"/\\\\|?*\\p{Cntrl}]", "_").strip();
        // Trailing dots and the spaces before them are removed repeatedly, e.g. "a . ." becomes
        // "a".
        while (safeFileName.endsWith(".")) {
            safeFileName = safeFileName.substring(0, safeFileName.length() - 1).stripTrailing();
        }

        // A name left blank falls back to "chat-image-" plus the full id.
        if (safeFileName.isBlank() || safeFileName.equals("..")) {
            safeFileName = "chat-image-" + imageId;
        }

        int extensionIndex = safeFileName.lastIndexOf('.');
        String base = extensionIndex > 0 ? safeFileName.substring(0, extensionIndex) : safeFileName;
        // Device names are matched without case on the part before the last dot, so "con.txt"
        // becomes "_con.txt" and "CON" becomes "_CON".
        if (base.matches("(?i)^(con|prn|aux|nul|com[1-9]|lpt[1-9])$")) {
            safeFileName = "_" + safeFileName;
        }

        // Caps the name at 180 characters and keeps the extension when there is one, e.g. a
        // 190-character name ending in ".png" keeps its first 176 characters plus ".png".
        int maximumLength = 180;
        if (safeFileName.length() > maximumLength) {
            extensionIndex = safeFileName.lastIndexOf('.');
            if (extensionIndex > 0 && extensionIndex < safeFileName.length() - 1) {
                String extension = safeFileName.substring(extensionIndex);
                int baseLength = Math.max(1, maximumLength - extension.length());
                safeFileName = safeFileName.substring(0, baseLength) + extension;
            } else {
                safeFileName = safeFileName.substring(0, maximumLength);
            }
        }

        return safeFileName;
    }

    /**
     * Unknown formats keep the name as it is. Otherwise the text after the last dot is replaced,
     * or the extension is appended when the only dot is at position 0, so ".hidden" becomes
     * ".hidden.png".
     */
    private static String useActualImageExtension(String fileName, byte[] bytes) {
        String actualExtension = detectImageExtension(bytes);
        if (actualExtension.isEmpty()) {
            return fileName;
        }

        int extensionIndex = fileName.lastIndexOf('.');
        String base = extensionIndex > 0 ? fileName.substring(0, extensionIndex) : fileName;
        return base + "." + actualExtension;
    }

    private static String detectImageExtension(byte[] bytes) {
        if (hasPngHeader(bytes)) {
            return "png";
        }

        if (hasJpegHeader(bytes)) {
            return "jpg";
        }

        return "";
    }

    /**
     * Checks the 8-byte PNG signature. Masking with 255 compares each byte as unsigned, and the
     * length check makes short arrays return false rather than throw.
     */
    private static boolean hasPngHeader(byte[] bytes) {
        return bytes.length >= 8
                && (bytes[0] & 255) == 0x89
                && (bytes[1] & 255) == 'P'
                && (bytes[2] & 255) == 'N'
                && (bytes[3] & 255) == 'G'
                && (bytes[4] & 255) == '\r'
                && (bytes[5] & 255) == '\n'
                && (bytes[6] & 255) == 0x1A
                && (bytes[7] & 255) == '\n';
    }

    /**
     * Checks the JPEG start-of-image marker FF D8 followed by the FF that opens the next marker.
     */
    private static boolean hasJpegHeader(byte[] bytes) {
        return bytes.length >= 3
                && (bytes[0] & 255) == 0xFF
                && (bytes[1] & 255) == 0xD8
                && (bytes[2] & 255) == 0xFF;
    }

    /**
     * A new status replaces any current one and restarts the full countdown.
     */
    private void showDownloadStatus(class_2561 status, int color) {
        this.downloadStatus = status;
        this.downloadStatusColor = color;
        this.downloadStatusTicks = downloadStatusDurationTicks;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // While the dialog is open, every left click is consumed, including clicks outside it, so
        // the viewer behind cannot react. Other mouse buttons still reach super.
        if (button == 0 && this.downloadConfirmationOpen) {
            if (this.confirmDownloadButton != null && this.confirmDownloadButton.contains(mouseX, mouseY)) {
                // A click on the disabled confirm button is consumed but keeps the dialog open.
                if (this.confirmDownloadButton.enabled()) {
                    this.closeDownloadConfirmation();
                    this.downloadCurrentImage();
                }
                return true;
            }
            if (this.cancelDownloadButton != null && this.cancelDownloadButton.contains(mouseX, mouseY)) {
                this.closeDownloadConfirmation();
                return true;
            }
            return true;
        }

        if (button == 0) {
            // Buttons are tested in this order, and a disabled side button still consumes its
            // click.
            if (this.closeButton != null && this.closeButton.contains(mouseX, mouseY)) {
                this.method_25419();
                return true;
            }

            if (this.downloadButton != null && this.downloadButton.contains(mouseX, mouseY)) {
                this.openDownloadConfirmation();
                return true;
            }

            if (this.previousButton != null && this.previousButton.contains(mouseX, mouseY)) {
                if (this.previousButton.enabled()) {
                    this.previousImage();
                }
                return true;
            }

            if (this.nextButton != null && this.nextButton.contains(mouseX, mouseY)) {
                if (this.nextButton.enabled()) {
                    this.nextImage();
                }
                return true;
            }
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // While the dialog is open, all keys are swallowed. Escape closes only the dialog, not the
        // screen.
        if (this.downloadConfirmationOpen) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                this.closeDownloadConfirmation();
                return true;
            }

            // Enter and keypad Enter follow the same path as clicking confirm, and only while the
            // confirm button from the last render is enabled.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                if (this.confirmDownloadButton != null && this.confirmDownloadButton.enabled()) {
                    this.closeDownloadConfirmation();
                    this.downloadCurrentImage();
                }
                return true;
            }

            return true;
        }

        // Left and Right step without checking the button's enabled flag. With one image, the index
        // wraps to itself and the texture is reloaded.
        if (keyCode == GLFW.GLFW_KEY_LEFT) {
            this.previousImage();
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_RIGHT) {
            this.nextImage();
            return true;
        }

        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25419() {
        // Returns to the screen this viewer was opened from, passing parent even when it is null.
        class_310.method_1551().method_1507(this.parent);
    }

    @Override
    public void method_25432() {
        // Releases the texture so it is not kept after the screen goes away.
        this.closeTexture();
    }

    /**
     * Releases the registered texture if there is one and resets every texture field. Calling it
     * again with nothing loaded only resets the fields, and the width of 0 makes the next draw
     * show the loading text.
     */
    private void closeTexture() {
        if (this.textureLocation != null) {
            class_310.method_1551().method_1531().method_4615(this.textureLocation);
        }
        this.textureLocation = null;
        this.loadedImageId = null;
        this.loadedFull = false;
        this.textureWidth = 0;
        this.textureHeight = 0;
    }

    /**
     * Keeps the start and end of the text around "..." by measured width. Example: maxWidth 101
     * with the ellipsis 9 wide leaves 92, split 46 and 46; 93 would split 46 and 47. If even the
     * ellipsis does not fit, an empty string is returned.
     */
    private String shortenMiddle(String text, int maxWidth) {
        if (this.field_22793.method_1727(text) <= maxWidth) {
            return text;
        }

        String ellipsis = "...";
        int ellipsisWidth = this.field_22793.method_1727(ellipsis);
        if (ellipsisWidth >= maxWidth) {
            return "";
        }

        int remaining = maxWidth - ellipsisWidth;
        int prefixWidth = remaining / 2;
        int suffixWidth = remaining - prefixWidth;
        // The two pieces are measured from the text by method_27523 and method_27524 (with true)
        // at the two widths, then joined around the ellipsis.
        String prefix = this.field_22793.method_27523(text, prefixWidth);
        String suffix = this.field_22793.method_27524(text, suffixWidth, true);
        return prefix + ellipsis + suffix;
    }

    /**
     * An immutable button rebuilt on every draw; enabled affects both its look and whether the
     * click handlers act on it.
     */
    private record ViewerButton(int x, int y, int width, int height, class_2561 label, boolean enabled) {
        private boolean contains(double mouseX, double mouseY) {
            // The right and bottom edges are exclusive, so two buttons that touch never both match
            // a point.
            return mouseX >= this.x
                    && mouseX < this.x + this.width
                    && mouseY >= this.y
                    && mouseY < this.y + this.height;
        }

        private void render(class_332 graphics, class_327 font, int mouseX, int mouseY) {
            // Only an enabled button shows the hover colours, and a disabled one draws its label
            // in grey.
            boolean hovered = this.enabled && this.contains(mouseX, mouseY);
            int background = hovered ? 0xD0404040 : 0xC0000000;
            int outline = hovered ? 0x80FFFFFF : 0x40FFFFFF;
            int textColor = this.enabled ? 0xFFFFFFFF : 0xFF777777;

            graphics.method_25294(this.x, this.y, this.x + this.width, this.y + this.height, background);
            graphics.method_49601(this.x, this.y, this.width, this.height, outline);
            graphics.method_27534(font,
                    this.label,
                    this.x + this.width / 2,
                    this.y + 1 + (this.height - font.field_2000) / 2,
                    textColor);
        }
    }
}
