// Stand-in for Minecraft 1.21.1 ClientPlayNetworkHandler (intermediary class_634): the tab list, and the host-wired way to the server.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

public class class_634 {
    private final List<class_640> players = new ArrayList<>();
    // To the server: custom payloads, chat messages and commands.
    public Consumer<class_8710> packets = packet -> {};
    public Consumer<String> chat = message -> {};
    public Consumer<String> commands = command -> {};

    public Collection<class_640> method_2880() {
        return players;
    }

    public void method_45729(String message) {
        chat.accept(message);
    }

    // sendChatCommand, without its '/'.
    public void method_45730(String command) {
        commands.accept(command);
    }
}
