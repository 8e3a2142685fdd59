// Stand-in for Minecraft 1.21.1 ClickEvent (intermediary class_2558): an action and its string value.
package net.minecraft;

import java.util.Objects;

public class class_2558 {
    private final class_2559 action;
    private final String value;

    public class_2558(class_2559 action, String value) {
        this.action = action;
        this.value = value;
    }

    public class_2559 getAction() {
        return action;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2558 e && action == e.action && Objects.equals(value, e.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, value);
    }

    /**
     * Minecraft's click action enum has six constants, and this stub declares only three.
     */
    public enum class_2559 {
        field_11749, field_11750, field_11745
    }
}
