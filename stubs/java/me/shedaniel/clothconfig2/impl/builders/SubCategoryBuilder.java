// Stand-in for Cloth Config's SubCategoryBuilder: a titled group of entries inside a category.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.class_2561;

public final class SubCategoryBuilder {
    private final AbstractConfigListEntry<Object> entry;

    public SubCategoryBuilder(class_2561 label) {
        this.entry = new AbstractConfigListEntry<>(label, AbstractConfigListEntry.Kind.SUB, null);
    }

    public boolean add(AbstractConfigListEntry<?> child) {
        return entry.children.add(child);
    }

    public AbstractConfigListEntry<Object> build() {
        return entry;
    }
}
