// Stand-in for Minecraft 1.21.1 MinecraftClient (intermediary class_310): the client the host drives; it holds the open screen, the HUD, the options and the connection.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.io.File;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

public class class_310 extends class_4093<Runnable> {
    private static class_310 instance;
    // Where the host prints its own effects (screen changes, sounds, clipboard, opened links); silent unless set.
    public static Consumer<String> log = line -> {};

    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final class_312 field_1729 = new class_312();
    public final class_309 field_1774 = new class_309();
    public final File field_1697;
    public final class_329 field_1705;
    @Nullable
    public class_746 field_1724;
    @Nullable
    public class_437 field_1755;
    @Nullable
    public class_638 field_1687;
    private final class_1041 window = new class_1041(854, 480, 2);
    private final class_320 session;
    private final class_1144 soundManager = new class_1144();
    private final class_1060 textureManager = new class_1060();
    @Nullable
    private class_634 networkHandler;

    public class_310(File runDirectory, String username) {
        instance = this;
        this.field_1697 = runDirectory;
        this.session = new class_320(username);
        this.field_1705 = new class_329(this);
    }

    public static class_310 method_1551() {
        return instance;
    }

    // Joins the world: the player, its connection and the world it sees.
    public void join(class_634 connection, GameProfile profile, int permissionLevel) {
        this.networkHandler = connection;
        this.field_1724 = new class_746(this, profile, permissionLevel);
        this.field_1687 = new class_638();
    }

    // setScreen: the old screen is told it was removed; a new one is sized and, the first time, initialised.
    public void method_1507(@Nullable class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
        log.accept("screen " + (screen == null ? "none" : screen.getClass().getSimpleName()));
    }

    @Nullable
    public class_634 method_1562() {
        return networkHandler;
    }

    public class_320 method_1548() {
        return session;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public class_1041 method_22683() {
        return window;
    }
}
