/*
 * Bundles what ModNetworking needs for one packet kind: the id, payload type, runtime class used
 * for lookup, permitted direction, and the codec handed to Balm.
 */
package net.landano.chatreworked.common.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PacketType<T extends class_8710>(
        class_2960 id,
        class_8710.class_9154<T> payloadType,
        Class<T> packetClass,
        PacketDirection direction,
        class_9139<class_9129, T> codec
) {
}
