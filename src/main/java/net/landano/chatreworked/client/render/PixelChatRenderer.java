/*
 * Draws ClientUnifiedChatStore's entries bottom-up in a scaled, scissored region, offset by a
 * pixel scroll amount rather than whole lines, and answers hit tests against the same layout.
 * render, entryAt and scrollToMessageInternal each recompute scale, width, top and bottom. Each
 * clamps scrollPixels to the current content height before walking entries from newest to oldest.
 * A static activeRenderer lets static callers such as scrollToMessage and highlightMessage reach
 * an instance. highlightedMessages stores a start tick per message, and render reads it for a
 * timed highlight.
 */
package net.landano.chatreworked.client.render;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.landano.chatreworked.client.access.ChatComponentRendererAccess;
import net.landano.chatreworked.client.chat.ChatClickTarget;
import net.landano.chatreworked.client.chat.ChatEntry;
import net.landano.chatreworked.client.chat.ChatEntryHover;
import net.landano.chatreworked.client.chat.ChatRenderContext;
import net.landano.chatreworked.client.chat.ClientUnifiedChatStore;
import net.landano.chatreworked.client.chat.PlayerChatEntry;
import net.landano.chatreworked.client.chat.VanillaChatMetrics;
import net.landano.chatreworked.client.compat.raised.RaisedCompat;
import net.landano.chatreworked.mixin.client.ChatComponentInvoker;
import net.minecraft.class_1659;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_338;
import net.minecraft.class_3532;
import net.minecraft.class_408;

import org.jetbrains.annotations.Nullable;

/**
 * Custom chat renderer that draws the unified chat store with pixel-based scrolling.
 *
 * @see ClientUnifiedChatStore
 */
public final class PixelChatRenderer {

	/**
	 * Supplies the scale (method_1814), width (method_1811) and height (method_1810) for every
	 * layout pass.
	 */
	private final class_338 chat;
	/**
	 * Pixels scrolled up from the newest entry, where 0 shows the bottom; it is clamped to [0,
	 * maxScroll] before each use rather than on write.
	 */
	private int scrollPixels;
	private static final int HIGHLIGHT_FADE_IN_TICKS = 5;
	private static final int HIGHLIGHT_HOLD_TICKS = 10;
	private static final int HIGHLIGHT_FADE_OUT_TICKS = 5;
	/**
	 * A highlight lasts 20 ticks in total: 5 rising, 10 at full strength and 5 falling.
	 */
	private static final int HIGHLIGHT_TOTAL_TICKS =
			HIGHLIGHT_FADE_IN_TICKS + HIGHLIGHT_HOLD_TICKS + HIGHLIGHT_FADE_OUT_TICKS;

	@Nullable
	private static PixelChatRenderer activeRenderer;

	/**
	 * Maps message id to the tick its highlight started; an entry is removed only when
	 * highlightStrength sees it expire.
	 */
	private final Map<UUID, Integer> highlightedMessages = new HashMap<>();

	/**
	 * Immutable hit-test result for a rendered chat entry.
	 *
	 * @param entry       resolved chat entry under the pointer.
	 * @param entryIndex  index of the entry in the ordered entry list.
	 * @param localX      horizontal coordinate of the pointer in chat space.
	 * @param localY      vertical coordinate of the pointer relative to the entry top.
	 * @param entryTop    top of the entry that produced the hit.
	 * @param entryBottom bottom of the entry that produced the hit.
	 * @param style       text style under the pointer.
	 * @param target      click target under the pointer.
	 */
	public record ChatEntryHit(
			ChatEntry entry,
			int entryIndex,
			double localX,
			double localY,
			int entryTop,
			int entryBottom,
			@Nullable class_2583 style,
			@Nullable ChatClickTarget target
	) {
        @Override
		@Nullable
		public class_2583 style() {
			return style;
		}

        @Override
		@Nullable
		public ChatClickTarget target() {
			return target;
		}
    }

