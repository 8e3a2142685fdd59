// Stand-in for Balm's EmptyLoadContext: the context of loaders that pass nothing (Fabric).
package net.blay09.mods.balm.api;

public final class EmptyLoadContext implements LoadContext {
    public static final EmptyLoadContext INSTANCE = new EmptyLoadContext();

    private EmptyLoadContext() {
    }
}
