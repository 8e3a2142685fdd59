// Stand-in for Balm's LoadContext: what a loader hands to a mod's initialisation.
package net.blay09.mods.balm.api;

public interface LoadContext {
}
