// Stand-in for Minecraft 1.21.1 TextureManager (intermediary class_1060): textures are registered and destroyed by id;
// nothing is drawn from them, so none are kept.
package net.minecraft;

public class class_1060 {
    public void method_4616(class_2960 id, class_1044 texture) {
    }

    public void method_4615(class_2960 id) {
    }
}
