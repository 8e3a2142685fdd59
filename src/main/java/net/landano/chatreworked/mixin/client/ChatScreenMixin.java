package net.landano.chatreworked.mixin.client;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.landano.chatreworked.client.access.AttachmentChipWidgetsAccess;
import net.landano.chatreworked.client.access.ChatComponentRendererAccess;
import net.landano.chatreworked.client.access.ChatScreenFocusingAccess;
import net.landano.chatreworked.client.chat.ClientChatComposerState;
import net.landano.chatreworked.client.chat.ClientUnifiedChatStore;
import net.landano.chatreworked.client.chat.PlayerChatEntry;
import net.landano.chatreworked.client.chat.emoji.EmojiCatalog;
import net.landano.chatreworked.client.chat.image.ClientChatImageMessageSender;
import net.landano.chatreworked.client.chat.menu.ChatContextMenu;
import net.landano.chatreworked.client.chat.tutorial.ClientChatTutorialHandler;
import net.landano.chatreworked.client.compat.quark.QuarkCompat;
import net.landano.chatreworked.client.render.PixelChatRenderer;
import net.landano.chatreworked.client.screen.ChatComposerBarOverlayWidget;
import net.landano.chatreworked.client.screen.EmojiPickerButton;
import net.landano.chatreworked.client.screen.EmojiPickerWidget;
import net.landano.chatreworked.client.screen.ImageAttachmentChipOverlayWidget;
import net.landano.chatreworked.common.chat.CustomPlayerChatMessage;
import net.landano.chatreworked.common.network.ModNetworking;
import net.landano.chatreworked.common.network.packets.EditMessageC2SPacket;
import net.landano.chatreworked.common.network.packets.PlayerMessageC2SPacket;
import net.landano.chatreworked.config.ModConfigs;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_338;
import net.minecraft.class_342;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_634;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = class_408.class, priority = 2000)
public abstract class ChatScreenMixin extends class_437 implements AttachmentChipWidgetsAccess, ChatScreenFocusingAccess {

    @Shadow
    protected class_342 field_2382;

    @Override
    @Shadow
    public abstract void method_25394(class_332 context, int mouseX, int mouseY, float delta);

    @Unique
    private static final class_2960 chatreworked$emojiButtonTexture = class_2960.method_60655("chatreworked", "textures/gui/emoji_button.png");
    @Unique
    private static final class_2960 chatreworked$hoveredEmojiButtonTexture = class_2960.method_60655("chatreworked", "textures/gui/emoji_button_hovered.png");

    @Unique
    private static final int chatreworked$composerWidgetHeight = 11;
    @Unique
    private static final int chatreworked$composerWidgetX = 2;

    @Unique
    private static final int chatreworked$imageChipHeight = 11;
    @Unique
    private static final int chatreworked$imageChipGap = 2;
    @Unique
    private static final int chatreworked$imageChipMaxWidth = 170;

    @Unique
    private static final int chatreworked$hintColor = 0x80777777;
    
    /**
     * Button next to the chat input that toggles the emoji picker overlay.
     */
    @Unique
    @Nullable
    private EmojiPickerButton chatreworked$emojiPickerButton;
    @Unique
    @Nullable
    private EmojiPickerWidget chatreworked$emojiPicker;

    @Unique
    private final List<ImageAttachmentChipOverlayWidget> chatreworked$imageAttachmentChips = new ArrayList<>();

    @Unique
    private ChatContextMenu chatreworked$contextMenu;

    protected ChatScreenMixin(class_2561 title) {
        super(title);
    }

