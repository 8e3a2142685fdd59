// Stand-in for Cloth Config's TextDescriptionBuilder: a row of text only.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.class_2561;

public final class TextDescriptionBuilder {
    private final class_2561 text;

    public TextDescriptionBuilder(class_2561 text) {
        this.text = text;
    }

    public AbstractConfigListEntry<Object> build() {
        return new AbstractConfigListEntry<>(text, AbstractConfigListEntry.Kind.DESCRIPTION, null);
    }
}
