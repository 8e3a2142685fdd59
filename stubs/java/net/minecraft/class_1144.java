// Stand-in for Minecraft 1.21.1 SoundManager (intermediary class_1144): playing a sound prints it.
package net.minecraft;

public class class_1144 {
    public void method_4873(class_1113 sound) {
        class_310.log.accept("sound " + sound);
    }
}