	public PixelChatRenderer(class_338 chat) {
		this.chat = chat;
	}

	public void render(class_332 graphics, int tickCount, int mouseX, int mouseY) {
		class_310 minecraft = class_310.method_1551();
		// Only the renderer for field_1705.method_1743() becomes active, so static scroll and
		// highlight calls target that chat.
		if (minecraft.field_1705.method_1743() == chat) {
			activeRenderer = this;
		}
		// Nothing is drawn for the field_7536 visibility value, and entryAt checks the same value.
		if (minecraft.field_1690.method_42539().method_41753() == class_1659.field_7536) {
			return;
		}

		List<ChatEntry> entries = ClientUnifiedChatStore.orderedEntries();
		if (entries.isEmpty()) {
			return;
		}

		boolean chatOpen = ((ChatComponentInvoker) minecraft.field_1705.method_1743()).chatreworked$getChatFocused();
		double scale = chat.method_1814();
		// Width is turned into unscaled units and rounded up, because the pose is scaled by the
		// same factor below.
		int width = class_3532.method_15386((float) chat.method_1811() / (float) scale);
		int chatHeight = chat.method_1810();
		// The bottom edge is 40 screen pixels above the method_51443 height, divided into chat
		// units; e.g. height 480 at scale 0.5 gives (480 - 40) / 0.5 = 880.
		int bottom = class_3532.method_15375((float) (graphics.method_51443() - 40) / (float) scale);
		int top = bottom - chatHeight;

		VanillaChatMetrics chatMetrics = new VanillaChatMetrics(minecraft);
		int totalHeight = totalHeight(entries, minecraft.field_1772, width);
		// Scrolling stops when chatHeight pixels of content remain, e.g. total 500 and chatHeight
		// 180 give a maximum of 320. Clamped every frame because entries can shrink or vanish.
		int maxScroll = Math.max(0, totalHeight - chatHeight);
		scrollPixels = class_3532.method_15340(scrollPixels, 0, maxScroll);

		ChatRenderContext context = new ChatRenderContext(minecraft, minecraft.field_1772, tickCount, chatOpen, chatMetrics);

		graphics.method_51448().method_22903();
		graphics.method_51448().method_22905((float) scale, (float) scale, 1.0F);
		graphics.method_51448().method_46416(chatMetrics.chatTranslateX, 0.0F, 0.0F);

		int raisedXOffset = RaisedCompat.chatX();
		int raisedYOffset = RaisedCompat.chatY();

		// The scissor uses screen coordinates, so chat units are multiplied back by scale and
		// shifted by Raised's offset. Floor on the top-left and ceiling on the bottom-right keep
		// partial pixels inside, and bottom + 2 adds two chat units below.
		int scissorLeft = class_3532.method_15357((chatMetrics.chatTranslateX + chatMetrics.visualLeft()) * scale) + raisedXOffset;
		int scissorTop = class_3532.method_15357((double) top * scale) + raisedYOffset;
		int scissorRight = class_3532.method_15384(chatMetrics.screenVisualRight(width) * scale) + raisedXOffset;
		int scissorBottom = class_3532.method_15384((double) (bottom + 2) * scale) + raisedYOffset;

		graphics.method_44379(scissorLeft, scissorTop, scissorRight, scissorBottom);

		// y starts scrollPixels below the visible bottom and moves up by each entry's height, so a
		// larger scroll brings older entries into view.
		int y = bottom + scrollPixels;
		// The hit test runs once before the loop, so only the entry under the pointer receives a
		// hover.
		ChatEntryHit rawHit = entryAt(mouseX, mouseY);
		ChatEntryHover hover = rawHit == null
				? null
				: new ChatEntryHover(rawHit.entry(), rawHit.localX(), rawHit.localY());

		for (int i = entries.size() - 1; i >= 0; i--) {
			ChatEntry entry = entries.get(i);
			int alpha = alphaFor(entry, tickCount, chatOpen, minecraft);
			// A nearly transparent entry is skipped without advancing y, so it takes no space and
			// the entries above it move down.
			if (alpha <= 3) {
				continue;
			}

			int entryHeight = entry.measure(minecraft.field_1772, width);
			int entryTop = y - entryHeight;
			// An entry is drawn if any part overlaps [top, bottom); the scissor trims the
			// overhang.
			boolean visible = entryTop < bottom && entryTop + entryHeight > top;

			if (visible) {
				float highlight = 0.0F;
				if (entry instanceof PlayerChatEntry playerEntry) {
					UUID messageId = playerEntry.message().id();
					// Only player entries can be highlighted, because highlights are keyed by
					// message id.
					highlight = highlightStrength(messageId, tickCount);
				}
				entry.render(context, graphics, 0, entryTop, width, alpha,
						hover != null && hover.is(entry) ? hover : null, highlight);
			}

			y = entryTop;
			// Once y passes above top, older entries cannot be visible, so the loop stops.
			if (y < top) {
				break;
			}
		}

		// Scissor and pose are popped in reverse order of their push.
		graphics.method_44380();
		graphics.method_51448().method_22909();
	}

