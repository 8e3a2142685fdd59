/*
 * At the start of method_23934 on class_4717, this mixin checks whether the text from field_21599
 * is a mention being typed rather than a slash command. If it is, it cancels the original method
 * and builds its own suggestions. These are "@everyone" when
 * ClientServerChatConfigHolder.atEveryonePermission allows it, plus each name from method_2880
 * that starts with the typed query, ignoring case. All suggestions replace the span from the '@'
 * to the cursor and are stored in field_21611 as an already completed future. findMentionQuery
 * does the parsing, and MentionQuery carries its result.
 */
package net.landano.chatreworked.mixin.client;

import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.landano.chatreworked.client.chat.ClientServerChatConfigHolder;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_4717;
import net.minecraft.class_640;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4717.class)
public abstract class CommandSuggestionsMixin {
	@Shadow
	@Final
	class_310 field_21597;

	@Shadow
	@Final
	class_342 field_21599;

	@Shadow
	private CompletableFuture<Suggestions> field_21611;

	@Shadow
	@Final
	private List<?> field_21607;

	@Shadow
	public abstract void method_23920(boolean narrate);

	@Shadow
	public abstract void method_44931();

	@Inject(method = "method_23934", at = @At("HEAD"), cancellable = true)
	private void chatreworked$addPlayerMentionSuggestions(CallbackInfo ci) {
		String text = this.field_21599.method_1882();
		int cursor = this.field_21599.method_1881();
		// Text starting with '/' returns without cancelling, so the original command suggestion
		// logic still runs.
		if (text.startsWith("/")) {
			return;
		}

		MentionQuery mentionQuery = chatreworked$findMentionQuery(text, cursor);
		if (mentionQuery == null) {
			return;
		}

		// From here on the original method is skipped, so field_21607 is emptied before new
		// entries are built.
		ci.cancel();
		this.field_21607.clear();
		this.field_21599.method_1887(null);

		// Without a value from method_1562 there is no name list, so an empty Suggestions is
		// stored and method_44931 is called instead of method_23920.
		if (this.field_21597.method_1562() == null) {
			this.field_21611 = Suggestions.empty();
			this.method_44931();
			return;
		}

		// Example: for "hi @Ste" with the cursor at 7, the range is 3..7 and the query is "Ste",
		// so accepting "@Steve" replaces "@Ste".
		StringRange replacementRange = StringRange.between(mentionQuery.startIndex(), cursor);
		String lowercaseQuery = mentionQuery.query().toLowerCase(Locale.ROOT);
		List<Suggestion> suggestions = new ArrayList<>();
		class_746 player = class_310.method_1551().field_1724;
		// A null player returns after the cancel, which leaves field_21611 as it was.
		if (player == null) {
			return;
		}
		boolean canAtEveryone = switch (ClientServerChatConfigHolder.atEveryonePermission) {
			case NOBODY -> false;
			case EVERYONE -> true;
			case OPERATORS_ONLY -> player.method_5687(1);
		};

		// An empty query, such as text ending in a bare "@", matches every candidate because any
		// string starts with "".
		if (canAtEveryone && "everyone".startsWith(lowercaseQuery)) {
			suggestions.add(new Suggestion(replacementRange, "@everyone"));
		}

		for (class_640 playerInfo : this.field_21597.method_1562().method_2880()) {
			String playerName = playerInfo.method_2966().getName();
			String lowercasePlayerName = playerName.toLowerCase(Locale.ROOT);
			if (!lowercasePlayerName.startsWith(lowercaseQuery)) {
				continue;
			}

			// Matching is case-insensitive, but the suggestion keeps the name's own casing.
			suggestions.add(new Suggestion(replacementRange, "@" + playerName));
		}

		// Sorting is done on the full text, including the '@', so "@everyone" falls among the
		// names alphabetically.
		suggestions.sort(Comparator.comparing(Suggestion::getText, String.CASE_INSENSITIVE_ORDER));
		this.field_21611 = CompletableFuture.completedFuture(new Suggestions(replacementRange, suggestions));
		if (suggestions.isEmpty()) {
			this.method_44931();
			return;
		}

		this.method_23920(false);
	}

	@Unique
	private static MentionQuery chatreworked$findMentionQuery(String text, int cursor) {
		if (cursor <= 0 || cursor > text.length()) {
			return null;
		}

		int atIndex = text.lastIndexOf('@', cursor - 1);
		if (atIndex < 0) {
			return null;
		}

		if (atIndex > 0 && !Character.isWhitespace(text.charAt(atIndex - 1))) {
			return null;
		}

		for (int index = atIndex + 1; index < cursor; index++) {
			if (Character.isWhitespace(text.charAt(index))) {
				return null;
			}
		}

		String query = text.substring(atIndex + 1, cursor);
		return new MentionQuery(atIndex, query);
	}

	private record MentionQuery(int startIndex, String query) {
	}
}
