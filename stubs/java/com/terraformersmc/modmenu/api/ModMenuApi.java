// Stand-in for Mod Menu's ModMenuApi: the entry point through which a mod offers its config screen.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
