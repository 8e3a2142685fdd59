// Stand-in for Cloth Config's FieldBuilder: default value, tooltip and save consumer of one entry.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.class_2561;

public abstract class FieldBuilder<T, SELF extends FieldBuilder<T, SELF>> {
    protected final AbstractConfigListEntry<T> entry;

    protected FieldBuilder(AbstractConfigListEntry<T> entry) {
        this.entry = entry;
    }

    /**
     * The value is ignored in this stub, while Cloth Config's builders keep it as the entry's
     * default value.
     */
    public SELF setDefaultValue(T value) {
        return self();
    }

    public SELF setTooltip(class_2561... tooltip) {
        return self();
    }

    public SELF setSaveConsumer(Consumer<T> saveConsumer) {
        entry.saveConsumer = saveConsumer;
        return self();
    }

    public AbstractConfigListEntry<T> build() {
        return entry;
    }

    @SuppressWarnings("unchecked")
    private SELF self() {
        return (SELF) this;
    }

    public static final class Simple<T> extends FieldBuilder<T, Simple<T>> {
        public Simple(AbstractConfigListEntry<T> entry) {
            super(entry);
        }
    }
}