	public void scrollLines(int lines) {
		// Each line is 9 pixels. The sum is clamped on the next render, hit test or scroll-to.
		scrollPixels += lines * 9;
	}

	public void resetScroll() {
		scrollPixels = 0;
	}

	@Nullable
	public class_2583 styleAt(double mouseX, double mouseY) {
		ChatEntryHit hit = entryAt(mouseX, mouseY);
		return hit == null ? null : hit.style();
	}

	public boolean click(double mouseX, double mouseY) {
		ChatEntryHit hit = entryAt(mouseX, mouseY);
		if (hit == null || hit.target() == null) {
			return false;
		}

		return hit.target().click(this);
	}

	public boolean clickCurrentMouse() {
		class_310 minecraft = class_310.method_1551();
		// Maps the raw cursor position into the same space render uses by multiplying by
		// method_4486() / method_4480(); e.g. 800 × 400 / 1600 = 200.
		double mouseX = minecraft.field_1729.method_1603() * (double) minecraft.method_22683().method_4486()
				/ (double) minecraft.method_22683().method_4480();
		double mouseY = minecraft.field_1729.method_1604() * (double) minecraft.method_22683().method_4502()
				/ (double) minecraft.method_22683().method_4507();
		return click(mouseX, mouseY);
	}

	@Nullable
	public ChatEntryHit entryAt(double mouseX, double mouseY) {
		class_310 minecraft = class_310.method_1551();
		if (minecraft.field_1690.method_42539().method_41753() == class_1659.field_7536) {
			return null;
		}

		if (!(minecraft.field_1755 instanceof class_408) || minecraft.field_1690.field_1842) {
			return null;
		}

		// Undo the chat offset applied by Raised.
		mouseX -= RaisedCompat.chatX();
		mouseY -= RaisedCompat.chatY();

		double scale = chat.method_1814();
		int width = class_3532.method_15386((float) chat.method_1811() / (float) scale);
		int chatHeight = chat.method_1810();
		int bottom = class_3532.method_15375((float) (minecraft.method_22683().method_4502() - 40) / (float) scale);
		int top = bottom - chatHeight;

		VanillaChatMetrics chatMetrics = new VanillaChatMetrics(minecraft);

		// The pointer is mapped into the unscaled, translated space that entries are drawn in,
		// where entries start at x 0.
		double localX = mouseX / scale - chatMetrics.chatTranslateX;
		double localY = mouseY / scale;

		// A point outside the visible chat rectangle misses even when an entry extends there,
		// matching the scissor.
		if (!contains(localX, localY,
				chatMetrics.visualLeft(),
				top,
				chatMetrics.visualRight(width),
				bottom)) {
			return null;
		}

		List<ChatEntry> entries = ClientUnifiedChatStore.orderedEntries();
		if (entries.isEmpty()) {
			return null;
		}

		ChatRenderContext context = new ChatRenderContext(
				minecraft, minecraft.field_1772, minecraft.field_1705.method_1738(), true, chatMetrics
		);
		int totalHeight = totalHeight(entries, minecraft.field_1772, width);
		int maxScroll = Math.max(0, totalHeight - chatHeight);
		// This clamp writes scrollPixels, so a hit test also corrects an out-of-range scroll.
		scrollPixels = class_3532.method_15340(scrollPixels, 0, maxScroll);
		int y = bottom + scrollPixels;

		for (int i = entries.size() - 1; i >= 0; i--) {
			ChatEntry entry = entries.get(i);
			int entryHeight = entry.measure(minecraft.field_1772, width);
			int entryTop = y - entryHeight;
			int entryBottom = y;

			// The bounds are half-open, so a pointer exactly on a boundary belongs to the newer,
			// lower entry.
			if (localY >= entryTop && localY < entryBottom) {
				// The entry receives coordinates relative to its top; e.g. localY 130 with
				// entryTop 120 gives 10.
				double entryLocalY = localY - entryTop;
				ChatClickTarget target = entry.clickTargetAt(context, localX, entryLocalY, width);
				class_2583 style = entry.styleAt(context, localX, entryLocalY, width);
				return new ChatEntryHit(entry, i, localX, entryLocalY, entryTop, entryBottom, style, target);
			}

			y = entryTop;
			if (y < top) {
				break;
			}
		}

		return null;
	}

