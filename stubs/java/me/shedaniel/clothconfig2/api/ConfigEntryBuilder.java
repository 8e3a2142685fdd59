// Stand-in for Cloth Config's ConfigEntryBuilder: starts the builder of each kind of entry.
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry.Kind;
import me.shedaniel.clothconfig2.impl.builders.FieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.SubCategoryBuilder;
import me.shedaniel.clothconfig2.impl.builders.TextDescriptionBuilder;

import net.minecraft.class_2561;

/**
 * The start methods each return a builder for one kind of entry; an enum selector's choices are
 * every constant of the given class.
 */
public class ConfigEntryBuilder {
    public FieldBuilder.Simple<Boolean> startBooleanToggle(class_2561 label, boolean value) {
        return new FieldBuilder.Simple<>(new AbstractConfigListEntry<>(label, Kind.TOGGLE, value));
    }

    public <E extends Enum<?>> FieldBuilder.Simple<E> startEnumSelector(class_2561 label, Class<E> type, E value) {
        AbstractConfigListEntry<E> entry = new AbstractConfigListEntry<>(label, Kind.ENUM, value);
        entry.choices = type.getEnumConstants();
        return new FieldBuilder.Simple<>(entry);
    }

    public FieldBuilder.Simple<String> startStrField(class_2561 label, String value) {
        return new FieldBuilder.Simple<>(new AbstractConfigListEntry<>(label, Kind.TEXT, value));
    }

    public IntFieldBuilder startIntField(class_2561 label, int value) {
        return new IntFieldBuilder(new AbstractConfigListEntry<>(label, Kind.INT, value));
    }

    public TextDescriptionBuilder startTextDescription(class_2561 text) {
        return new TextDescriptionBuilder(text);
    }

    public SubCategoryBuilder startSubCategory(class_2561 label) {
        return new SubCategoryBuilder(label);
    }
}
