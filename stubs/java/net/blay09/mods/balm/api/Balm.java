// Stand-in for Balm's Balm (net.blay09.mods.balm.api): the common entry to networking, events, commands, config and loaded mods.
package net.blay09.mods.balm.api;

import java.util.HashSet;
import java.util.Set;

import net.blay09.mods.balm.api.command.BalmCommands;
import net.blay09.mods.balm.api.config.BalmConfig;
import net.blay09.mods.balm.api.event.BalmEvents;
import net.blay09.mods.balm.api.network.BalmNetworking;

public final class Balm {
    // The ids of the mods the loader reports as loaded; the host fills it.
    public static final Set<String> loadedMods = new HashSet<>();
    private static final BalmNetworking networking = new BalmNetworking();
    private static final BalmEvents events = new BalmEvents();
    private static final BalmCommands commands = new BalmCommands();
    private static final BalmConfig config = new BalmConfig();

    private Balm() {
    }

    public static void initialize(String modId, LoadContext context, Runnable initializer) {
        initializer.run();
    }

    public static BalmNetworking getNetworking() {
        return networking;
    }

    public static BalmEvents getEvents() {
        return events;
    }

    public static BalmCommands getCommands() {
        return commands;
    }

    public static BalmConfig getConfig() {
        return config;
    }

    public static boolean isModLoaded(String modId) {
        return loadedMods.contains(modId);
    }
}
