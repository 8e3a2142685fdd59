// Stand-in for Balm's BalmClient: the client side's initialisation entry.
package net.blay09.mods.balm.api.client;

import net.blay09.mods.balm.api.LoadContext;

public final class BalmClient {
    private BalmClient() {
    }

    public static void initialize(String modId, LoadContext context, Runnable initializer) {
        initializer.run();
    }
}
