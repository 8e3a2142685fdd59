// Stand-in for the Chat Heads mod's ChatHeads: draws a player's face beside a chat line.
package dzwdz.chat_heads;

import java.util.Locale;

import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_640;

public class ChatHeads {
    /**
     * The 8 pixel face plus 2 pixels of spacing.
     */
    public static final int HEAD_WIDTH = 10;

    /**
     * Draws the 8x8 face region (u 8, v 8) of the 64x64 skin named after the profile. Opacity is
     * not applied.
     */
    public static void renderChatHead(class_332 graphics, int x, int y, class_640 playerInfo, float opacity) {
        String name = playerInfo.method_2966().getName();
        class_2960 skin = class_2960.method_60655("minecraft", "skins/" + name.toLowerCase(Locale.ROOT));
        graphics.method_25290(skin, x, y, 8F, 8F, 8, 8, 64, 64);
    }
}
