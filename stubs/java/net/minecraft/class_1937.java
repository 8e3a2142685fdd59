// Stand-in for Minecraft 1.21.1 World (intermediary class_1937): only its scoreboard.
package net.minecraft;

public abstract class class_1937 {
    private final class_269 scoreboard = new class_269();

    public class_269 method_8428() {
        return scoreboard;
    }
}
