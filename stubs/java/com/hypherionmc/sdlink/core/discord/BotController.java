// Stand-in for Simple Discord Link's BotController: the bot's readiness and its spam manager.
package com.hypherionmc.sdlink.core.discord;

public class BotController {
    /**
     * Null until a host installs a controller.
     */
    public static BotController INSTANCE;

    private final boolean ready;
    private final SpamManager spamManager = new SpamManager();

    public BotController(boolean ready) {
        this.ready = ready;
    }

    public boolean isBotReady() {
        return ready;
    }

    public SpamManager getSpamManager() {
        return spamManager;
    }
}
