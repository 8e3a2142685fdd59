// Stand-in for Balm's BalmEvents: handlers by event class, called in registration order when the host fires an event.
package net.blay09.mods.balm.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class BalmEvents {
    private final List<Handler<?>> handlers = new ArrayList<>();

    public <T> void onEvent(Class<T> eventClass, Consumer<T> handler) {
        handlers.add(new Handler<>(eventClass, handler));
    }

    public void fireEvent(Object event) {
        for (Handler<?> handler : handlers) {
            handler.call(event);
        }
    }

    private record Handler<T>(Class<T> eventClass, Consumer<T> handler) {
        void call(Object event) {
            if (eventClass.isInstance(event)) {
                handler.accept(eventClass.cast(event));
            }
        }
    }
}
