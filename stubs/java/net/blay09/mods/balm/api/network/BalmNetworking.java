// Stand-in for Balm's BalmNetworking: custom payloads registered with their codec; every payload is encoded into a
// buffer and decoded again on the way, then handed to the connection the host wired (server queue or client queue).
package net.blay09.mods.balm.api.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class BalmNetworking {
    private final Map<Class<?>, class_9139<class_9129, ?>> codecs = new HashMap<>();
    private final Map<Class<?>, BiConsumer<class_3222, ?>> serverHandlers = new HashMap<>();
    private final Map<Class<?>, BiConsumer<class_1657, ?>> clientHandlers = new HashMap<>();

    public <T extends class_8710> void registerServerboundPacket(class_8710.class_9154<T> type, Class<T> packetClass,
            class_9139<class_9129, T> codec, BiConsumer<class_3222, T> handler) {
        codecs.put(packetClass, codec);
        serverHandlers.put(packetClass, handler);
    }

    public <T extends class_8710> void registerClientboundPacket(class_8710.class_9154<T> type, Class<T> packetClass,
            class_9139<class_9129, T> codec, BiConsumer<class_1657, T> handler) {
        codecs.put(packetClass, codec);
        clientHandlers.put(packetClass, handler);
    }

    public void sendToServer(class_8710 packet) {
        class_310.method_1551().method_1562().packets.accept(wire(packet));
    }

    public void sendTo(class_3222 player, class_8710 packet) {
        player.packets.accept(wire(packet));
    }

    // Runs on the server thread: the handler registered for the payload, with the player who sent it.
    @SuppressWarnings("unchecked")
    public <T extends class_8710> void receiveOnServer(class_3222 sender, T packet) {
        ((BiConsumer<class_3222, T>) handler(serverHandlers, packet)).accept(sender, packet);
    }

    // Runs on the client thread, with the local player.
    @SuppressWarnings("unchecked")
    public <T extends class_8710> void receiveOnClient(T packet) {
        ((BiConsumer<class_1657, T>) handler(clientHandlers, packet)).accept(class_310.method_1551().field_1724, packet);
    }

    // Encodes the payload and decodes it again; the decoder must read exactly what the encoder wrote.
    @SuppressWarnings("unchecked")
    public <T extends class_8710> T wire(T packet) {
        class_9139<class_9129, T> codec = (class_9139<class_9129, T>) codecs.get(packet.getClass());
        if (codec == null) {
            throw new IllegalStateException("Unregistered payload " + packet.getClass().getName());
        }
        class_9129 buffer = new class_9129();
        codec.encode(buffer, packet);
        T decoded = codec.decode(buffer);
        if (buffer.readableBytes() != 0) {
            throw new IllegalStateException(buffer.readableBytes() + " bytes left unread in " + packet.getClass().getName());
        }
        return decoded;
    }

    private static Object handler(Map<Class<?>, ?> handlers, class_8710 packet) {
        Object handler = handlers.get(packet.getClass());
        if (handler == null) {
            throw new IllegalStateException("No handler for payload " + packet.getClass().getName());
        }
        return handler;
    }
}
