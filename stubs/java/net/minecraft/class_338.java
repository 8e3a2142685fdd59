// Stand-in for Minecraft 1.21.1 ChatHud (intermediary class_338): vanilla's chat component; its line drawing, scrolling and hit tests are what the mod replaces, so only their outlines are here.
package net.minecraft;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public class class_338 {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final class_310 field_2062;
    private final List<String> messageHistory = new ArrayList<>();

    public class_338(class_310 client) {
        this.field_2062 = client;
    }

    // render: vanilla's own line drawing is not reproduced.
    public void method_1805(class_332 context, int currentTick, int mouseX, int mouseY, boolean focused) {
    }

    // addMessage(Text)
    public void method_1812(class_2561 message) {
        method_44811(message, null, null);
    }

    // addMessage: vanilla's own line list is not kept, as nothing here draws it; the message is logged.
    public void method_44811(class_2561 message, @Nullable class_7469 signature, @Nullable class_7591 indicator) {
        LOGGER.info("[CHAT] {}", message.getString());
    }

    public void method_1808(boolean clearHistory) {
        if (clearHistory) {
            messageHistory.clear();
        }
    }

    // resetScroll, reset and scroll: vanilla's scroll position belongs to its line drawing, not reproduced.
    public void method_1820() {
    }

    public void method_1817() {
    }

    public void method_1802(int lines) {
    }

    // mouseClicked: vanilla only reacts to its queued-message indicator, which the stand-in has not.
    public boolean method_27146(double mouseX, double mouseY) {
        return false;
    }

    @Nullable
    public class_2583 method_1816(double mouseX, double mouseY) {
        return null;
    }

    private boolean method_1819() {
        return field_2062.field_1755 instanceof class_408;
    }

    public double method_1814() {
        return field_2062.field_1690.chatScale;
    }

    public int method_1811() {
        return class_3532.method_15357(field_2062.field_1690.chatWidth * 280.0 + 40.0);
    }

    public int method_1810() {
        double height = method_1819() ? field_2062.field_1690.chatHeightFocused : field_2062.field_1690.chatHeightUnfocused;
        return class_3532.method_15357(height * 160.0 + 20.0);
    }

    public List<String> method_1809() {
        return messageHistory;
    }

    public void method_1803(String message) {
        if (messageHistory.isEmpty() || !messageHistory.get(messageHistory.size() - 1).equals(message)) {
            messageHistory.add(message);
        }
    }
}