    @Inject(method = "<init>", at = @At("RETURN"))
    private void chatreworked$init(String originalChatText, CallbackInfo ci) {
        ClientChatComposerState.clear();
    }

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void chatreworked$addComposerBarOverlay(CallbackInfo ci) {
        int barWidth = this.field_22789 - 4;

        if (QuarkCompat.hasEmoteButton()) barWidth -= 77;

        this.method_37063(new ChatComposerBarOverlayWidget(
                chatreworked$composerWidgetX,
                this.field_22790 - 12 - chatreworked$composerWidgetHeight - 3,
                barWidth,
                chatreworked$composerWidgetHeight)
        );

        chatreworked$rebuildChipWidgets();
    }

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void chatreworked$addEmojiPicker(CallbackInfo ci) {
        final int buttonSize = 10;
        final int buttonPadding = 1;
        final int textButtonGap = 1;

        int inputBackgroundRight = this.field_22789 - 2;
        int inputBackgroundTop = this.field_22790 - 14;
        int buttonX = inputBackgroundRight - buttonPadding - buttonSize;
        int buttonY = inputBackgroundTop + buttonPadding;
        int inputTextRight = buttonX - textButtonGap;
        int shortenedInputWidth = inputTextRight - this.field_2382.method_46426();

        if (ModConfigs.CLIENT.get().emojis.enableEmojiPicker)
            this.field_2382.method_25358(Math.max(1, shortenedInputWidth));

        int pickerWidth = Math.min(142, this.field_22789 - 8);
        int pickerHeight = Math.min(200, this.field_22790 - 38);
        int pickerX = Math.max(4, this.field_22789 - pickerWidth - 4);
        int pickerY = Math.max(4, inputBackgroundTop - pickerHeight - 2);

        chatreworked$emojiPicker = new EmojiPickerWidget(
                pickerX,
                pickerY,
                pickerWidth,
                pickerHeight,
                this.field_22793,
                EmojiCatalog.getEntries(),
                this::chatreworked$insertEmoji
        );

        if (ModConfigs.CLIENT.get().emojis.enableEmojiPicker) {
            this.chatreworked$emojiPickerButton = this.method_37063(new EmojiPickerButton(
                    buttonX,
                    buttonY,
                    chatreworked$emojiButtonTexture,
                    chatreworked$hoveredEmojiButtonTexture,
                    this::chatreworked$toggleEmojiPicker,
                    chatreworked$emojiPicker
            ));
        }

        this.method_37060(chatreworked$emojiPicker);
        this.chatreworked$emojiPicker.setOpen(false);
    }

    @Inject(method = "method_25404(III)Z", at = @At("HEAD"), cancellable = true)
    private void chatreworked$handleEmojiPickerKeys(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
        if (keyCode == GLFW.GLFW_KEY_E && method_25441() && ModConfigs.CLIENT.get().emojis.enableEmojiPicker) {
            chatreworked$toggleEmojiPicker();
        }

        if (this.chatreworked$emojiPicker == null || !this.chatreworked$emojiPicker.isOpen())
            return;

        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            chatreworked$closeEmojiPicker();
            cir.setReturnValue(true);
            return;
        }

        if (!this.chatreworked$emojiPicker.isSearchFocused())
            return;

        this.chatreworked$emojiPicker.method_25404(keyCode, scanCode, modifiers);
        cir.setReturnValue(true);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (this.chatreworked$emojiPicker != null && this.chatreworked$emojiPicker.isOpen() && this.chatreworked$emojiPicker.isSearchFocused()) {
            this.chatreworked$emojiPicker.method_25400(chr, modifiers);
            return true;
        }

