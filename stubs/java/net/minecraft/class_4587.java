// Stand-in for Minecraft 1.21.1 MatrixStack (intermediary class_4587): a stack of 2D scale-and-translate transforms; z is ignored.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {
    private final Deque<double[]> stack = new ArrayDeque<>();
    // scaleX, scaleY, translateX, translateY
    private double[] top = {1, 1, 0, 0};

    public void method_22903() {
        stack.push(top.clone());
    }

    public void method_22909() {
        top = stack.pop();
    }

    public void method_22905(float x, float y, float z) {
        top[0] *= x;
        top[1] *= y;
    }

    public void method_46416(float x, float y, float z) {
        top[2] += top[0] * x;
        top[3] += top[1] * y;
    }

    public double x(double x) {
        return top[2] + top[0] * x;
    }

    public double y(double y) {
        return top[3] + top[1] * y;
    }
}
