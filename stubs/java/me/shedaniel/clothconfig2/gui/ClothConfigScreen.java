// Stand-in for Cloth Config's config screen: a tab per category, a row per entry showing its label and value; a click
// changes a toggle or enum row or starts editing a text or number row; Save & Quit saves every entry, then runs the
// saving runnable; Cancel or Escape leaves without saving.
package me.shedaniel.clothconfig2.gui;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.jetbrains.annotations.Nullable;

public class ClothConfigScreen extends class_437 {
    private static final int ROWS_TOP = 44;
    private static final int ROW_HEIGHT = 11;
    private final class_437 parent;
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;
    private int selectedCategory;
    @Nullable
    private AbstractConfigListEntry<?> editing;

    public ClothConfigScreen(class_437 parent, class_2561 title, List<ConfigCategory> categories, Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categories = categories;
        this.savingRunnable = savingRunnable;
    }

    @Override
    protected void method_25426() {
        for (int i = 0; i < categories.size(); i++) {
            int index = i;
            method_37063(class_4185.method_46430(categories.get(i).title, button -> {
                selectedCategory = index;
                editing = null;
            }).method_46434(10 + i * 85, 20, 80, 18).method_46431());
        }
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"), button -> method_25419())
                .method_46434(field_22789 / 2 - 154, field_22790 - 26, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Save & Quit"), button -> saveAndQuit())
                .method_46434(field_22789 / 2 + 4, field_22790 - 26, 150, 20).method_46431());
    }

    private void saveAndQuit() {
        categories.forEach(category -> category.entries.forEach(AbstractConfigListEntry::save));
        savingRunnable.run();
        field_22787.method_1507(parent);
    }

    @Override
    public void method_25419() {
        // This leaves at once even when rows were changed, unlike Cloth Config, which first asks
        // whether to quit without saving.
        field_22787.method_1507(parent);
    }

    // The rows of the shown category, sub-category entries after their heading.
    private List<AbstractConfigListEntry<?>> rows() {
        List<AbstractConfigListEntry<?>> rows = new ArrayList<>();
        for (AbstractConfigListEntry<?> entry : categories.get(selectedCategory).entries) {
            rows.add(entry);
            rows.addAll(entry.children);
        }
        return rows;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, field_22785, field_22789 / 2, 6, 0xFFFFFF);
        List<AbstractConfigListEntry<?>> rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            AbstractConfigListEntry<?> row = rows.get(i);
            class_2561 line = row.label.method_27661();
            if (row.kind != AbstractConfigListEntry.Kind.DESCRIPTION && row.kind != AbstractConfigListEntry.Kind.SUB) {
                line = line.method_27661().method_27693(": " + row.display() + (row == editing ? "_" : ""));
            }
            context.method_27535(field_22793, line, 20, ROWS_TOP + i * ROW_HEIGHT, 0xFFFFFF);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (super.method_25402(mouseX, mouseY, button)) {
            return true;
        }
        List<AbstractConfigListEntry<?>> rows = rows();
        // Rows do not scroll here, unlike Cloth Config's list, so a row drawn below the screen's
        // bottom cannot be reached; for example, mouseY 60 gives floor(16 / 11), which is row 1.
        int index = (int) Math.floor((mouseY - ROWS_TOP) / ROW_HEIGHT);
        if (button != 0 || index < 0 || index >= rows.size()) {
            return false;
        }
        AbstractConfigListEntry<?> row = rows.get(index);
        row.click();
        editing = row.kind == AbstractConfigListEntry.Kind.TEXT || row.kind == AbstractConfigListEntry.Kind.INT ? row : null;
        return true;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (editing == null) {
            return false;
        }
        // Each typed character is appended at the end, even a non-digit in a number row, because
        // this stub has no cursor or input filter, unlike Cloth Config's text fields.
        editing.text += chr;
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 259 && editing != null && !editing.text.isEmpty()) {
            editing.text = editing.text.substring(0, editing.text.offsetByCodePoints(editing.text.length(), -1));
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
