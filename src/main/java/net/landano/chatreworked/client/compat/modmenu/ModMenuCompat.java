package net.landano.chatreworked.client.compat.modmenu;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.blay09.mods.balm.api.Balm;
import net.landano.chatreworked.client.screen.MissingClothConfigScreen;
import net.landano.chatreworked.client.screen.ModClothConfigScreen;

/**
 * Mod Menu entrypoint: the config screen needs Cloth Config, and without it a notice is shown.
 */
public final class ModMenuCompat implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> Balm.isModLoaded("cloth-config")
                ? ModClothConfigScreen.create(parent)
                : new MissingClothConfigScreen(parent);
    }
}