	private static boolean contains(double x, double y, int left, int top, int right, int bottom) {
		return x >= left && x < right && y >= top && y < bottom;
	}

	private static int totalHeight(List<ChatEntry> entries, class_327 font, int width) {
		int total = 0;
		for (ChatEntry entry : entries) {
			total += entry.measure(font, width);
		}
		return total;
	}

	private static int alphaFor(ChatEntry entry, int tickCount, boolean chatOpen, class_310 minecraft) {
		// When the chat is open, every entry shows at full alpha; otherwise alpha depends on the
		// ticks elapsed since entry.tick().
		if (chatOpen) {
			return 255;
		}

		int age = tickCount - entry.tick();
		if (age >= 200) {
			return 0;
		}

		// fade stays 1 for the first 180 ticks, then drops linearly and is squared; e.g. age 190
		// gives 1 - 0.95 = 0.05, times 10 is 0.5, squared 0.25, so alpha 63 at an option value of
		// 1.
		double fade = 1.0 - age / 200.0;
		fade = class_3532.method_15350(fade * 10.0, 0.0, 1.0);
		fade *= fade;
		// The method_42542 option is rescaled so 0 gives 0.1 and 1 gives 1.0.
		double opacity = minecraft.field_1690.method_42542().method_41753() * 0.9 + 0.1;
		return (int) (255.0 * fade * opacity);
	}

	/**
	 * Does nothing when no renderer has been found yet.
	 */
	public static void scrollToMessage(UUID messageId) {
		PixelChatRenderer renderer = resolveActiveRenderer();
		if (renderer != null) {
			renderer.scrollToMessageInternal(messageId);
		}
	}

	public void scrollToMessageHere(UUID messageId) {
		scrollToMessageInternal(messageId);
	}

