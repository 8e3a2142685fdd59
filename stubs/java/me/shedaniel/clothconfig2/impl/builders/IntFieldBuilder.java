// Stand-in for Cloth Config's IntFieldBuilder: a number entry with optional bounds.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

public final class IntFieldBuilder extends FieldBuilder<Integer, IntFieldBuilder> {
    public IntFieldBuilder(AbstractConfigListEntry<Integer> entry) {
        super(entry);
    }

    public IntFieldBuilder setMin(int min) {
        entry.min = min;
        return this;
    }

    public IntFieldBuilder setMax(int max) {
        entry.max = max;
        return this;
    }
}
