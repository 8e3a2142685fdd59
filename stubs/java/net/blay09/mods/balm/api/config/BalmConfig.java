// Stand-in for Balm's BalmConfig: the folder config files live in; the host sets it.
package net.blay09.mods.balm.api.config;

import java.nio.file.Path;

public final class BalmConfig {
    public Path configDir = Path.of("config");

    public Path getConfigDir() {
        return configDir;
    }
}
