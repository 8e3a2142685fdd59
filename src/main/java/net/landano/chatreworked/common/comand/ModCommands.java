/*
 * Registers the chatreworked_images command, whose single word argument is a message UUID. When a
 * player runs it and images are stored for that message, that player is sent an
 * OpenImagesS2CPacket for the message.
 */
package net.landano.chatreworked.common.comand;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.UUID;

import net.blay09.mods.balm.api.Balm;
import net.landano.chatreworked.common.network.ModNetworking;
import net.landano.chatreworked.common.network.packets.OpenImagesS2CPacket;
import net.landano.chatreworked.server.chat.image.ServerChatImageStore;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class ModCommands {
    private ModCommands() {
    }

    public static void register() {
        // Passes registerCommands to Balm's command registry, which calls it with the dispatcher.
        Balm.getCommands().register(ModCommands::registerCommands);
    }

    private static void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        // Brigadier's word() allows hyphens in unquoted strings, so a UUID fits in one argument.
        dispatcher.register(class_2170.method_9247("chatreworked_images")
                .then(class_2170.method_9244("message", StringArgumentType.word())
                        .executes(context -> openImages(context.getSource(), StringArgumentType.getString(context, "message")))));
    }

    private static int openImages(class_2168 source, String rawMessageId) {
        class_3222 player;
        try {
            // If method_9207 throws, the command returns 0 without any feedback.
            player = source.method_9207();
        } catch (Exception exception) {
            return 0;
        }

        UUID messageId;
        try {
            // A malformed id gets two feedback lines and a result of 0.
            messageId = UUID.fromString(rawMessageId);
        } catch (IllegalArgumentException exception) {
            source.method_9213(class_2561.method_43470("Couldn't form UUID from command argument"));
            source.method_9213(class_2561.method_43470("This command is only here for technical purposes, so it usually won't do anything."));
            return 0;
        }

        if (ServerChatImageStore.imagesForMessage(messageId).isEmpty()) {
            source.method_9213(class_2561.method_43470("Could not find images linked to the message ID."));
            return 0;
        }

        ModNetworking.sendToPlayer(player, new OpenImagesS2CPacket(messageId));
        // Result 1 marks success; each failure path above returns 0.
        return 1;
    }
}