        return super.method_25400(chr, modifiers);
    }

    @Inject(method = "method_25401", at = @At("HEAD"), cancellable = true)
    private void chatreworked$scrollEmojiPicker(double mouseX, double mouseY, double horizontalAmount, double verticalAmount, CallbackInfoReturnable<Boolean> cir) {
        if (this.chatreworked$emojiPicker == null || !this.chatreworked$emojiPicker.isOpen() || !this.chatreworked$emojiPicker.isInsidePicker(mouseX, mouseY))
            return;

        this.chatreworked$emojiPicker.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        cir.setReturnValue(true);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (this.chatreworked$emojiPicker != null && this.chatreworked$emojiPicker.isOpen() && this.chatreworked$emojiPicker.method_25403(mouseX, mouseY, button, deltaX, deltaY))
            return true;

        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (this.chatreworked$emojiPicker != null && this.chatreworked$emojiPicker.method_25406(mouseX, mouseY, button))
            return true;

        return super.method_25406(mouseX, mouseY, button);
    }

    // With Ctrl held, the first history navigation starts editing the most recent own message instead
    @Inject(method = "method_25404",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_408;method_2114(I)V",
                    ordinal = 0),
            cancellable = true)
    private void chatreworked$quickEditMessage(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
        var playerMessages = ClientUnifiedChatStore.orderedEntries().stream()
                .filter(e -> e instanceof PlayerChatEntry)
                .map(e -> (PlayerChatEntry) e)
                .filter(PlayerChatEntry::isOwnMessage)
                .toList();

        if (class_437.method_25441() && !playerMessages.isEmpty()) {
            var mostRecentMessage = playerMessages.get(playerMessages.size() - 1);
            ClientChatComposerState.beginEdit(mostRecentMessage.message());
            cir.cancel();
        }
    }

    @Unique
    private void chatreworked$toggleEmojiPicker() {
        if (this.chatreworked$emojiPicker == null)
            return;

        if (this.chatreworked$emojiPicker.isOpen()) {
            chatreworked$closeEmojiPicker();
            return;
        }

        this.chatreworked$contextMenu = null;
        this.chatreworked$emojiPicker.setOpen(true);
        chatreworked$focusEmojiSearch();
    }

    @Unique
    private void chatreworked$closeEmojiPicker() {
        if (this.chatreworked$emojiPicker != null)
            this.chatreworked$emojiPicker.setOpen(false);

        chatreworked$focusChatInput();
    }

    @Unique
    private void chatreworked$focusEmojiSearch() {
        if (this.chatreworked$emojiPicker == null || !this.chatreworked$emojiPicker.isOpen())
            return;

        this.field_2382.method_1856(true);
        this.field_2382.method_25365(false);
        this.chatreworked$emojiPicker.focusSearch();
    }

    @Unique
    private void chatreworked$insertEmoji(String emoji) {
        field_2382.method_1867(emoji);
        chatreworked$focusChatInput();
    }

    @Override
    public void chatreworked$focusChatInput() {
        if (this.chatreworked$emojiPicker != null)
            this.chatreworked$emojiPicker.blurSearch();

        this.field_2382.method_1856(true);
        method_25395(this.field_2382);
        this.field_2382.method_25365(true);
        this.field_2382.method_1856(false);
    }

    @Redirect(method = "method_44056", at = @At(value = "INVOKE", target = "Ljava/lang/String;isEmpty()Z"))
    private boolean chatreworked$sendEmpty(String chatText) {
        if (chatText.isEmpty() && ClientChatComposerState.imageAttachmentCount() > 0)
            chatreworked$sendInput(chatText);

        return chatText.isEmpty();
    }

    @Redirect(method = "method_44056", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_634;method_45729(Ljava/lang/String;)V"))
    private void chatreworked$editInput(class_634 instance, String message) {
        chatreworked$sendInput(message);
    }

    @Redirect(method = "method_25404", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_310;method_1507(Lnet/minecraft/class_437;)V"))
    private void chatreworked$checkShouldClose(class_310 instance, class_437 screen) {
        if (ClientChatComposerState.isEditing()) {
            field_2382.method_1852("");
            ClientChatComposerState.cancelEdit();
        } else if (this.field_22787.field_1755 == (Object) this) {
            this.field_22787.method_1507(null);
        }
    }

    @Unique
    public void chatreworked$sendInput(String message) {
        // Handle editing existing message
        if (ClientChatComposerState.isEditing()) {
            final UUID messageId = ClientChatComposerState.editing().get();
            final var optionalChatMessage = ClientUnifiedChatStore.findPlayerMessage(messageId);

            if (optionalChatMessage.isEmpty())
                return;

            final CustomPlayerChatMessage oldMessage = optionalChatMessage.get();

            // If blank or same as before, do not edit, else edit.
            if (!message.isEmpty() && !message.equals(oldMessage.content()))
                ModNetworking.sendToServer(new EditMessageC2SPacket(messageId, message));

            return;
        }

        // Handle new message
        if (ClientChatComposerState.imageAttachmentCount() > 0) {
            ClientChatImageMessageSender.sendMessageWithImages(
                    message,
                    ClientChatComposerState.replyingTo(),
                    ClientChatComposerState.imageAttachments()
            );
            ClientChatComposerState.clear();
            return;
        }

        ModNetworking.sendToServer(new PlayerMessageC2SPacket(
            message,
            ClientChatComposerState.replyingTo()
        ));
        ClientChatComposerState.clear();
    }

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void chatreworked$renderContextMenu(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (this.chatreworked$contextMenu != null)
            this.chatreworked$contextMenu.render(context, mouseX, mouseY);
    }

    @Unique
    private int chatreworked$getAttachmentBottomY() {
        return this.field_22790 - (QuarkCompat.hasEmoteButton() ? 43 : 15);
    }

    @Override
    public void chatreworked$rebuildChipWidgets() {
        for (final var chip : this.chatreworked$imageAttachmentChips)
            this.method_37066(chip);

        this.chatreworked$imageAttachmentChips.clear();
        final int chipWidth = Math.min(this.field_22789 - 2 * 3, chatreworked$imageChipMaxWidth);
        
        // Without the Quark emote button, make room for the edit/reply bar
        int startY = this.chatreworked$getAttachmentBottomY() - chatreworked$imageChipHeight;
        if ((ClientChatComposerState.isEditing() || ClientChatComposerState.isReplying()) && !QuarkCompat.hasEmoteButton())
            startY -= (chatreworked$imageChipHeight + chatreworked$imageChipGap);

        for (int i = 0; i < ClientChatComposerState.imageAttachmentCount(); i++) {
            final var widget = new ImageAttachmentChipOverlayWidget(
                    this.field_22789 - chipWidth - 2,
                    startY,
                    chipWidth,
                    chatreworked$imageChipHeight,
                    this.chatreworked$imageAttachmentChips.size()
            );

            this.chatreworked$imageAttachmentChips.add(widget);
            this.method_37063(widget);
        }
    }

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void chatreworked$renderAttachmentArea(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        final class_310 client = class_310.method_1551();
        final List<Path> images = ClientChatComposerState.imageAttachments();

        // Render the Drag image here hint
        if (images.isEmpty()) {
            // Skip while editing or while the emoji picker is open
            if (!ClientChatComposerState.isEditing() && !ClientChatTutorialHandler.getHasAttachedImage()
                    && (this.chatreworked$emojiPicker == null || !this.chatreworked$emojiPicker.isOpen())
                    && ClientChatComposerState.imagesAllowed
            ) {
                if (!ModConfigs.CLIENT.get().showImageUploadTutorialHint)
                    return;

                final float scale = 0.75f;
                final class_2561 message = class_2561.method_43471("gui.chatreworked.drop_image_hint");
                final int messageWidth = client.field_1772.method_27525(message);
                final float x = this.field_22789 - messageWidth * scale - 6;
                final float y = this.chatreworked$getAttachmentBottomY();

                context.method_51448().method_22903();
                context.method_51448().method_46416(x, y - this.field_22793.field_2000, 0);
                context.method_51448().method_22905(scale, scale, 1);

                context.method_27535(client.field_1772, message, 0, 0, chatreworked$hintColor);
                context.method_51448().method_22909();
            }
        } else {
            // Render Attachment Counter
            final class_2561 attachmentCounterText = class_2561.method_43469(
                    "gui.chatreworked.image_attachment_count",
                    images.size(),
                    ClientChatComposerState.maxImageAttachments
            );
            final int attachmentCounterWidth = client.field_1772.method_27525(attachmentCounterText);
            
            final int yOffset = (ClientChatComposerState.isEditing() || ClientChatComposerState.isReplying()) && !QuarkCompat.hasEmoteButton() 
                    ? -(chatreworked$imageChipHeight + chatreworked$imageChipGap) 
                    : 0;
            
            context.method_51448().method_22903();
            context.method_51448().method_46416(0, 0, -500); // Render behind the chips
            context.method_27535(
                    client.field_1772,
                    attachmentCounterText,
                    this.field_22789 - attachmentCounterWidth - 6,
                    this.chatreworked$getAttachmentBottomY() - images.size() * (chatreworked$imageChipHeight + chatreworked$imageChipGap) - this.field_22793.field_2000 + yOffset,
                    0xffaaaaaa
            );
            context.method_51448().method_22909();
        }

        for (final var chip : this.chatreworked$imageAttachmentChips) {
            if (chip.removed) {
                chatreworked$rebuildChipWidgets();
                break;
            }
        }
    }
    
    @Inject(method = "method_25402(DDI)Z", at = @At("HEAD"), cancellable = true)
    private void chatreworked$mouseClicked(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        if (button == 0 && this.chatreworked$emojiPickerButton != null && this.chatreworked$emojiPickerButton.method_25405(mouseX, mouseY)) {
            chatreworked$toggleEmojiPicker();
            cir.setReturnValue(true);
            return;
        }

        if (this.chatreworked$emojiPicker != null && this.chatreworked$emojiPicker.isOpen()) {
            if (this.chatreworked$emojiPicker.isInsidePicker(mouseX, mouseY)) {
                this.chatreworked$emojiPicker.method_25402(mouseX, mouseY, button);

                if (this.chatreworked$emojiPicker.isSearchFocused())
                    chatreworked$focusEmojiSearch();

                cir.setReturnValue(true);
                return;
            }

            if (button == 0 || button == 1) {
                chatreworked$closeEmojiPicker();
                cir.setReturnValue(true);
                return;
            }
        }

        // Custom context menu handling
        if (this.chatreworked$contextMenu != null) {
            if (this.chatreworked$contextMenu.mouseClicked(mouseX, mouseY, button)) {
                this.chatreworked$contextMenu = null;
                cir.setReturnValue(true);
                return;
            }

            if (!this.chatreworked$contextMenu.isInside(mouseX, mouseY) && (button == 0 || button == 1))
                this.chatreworked$contextMenu = null;
            if (button == 0) {
                cir.setReturnValue(true);
                return;
            }
        }

        final PixelChatRenderer renderer = chatreworked$getRenderer();
        if (renderer == null)
            return;

        if (button != 1) return;
        final PixelChatRenderer.ChatEntryHit hit = renderer.entryAt(mouseX, mouseY);
        if (hit == null)
            return;

        this.chatreworked$contextMenu = ChatContextMenu.create(hit, (int) mouseX, (int) mouseY);
        cir.setReturnValue(true);
    }

    @Unique
    private PixelChatRenderer chatreworked$getRenderer() {
        final class_310 client = class_310.method_1551();
        final class_338 chatHud = client.field_1705.method_1743();
        if (chatHud instanceof ChatComponentRendererAccess access)
            return access.chatreworked$getRenderer();

        return null;
    }
}
