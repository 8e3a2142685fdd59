// Stand-in for Balm's BalmCommands: registrations are applied to a server's dispatcher when it starts.
package net.blay09.mods.balm.api.command;

import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_2168;

public final class BalmCommands {
    private final List<Consumer<CommandDispatcher<class_2168>>> registrations = new ArrayList<>();

    public void register(Consumer<CommandDispatcher<class_2168>> registration) {
        registrations.add(registration);
    }

    public void registerAll(CommandDispatcher<class_2168> dispatcher) {
        registrations.forEach(registration -> registration.accept(dispatcher));
    }
}
