// Stand-in for Minecraft 1.21.1 ServerCommandSource (intermediary class_2168): who runs a command.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import org.jetbrains.annotations.Nullable;

public class class_2168 {
    @Nullable
    private final class_3222 player;

    public class_2168(@Nullable class_3222 player) {
        this.player = player;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    // sendError: the text in red, to the player or the log.
    public void method_9213(class_2561 message) {
        class_2561 error = message.method_27661().method_27692(class_124.field_1061);
        if (player != null) {
            player.method_7353(error, false);
        } else {
            com.mojang.logging.LogUtils.getLogger().warn(error.getString());
        }
    }
}
