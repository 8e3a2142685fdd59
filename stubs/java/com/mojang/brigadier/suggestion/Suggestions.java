// Stand-in for Brigadier's Suggestions (com.mojang.brigadier.suggestion): the suggestions for one range of the input.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private final List<Suggestion> suggestions;

    /**
     * The range is dropped here, unlike Brigadier, whose Suggestions keeps it for getRange.
     */
    public Suggestions(StringRange range, List<Suggestion> suggestions) {
        this.suggestions = suggestions;
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(StringRange.between(0, 0), List.of()));
    }

    public List<Suggestion> getList() {
        return suggestions;
    }

    public boolean isEmpty() {
        return suggestions.isEmpty();
    }
}
