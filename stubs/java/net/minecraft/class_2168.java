// Stand-in for Minecraft 1.21.1 ServerCommandSource (intermediary class_2168): who runs a command.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2168 {
    private final class_3222 player;

    public class_2168(class_3222 player) {
        this.player = player;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        return player;
    }

    // sendError: the text in red, to the player.
    public void method_9213(class_2561 message) {
        player.method_7353(message.method_27661().method_27692(class_124.field_1061), false);
    }
}
