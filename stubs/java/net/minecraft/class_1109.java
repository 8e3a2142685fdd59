// Stand-in for Minecraft 1.21.1 PositionedSoundInstance (intermediary class_1109): a sound with its pitch and volume.
package net.minecraft;

public class class_1109 implements class_1113 {
    private final class_3414 sound;
    private final float pitch;
    private final float volume;

    private class_1109(class_3414 sound, float pitch, float volume) {
        this.sound = sound;
        this.pitch = pitch;
        this.volume = volume;
    }

    // master: a non-positional UI sound; note pitch comes before volume.
    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) {
        return new class_1109(sound, pitch, volume);
    }

    @Override
    public String toString() {
        return sound.id() + " pitch " + pitch + " volume " + volume;
    }
}
