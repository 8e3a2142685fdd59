// Stand-in for Minecraft 1.21.1 MutableText (intermediary class_5250): literal or translatable content, a style and siblings.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public final class class_5250 implements class_2561 {
    private final String text; // the literal, or the translation key when args is set
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    private String content() {
        return args == null ? text : class_2477.translate(text, args);
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_5250 method_27693(String sibling) {
        return method_10852(class_2561.method_43470(sibling));
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styler) {
        return method_10862(styler.apply(style));
    }

    public class_5250 method_27692(class_124 formatting) {
        return method_10862(style.withFormatting(formatting));
    }

    public class_5250 method_27695(class_124... formattings) {
        for (class_124 f : formattings) method_27692(f);
        return this;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = method_27662().method_10862(style);
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public class_5250 method_27662() {
        return new class_5250(text, args);
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    @Override
    public List<class_2561> method_10855() {
        return siblings;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(content());
        for (class_2561 sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    @Override
    public class_5481 method_30937() {
        return visitor -> visit(class_2583.field_24360, visitor);
    }

    private boolean visit(class_2583 parent, class_5224 visitor) {
        class_2583 base = style.withParent(parent), current = base;
        String content = content();
        for (int i = 0; i < content.length(); ) {
            int cp = content.codePointAt(i);
            if (cp == '§') {
                if (i + 1 >= content.length()) break;
                class_124 f = class_124.method_544(content.charAt(i + 1));
                if (f != null) current = current.method_27707(f);
                i += 2;
                continue;
            }
            if (!visitor.accept(i, current, cp)) return false;
            i += Character.charCount(cp);
        }
        for (class_2561 sibling : siblings) {
            // Each sibling must be a class_5250 here, unlike Minecraft's text, which accepts any
            // Text as a sibling.
            if (!((class_5250) sibling).visit(base, visitor)) return false;
        }
        return true;
    }
}
