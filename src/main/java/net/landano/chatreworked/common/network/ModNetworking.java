/*
 * Keeps a static registry of packet kinds and routes packets through Balm by them. defineC2S and
 * defineS2C build a PacketType whose codec wraps the given encoder and decoder, then record it by
 * class and by id, rejecting repeats. registerC2S and registerS2C hand a type to Balm, while the
 * send methods find the type from the packet's runtime class and check its direction first. Client
 * dispatch is split: registerS2C installs a callback that looks up the handler stored by
 * setS2CHandler only when a packet arrives. The handler can therefore be set after registration
 * but must exist before the first packet of that class. The maps are plain HashMaps with no
 * locking.
 */
package net.landano.chatreworked.common.network;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.blay09.mods.balm.api.Balm;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class ModNetworking {
    /**
     * Used by getType when sending; lookups match the exact runtime class, so a subclass of a
     * defined packet class is not found.
     */
    private static final Map<Class<?>, PacketType<?>> packetsByClass = new HashMap<>();
    /**
     * Keyed by id.toString() and read only to reject a second definition with the same id.
     */
    private static final Map<String, PacketType<?>> packetsById = new HashMap<>();
    /**
     * Filled by setS2CHandler and read on receipt of each S2C packet.
     */
    private static final Map<Class<?>, S2CPacketHandler<?>> s2cHandlers = new HashMap<>();

    private ModNetworking() {
    }

    public static <T extends class_8710> PacketType<T> defineC2S(
            class_2960 id,
            Class<T> packetClass,
            BiConsumer<T, class_2540> encoder,
            Function<class_2540, T> decoder
    ) {
        return define(id, packetClass, PacketDirection.C2S, encoder, decoder);
    }

    public static <T extends class_8710> PacketType<T> defineS2C(
            class_2960 id,
            Class<T> packetClass,
            BiConsumer<T, class_2540> encoder,
            Function<class_2540, T> decoder
    ) {
        return define(id, packetClass, PacketDirection.S2C, encoder, decoder);
    }

    /**
     * A null argument throws NullPointerException naming it, before anything is recorded.
     */
    private static <T extends class_8710> PacketType<T> define(
            class_2960 id,
            Class<T> packetClass,
            PacketDirection direction,
            BiConsumer<T, class_2540> encoder,
            Function<class_2540, T> decoder
    ) {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(packetClass, "packetClass");
        Objects.requireNonNull(direction, "direction");
        Objects.requireNonNull(encoder, "encoder");
        Objects.requireNonNull(decoder, "decoder");

        var payloadType = new class_8710.class_9154<T>(id);
        class_9139<class_9129, T> codec = class_9139.method_56438(
                (packet, buffer) -> encoder.accept(packet, buffer),
                buffer -> decoder.apply(buffer)
        );

        var type = new PacketType<>(id, payloadType, packetClass, direction, codec);
        // put returns the earlier entry, so a second definition of the same class or id throws
        // IllegalStateException.
        var previousClass = packetsByClass.put(packetClass, type);
        if (previousClass != null) {
            throw new IllegalStateException("Duplicate packet class registered: " + packetClass.getName());
        }

        var previousId = packetsById.put(id.toString(), type);
        if (previousId != null) {
            throw new IllegalStateException("Duplicate packet id registered: " + id);
        }

        return type;
    }

    /**
     * Balm's callback supplies (player, packet), and the lambda swaps them into the (packet,
     * player) order that C2SPacketHandler takes.
     */
    public static <T extends class_8710> void registerC2S(PacketType<T> type, C2SPacketHandler<T> handler) {
        requireDirection(type, PacketDirection.C2S);
        Objects.requireNonNull(handler, "handler");

        Balm.getNetworking().registerServerboundPacket(
                type.payloadType(),
                type.packetClass(),
                type.codec(),
                (player, packet) -> handler.handle(packet, player)
        );
    }

    /**
     * The callback ignores its player argument and resolves the handler per packet by runtime
     * class. A packet arriving before setS2CHandler has run for its class throws
     * IllegalStateException.
     */
    public static <T extends class_8710> void registerS2C(PacketType<T> type) {
        requireDirection(type, PacketDirection.S2C);

        Balm.getNetworking().registerClientboundPacket(
                type.payloadType(),
                type.packetClass(),
                type.codec(),
                (player, packet) -> {
                    var handler = getS2CHandler(packet);
                    if (handler == null) {
                        throw new IllegalStateException("No client handler registered for S2C packet " + packet.getClass().getName());
                    }

                    handler.handle(packet);
                }
        );
    }

    /**
     * One handler per packet class; a second call for the same type throws.
     */
    public static <T extends class_8710> void setS2CHandler(PacketType<T> type, S2CPacketHandler<T> handler) {
        requireDirection(type, PacketDirection.S2C);
        Objects.requireNonNull(handler, "handler");

        var previous = s2cHandlers.put(type.packetClass(), handler);
        if (previous != null) {
            throw new IllegalStateException("Duplicate S2C handler for " + type.packetClass().getName());
        }
    }

    /**
     * The cast holds because setS2CHandler stores each handler under the packetClass of a type
     * with the same T.
     */
    @SuppressWarnings("unchecked")
    private static <T extends class_8710> S2CPacketHandler<T> getS2CHandler(T packet) {
        return (S2CPacketHandler<T>) s2cHandlers.get(packet.getClass());
    }

    /**
     * Throws if the packet's class was never defined, or was defined as S2C.
     */
    public static <T extends class_8710> void sendToServer(T packet) {
        var type = getType(packet);
        requireDirection(type, PacketDirection.C2S);
        Balm.getNetworking().sendToServer(packet);
    }

    public static <T extends class_8710> void sendToPlayer(class_3222 player, T packet) {
        var type = getType(packet);
        requireDirection(type, PacketDirection.S2C);
        Balm.getNetworking().sendTo(player, packet);
    }

    /**
     * Sends the same packet object to each player in turn; an exception for one player stops the
     * loop for the rest.
     */
    public static <T extends class_8710> void sendToPlayers(Iterable<class_3222> players, T packet) {
        for (var player : players) {
            sendToPlayer(player, packet);
        }
    }

    /**
     * The cast is valid because define stored each type under its own packetClass.
     */
    @SuppressWarnings("unchecked")
    private static <T extends class_8710> PacketType<T> getType(T packet) {
        Objects.requireNonNull(packet, "packet");

        var type = packetsByClass.get(packet.getClass());
        if (type == null) {
            throw new IllegalStateException("Unregistered packet class: " + packet.getClass().getName());
        }

        return (PacketType<T>) type;
    }

    /**
     * Stops an S2C type from being sent to the server or given a serverbound handler, and the
     * reverse.
     */
    private static void requireDirection(PacketType<?> type, PacketDirection expected) {
        if (type.direction() != expected) {
            throw new IllegalStateException(
                    "Packet " + type.id() + " has direction " + type.direction() + ", expected " + expected
            );
        }
    }

    @FunctionalInterface
    public interface C2SPacketHandler<T extends class_8710> {
        void handle(T packet, class_3222 player);
    }

    @FunctionalInterface
    public interface S2CPacketHandler<T extends class_8710> {
        void handle(T packet);
    }
}
