/*
 * One menu row, holding its label, whether it can be clicked, and the action run when it is
 * clicked.
 */
package net.landano.chatreworked.client.chat.menu;

import net.minecraft.class_2561;

public record ChatContextMenuOption(
        class_2561 label,
        boolean enabled,
        Runnable action
) {}
