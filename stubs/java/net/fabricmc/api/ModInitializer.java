// Stand-in for Fabric Loader's ModInitializer: the common entry point of a mod.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
