// Stand-in for Cloth Config's ConfigBuilder: collects categories and builds the config screen.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.clothconfig2.gui.ClothConfigScreen;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/**
 * Gathers parent, title, categories and a save runnable, then build passes them to a
 * ClothConfigScreen; title defaults to Config.
 */
public class ConfigBuilder {
    private class_437 parent;
    private class_2561 title = class_2561.method_43470("Config");
    private final List<ConfigCategory> categories = new ArrayList<>();
    private Runnable savingRunnable = () -> {};

    public static ConfigBuilder create() {
        return new ConfigBuilder();
    }

    public ConfigBuilder setParentScreen(class_437 parent) {
        this.parent = parent;
        return this;
    }

    public ConfigBuilder setTitle(class_2561 title) {
        this.title = title;
        return this;
    }

    public ConfigEntryBuilder entryBuilder() {
        return new ConfigEntryBuilder();
    }

    public ConfigCategory getOrCreateCategory(class_2561 name) {
        for (ConfigCategory category : categories) {
            if (category.title.getString().equals(name.getString())) {
                return category;
            }
        }
        ConfigCategory category = new ConfigCategory(name);
        categories.add(category);
        return category;
    }

    public ConfigBuilder setSavingRunnable(Runnable savingRunnable) {
        this.savingRunnable = savingRunnable;
        return this;
    }

    public class_437 build() {
        return new ClothConfigScreen(parent, title, categories, savingRunnable);
    }
}
