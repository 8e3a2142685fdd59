// Stand-in for Minecraft 1.21.1 Scoreboard (intermediary class_269): team lookup; the stand-in world has no teams.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_269 {
    @Nullable
    public class_268 method_1164(String scoreHolderName) {
        return null;
    }
}
