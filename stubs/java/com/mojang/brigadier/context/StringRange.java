// Stand-in for Brigadier's StringRange (com.mojang.brigadier.context): a start/end span of the input.
package com.mojang.brigadier.context;

public class StringRange {
    private final int start, end;

    private StringRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public static StringRange between(int start, int end) {
        return new StringRange(start, end);
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
