// Stand-in for Minecraft 1.21.1 CustomPayload (intermediary class_8710): a packet payload that names its type.
package net.minecraft;

public interface class_8710 {
    class_9154<? extends class_8710> method_56479();

    record class_9154<T extends class_8710>(class_2960 comp_2242) {
    }
}
