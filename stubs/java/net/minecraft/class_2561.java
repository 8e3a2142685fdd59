// Stand-in for Minecraft 1.21.1 Text (intermediary class_2561): a chat component; class_5250 is its only implementation.
package net.minecraft;

import com.mojang.brigadier.Message;

import java.util.List;

public interface class_2561 extends Message, class_5348 {
    static class_5250 method_43470(String text) {
        return new class_5250(text, null);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(key, new Object[0]);
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(key, args);
    }

    static class_5250 method_43473() {
        return method_43470("");
    }

    class_5250 method_27661();

    class_5250 method_27662();

    class_2583 method_10866();

    List<class_2561> method_10855();

    // The styled characters, each sibling's style merged onto its parent's and § codes applied, not emitted.
    class_5481 method_30937();
}
