// Stand-in for the Raised mod's Element: the HUD parts it can move.
package dev.yurisuika.raised.util.properties;

public enum Element {
    CHAT
}
