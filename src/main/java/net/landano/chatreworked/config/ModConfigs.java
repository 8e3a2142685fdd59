package net.landano.chatreworked.config;

/**
 * The mod's two config files. Each must be loaded from the config folder before get is used.
 */
public final class ModConfigs {
	public static final Json5Config<ClientConfig> CLIENT = new Json5Config<>(
			"chatreworked-client.json5", ClientConfig.class, ClientConfig::new, ClientConfig::validate
	);
	public static final Json5Config<CommonConfig> COMMON = new Json5Config<>(
			"chatreworked-common.json5", CommonConfig.class, CommonConfig::new, CommonConfig::validate
	);

	private ModConfigs() {
	}
}
