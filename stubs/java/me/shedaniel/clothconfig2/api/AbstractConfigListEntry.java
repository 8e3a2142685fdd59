// Stand-in for Cloth Config's AbstractConfigListEntry: one row of a config screen, with its value, how a click or typing
// changes it, and the consumer that saves it.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_2561;

public class AbstractConfigListEntry<T> {
    public enum Kind { TOGGLE, ENUM, TEXT, INT, DESCRIPTION, SUB }

    public final class_2561 label;
    public final Kind kind;
    public T value;
    public String text;
    public Object[] choices;
    public int min = Integer.MIN_VALUE;
    public int max = Integer.MAX_VALUE;
    public Consumer<T> saveConsumer = value -> {};
    public final List<AbstractConfigListEntry<?>> children = new ArrayList<>();

    public AbstractConfigListEntry(class_2561 label, Kind kind, T value) {
        this.label = label;
        this.kind = kind;
        this.value = value;
        this.text = String.valueOf(value);
    }

    // A toggle flips, an enum moves to its next constant; text and number rows are edited by typing.
    @SuppressWarnings("unchecked")
    public void click() {
        if (kind == Kind.TOGGLE) {
            value = (T) (Boolean) !(Boolean) value;
        } else if (kind == Kind.ENUM) {
            value = (T) choices[(((Enum<?>) value).ordinal() + 1) % choices.length];
        }
    }

    public String display() {
        return switch (kind) {
            case TOGGLE -> (Boolean) value ? "Yes" : "No";
            case ENUM -> String.valueOf(value);
            case TEXT, INT -> text;
            default -> "";
        };
    }

    // Saves the shown value; a number out of range is clamped, one that does not parse is not saved.
    @SuppressWarnings("unchecked")
    public void save() {
        children.forEach(AbstractConfigListEntry::save);
        if (kind == Kind.TEXT) {
            value = (T) text;
        } else if (kind == Kind.INT) {
            try {
                value = (T) (Integer) Math.max(min, Math.min(max, Integer.parseInt(text.trim())));
            } catch (NumberFormatException exception) {
                return;
            }
        }
        if (kind != Kind.DESCRIPTION && kind != Kind.SUB) {
            saveConsumer.accept(value);
        }
    }
}
