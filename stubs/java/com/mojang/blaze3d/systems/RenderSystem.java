// Stand-in for Minecraft 1.21.1 RenderSystem: there is no renderer, so there is no shader colour to set.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }
}