	/**
	 * Example over the 20 ticks: age 2 gives 0.4, ages 5 to 14 give 1.0, age 17 gives 1 - 2/5 =
	 * 0.6, and age 20 or more removes the entry.
	 */
	private float highlightStrength(final UUID messageId, final int tickCount) {
		Integer startTick = highlightedMessages.get(messageId);
		if (startTick == null) {
			return 0.0F;
		}

		int age = tickCount - startTick;
		// A negative age yields 0 but keeps the entry for later frames.
		if (age < 0) {
			return 0.0F;
		}

		if (age >= HIGHLIGHT_TOTAL_TICKS) {
			highlightedMessages.remove(messageId);
			return 0.0F;
		}

		if (age < HIGHLIGHT_FADE_IN_TICKS) {
			return age / (float) HIGHLIGHT_FADE_IN_TICKS;
		}

		if (age < HIGHLIGHT_FADE_IN_TICKS + HIGHLIGHT_HOLD_TICKS) {
			return 1.0F;
		}

		int fadeOutAge = age - HIGHLIGHT_FADE_IN_TICKS - HIGHLIGHT_HOLD_TICKS;
		return 1.0F - (fadeOutAge / (float) HIGHLIGHT_FADE_OUT_TICKS);
	}

	private void scrollToMessageInternal(UUID messageId) {
		class_310 minecraft = class_310.method_1551();
		List<ChatEntry> entries = ClientUnifiedChatStore.orderedEntries();
		if (entries.isEmpty()) {
			return;
		}

		double scale = chat.method_1814();
		int width = class_3532.method_15386((float) chat.method_1811() / (float) scale);
		int chatHeight = chat.method_1810();
		int bottom = class_3532.method_15375((float) (minecraft.method_22683().method_4502() - 40) / (float) scale);
		int top = bottom - chatHeight;

		int totalHeight = totalHeight(entries, minecraft.field_1772, width);
		int maxScroll = Math.max(0, totalHeight - chatHeight);
		scrollPixels = class_3532.method_15340(scrollPixels, 0, maxScroll);

		int y = bottom + scrollPixels;

		for (int i = entries.size() - 1; i >= 0; i--) {
			ChatEntry entry = entries.get(i);
			int entryHeight = entry.measure(minecraft.field_1772, width);
			int entryTop = y - entryHeight;
			int entryBottom = y;

			if (isPlayerMessage(entry, messageId)) {
				// Scrolls just far enough to bring the entry inside the view: up by the overhang
				// above top, or down by the overhang below bottom; e.g. entryTop 50 with top 80
				// adds 30.
				if (entryTop < top) {
					scrollPixels += (top - entryTop);
				} else if (entryBottom > bottom) {
					scrollPixels -= (entryBottom - bottom);
				}

				// Re-clamped because the adjustment can pass maxScroll; the highlight starts
				// whether or not the scroll moved.
				scrollPixels = class_3532.method_15340(scrollPixels, 0, maxScroll);
				highlightMessageHere(messageId);
				return;
			}

			// Unlike render, this loop has no early exit, so a message above the view is still
			// found.
			y = entryTop;
		}
	}

	private void highlightMessageHere(UUID messageId) {
		// Overwriting the start tick restarts the 20-tick cycle for a message that is already
		// highlighted.
		highlightedMessages.put(messageId, class_310.method_1551().field_1705.method_1738());
	}

	public static void highlightMessage(UUID messageId) {
		PixelChatRenderer renderer = resolveActiveRenderer();
		if (renderer != null) {
			renderer.highlightMessageHere(messageId);
		}
	}

	@Nullable
	private static PixelChatRenderer resolveActiveRenderer() {
		class_310 minecraft = class_310.method_1551();
		if (minecraft.field_1705 != null) {
			class_338 currentChat = minecraft.field_1705.method_1743();
			if (currentChat instanceof ChatComponentRendererAccess access) {
				PixelChatRenderer renderer = access.chatreworked$getRenderer();
				if (renderer != null) {
					activeRenderer = renderer;
					return renderer;
				}
			}
		}

		return activeRenderer;
	}

	private static boolean isPlayerMessage(ChatEntry entry, UUID messageId) {
		// Only player entries carry a message id, so other entries never match.
		return entry instanceof PlayerChatEntry playerEntry && playerEntry.message().id().equals(messageId);
	}
}
