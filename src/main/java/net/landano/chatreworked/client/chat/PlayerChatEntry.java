/*
 * Holds one player chat message in the custom chat list: it turns the message into styled text,
 * wraps that text to the current width and draws it, with an optional scaled reply preview strip
 * above it. The text is built in layers: the server format string with § codes and
 * {name}/{message} placeholders, then markdown pairs, then URLs, then @mentions, then emoji hover
 * labels. measure, render and styleAt each call updateCache first, so the wrapped lines are
 * rebuilt only when the width or head width changes, or after setMessage or invalidateCache. The
 * sender's team decoration comes only from receive, which takes a snapshot of the scoreboard team
 * and also pings and scrolls when the local player is mentioned.
 */
package net.landano.chatreworked.client.chat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.landano.chatreworked.client.chat.emoji.EmojiCatalog;
import net.landano.chatreworked.client.chat.emoji.EmojiEntry;
import net.landano.chatreworked.client.compat.chatheads.ChatHeadsCompat;
import net.landano.chatreworked.client.render.PixelChatRenderer;
import net.landano.chatreworked.common.chat.CustomPlayerChatMessage;
import net.landano.chatreworked.config.ModConfigs;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_5250;
import net.minecraft.class_5481;
import net.minecraft.class_746;

import org.jetbrains.annotations.Nullable;

public final class PlayerChatEntry implements ChatEntry {
    /**
     * Tick passed in at construction and returned unchanged by tick(); it never changes after
     * construction.
     */
    private final int tick;
    /**
     * Not final: setMessage swaps it, for example after an edit, and clears the wrap cache so the
     * next measure or render rebuilds the lines.
     */
    private CustomPlayerChatMessage message;
    /**
     * -1 means nothing is cached yet, so the first updateCache call always wraps, because real
     * widths are never -1. It is paired with cachedHeadWidth as the cache key.
     */
    private int cachedWidth = -1;
    private int cachedHeadWidth = -1;
    /**
     * Wrapped lines of the full message component. When the cache is cleared it is empty, so
     * measure only gives a height after updateCache has run.
     */
    private List<class_5481> cachedLines = List.of();
    /**
     * Snapshot of the sender's team prefix, suffix and color, taken in receive. It stays null if
     * receive never ran, if no world was loaded, or if the sender has no team; the name is then
     * drawn without team decoration.
     */
    private @Nullable CachedPlayerTeam cachedPlayerTeam = null;
    private static final int REPLY_HEIGHT = 7;
    /**
     * Horizontal inset of the reply preview from the entry's left edge, in unscaled pixels.
     */
    private static final int REPLY_LEFT_OFFSET = 6;
    private static final int REPLY_TEXT_TOP_PADDING = 1;
    /**
     * The reply preview is drawn at three quarters size by scaling the pose stack, so widths in
     * the scaled space are divided by this factor.
     */
    private static final float REPLY_SCALE = 0.75f;
    private static final Pattern MENTION_PATTERN = Pattern.compile("(?<![A-Za-z0-9_])@([A-Za-z0-9_]{3,16})(?![A-Za-z0-9_])");
    /**
     * Matches http or https in any case, up to whitespace, '<', '>' or a double quote. Trailing
     * punctuation is trimmed later by trimUrlEnd.
     */
    private static final Pattern URL_PATTERN = Pattern.compile("(?i)https?://[^\\s<>\"]+");
    /**
     * Built once when the class loads, mapping each catalog emoji with its variation selectors
     * removed to the emoji's name.
     */
    private static final Map<String, String> EMOJI_NAMES = createEmojiNames();
    private static final int PLAYER_NAME_COLOR = 0xAAAAAA;
    private static final int URL_COLOR = 0x55AAFF;
    private static final int MENTION_COLOR = 0x0055FF;
    private static final int SELF_MENTION_COLOR = 0x55FFFF;

    public PlayerChatEntry(int tick, CustomPlayerChatMessage message) {
        this.tick = tick;
        this.message = message;
    }

    /**
     * Resets the snapshot first, so a sender who has left their team shows no decoration after a
     * new receive. Null results from the world or the scoreboard lookup leave it null.
     */
    private void cacheTeamInfo() {
        class_310 mc = class_310.method_1551();
        this.cachedPlayerTeam = null;
        if (mc.field_1687 == null) return;
        class_269 scoreboard = mc.field_1687.method_8428();
        class_268 team = scoreboard.method_1164(this.message.ownerUsername());
        if (team == null) return;
        this.cachedPlayerTeam = new CachedPlayerTeam(team.method_1144().method_27661(), team.method_1136().method_27661(), team.method_1202());
    }

    public CustomPlayerChatMessage message() {
        return this.message;
    }

    public void setMessage(CustomPlayerChatMessage message) {
        this.message = message;
        this.invalidateCache();
    }

    public void invalidateCache() {
        this.cachedWidth = -1;
        this.cachedHeadWidth = -1;
        this.cachedLines = List.of();
    }

    /**
     * Scans the raw content for mentions and pings at most once. It returns at the first
     * qualifying mention, or as soon as the local player is null.
     */
    public void receive() {
        this.cacheTeamInfo();
        String content = this.message.content();
        Matcher matcher = MENTION_PATTERN.matcher(content);
        while (matcher.find()) {
            String mentionedName = matcher.group(1);
            class_746 player = class_310.method_1551().field_1724;
            if (player == null) return;
            // Skips the match unless it is the local player's name and that name is in the online
            // player list, or it is "everyone" (any case) and the message is allowed to use
            // @everyone.
            if ((!isValidOnlinePlayerName(mentionedName) || !isCurrentPlayerName(mentionedName)) && (!mentionedName.equalsIgnoreCase("everyone") || !this.message.canAtEveryone())) continue;
            // A sender's own mention of themselves never pings.
            if (this.message.owner().equals(player.method_5667())) continue;
            this.ping();
            return;
        }
    }

    /**
     * The sound is optional, but the scroll to this message always happens on a ping.
     */
    private void ping() {
        if (ModConfigs.CLIENT.get().playMentionedPingSound) {
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(class_3417.field_14627, 0.8f, 0.3f));
        }
        PixelChatRenderer.scrollToMessage(this.message.id());
    }

    @Override
    public int tick() {
        return this.tick;
    }

    @Override
    public int measure(class_327 font, int width) {
        this.updateCache(font, width);
        class_310 minecraft = class_310.method_1551();
        VanillaChatMetrics metrics = new VanillaChatMetrics(minecraft);
        int height = this.cachedLines.size() * metrics.lineHeight;
        if (this.message.replyingTo().isPresent()) {
            // The reply strip is REPLY_HEIGHT (7) pixels tall, in render, styleAt and clickTargetAt
            // too.
            height += REPLY_HEIGHT;
        }
        return height;
    }

    public String copyText() {
        return this.message.content();
    }

    public boolean isOwnMessage() {
        class_310 minecraft = class_310.method_1551();
        return minecraft.field_1724 != null && minecraft.field_1724.method_5667().equals(this.message.owner());
    }

    /**
     * Rebuilds the component tree with every node recolored and its click and hover events set to
     * null, so a preview cannot trigger the replied message's actions. The recursion follows
     * siblings at any depth.
     */
    private static class_5250 tintComponentForPreview(class_2561 original, int color) {
        class_5250 copy = original.method_27662();
        class_2583 style = original.method_10866().method_36139(color).method_10958(null).method_10949(null);
        copy.method_10862(style);
        for (class_2561 sibling : original.method_10855()) {
            copy.method_10852(PlayerChatEntry.tintComponentForPreview(sibling, color));
        }
        return copy;
    }

    /**
     * Builds the reply preview from the replied message found in the client store. It renders that
     * message without click events and with no team, flattens it to a string, shortens it to 60
     * characters and tints it, so its own styling is lost.
     */
    private class_2561 replyPreviewComponent(boolean hovered) {
        if (this.message.replyingTo().isEmpty()) {
            return class_2561.method_43473();
        }
        // A brighter gray while the reply strip is hovered, to show it can be clicked.
        int color = hovered ? 0xD0D0D0 : 0x777777;
        return ClientUnifiedChatStore.findPlayerMessage(this.message.replyingTo().get()).map(repliedTo -> {
            class_5250 component = class_2561.method_43473();
            component.method_10852(class_2561.method_43470("\u25b6 ").method_27694(style -> style.method_36139(color)));
            class_2561 repliedMessageComponent = PlayerChatEntry.asPlayerMessageComponent(repliedTo, false);
            component.method_10852(PlayerChatEntry.tintComponentForPreview(class_2561.method_43470(PlayerChatEntry.shorten(repliedMessageComponent.getString())), color));
            return component;
        }).orElseGet(() -> class_2561.method_43471("gui.chatreworked.unknown").method_27694(style -> style.method_36139(color)));
    }

    /**
     * Fades the highlight with both its strength and the entry's alpha. For example, alpha 255 and
     * strength 1 give 90 (0x5A), so the color is 0x5A5555FF; alpha 128 and strength 0.5 give
     * (int)(90 × 0.5 × 0.502) = 22.
     */
    private static int highlightColor(int messageAlpha, float strength) {
        if (strength <= 0.0f) {
            return 0;
        }
        int highlightAlpha = (int)(90.0f * strength * ((float)messageAlpha / 255.0f));
        return highlightAlpha << 24 | 0x5555FF;
    }

    @Override
    public void render(ChatRenderContext context, class_332 graphics, int x, int y, int width, int alpha, @Nullable ChatEntryHover hover, float highlightStrength) {
        this.updateCache(context.font(), width);
        VanillaChatMetrics metrics = context.metrics();
        boolean hasReply = this.message.replyingTo().isPresent();
        boolean entryHovered = hover != null;
        // hover.localY is measured from the entry's top, so the top 7 pixels are the reply strip,
        // the same band used by styleAt and clickTargetAt.
        boolean replyHovered = entryHovered && hasReply && hover.localY() >= 0.0 && hover.localY() < REPLY_HEIGHT;
        int textColor = 0xFFFFFF | alpha << 24;
        double backgroundOpacity = context.minecraft().field_1690.method_42550().method_41753();
        // The background follows the chat opacity option, and hovering adds 60 to its alpha,
        // capped at 255.
        int backgroundAlpha = (int)((float)alpha * backgroundOpacity);
        if (entryHovered) {
            backgroundAlpha = Math.min(255, backgroundAlpha + 60);
        }
        int backgroundColor = backgroundAlpha << 24;
        int highlightColor = PlayerChatEntry.highlightColor(alpha, highlightStrength);
        int cursorY = y;
        // With a reply, one rectangle covers the whole measured entry, including the strip.
        // Without a reply, each row draws its own rectangle in the loop below.
        if (hasReply) {
            int entryHeight = this.measure(context.font(), width);
            graphics.method_25294(x + metrics.backgroundLeft, y, x + width + metrics.backgroundRightExtra, y + entryHeight, backgroundColor);
            if (highlightColor != 0) {
                graphics.method_25294(x + metrics.backgroundLeft, y, x + width + metrics.backgroundRightExtra, y + entryHeight, highlightColor);
            }
            int replyTop = cursorY;
            class_2561 preview = this.replyPreviewComponent(replyHovered);
            // The width is converted into scaled space. For example, a width of 320 gives
            // floor(314 / 0.75) = 418 scaled pixels, and only the first wrapped line of the
            // preview is drawn.
            int availableScaledWidth = class_3532.method_15375((float)(width - REPLY_LEFT_OFFSET) / REPLY_SCALE);
            class_5481 previewLine = context.font().method_1728(preview, availableScaledWidth).stream().findFirst().orElse(class_5481.field_26385);
            // With a font height of 9 this is ceil(6.75) = 7, so (6 - 7) / 2 truncates to 0 and
            // the preview sits 1 pixel below the strip's top.
            int scaledTextHeight = class_3532.method_15386(context.font().field_2000 * REPLY_SCALE);
            int previewY = replyTop + REPLY_TEXT_TOP_PADDING + Math.max(0, (6 - scaledTextHeight) / 2);
            // Push and pop keep the translate and scale local to the preview, so the message lines
            // below are drawn at normal size.
            graphics.method_51448().method_22903();
            graphics.method_51448().method_46416((float)(x + REPLY_LEFT_OFFSET), (float)previewY, 0.0f);
            graphics.method_51448().method_22905(REPLY_SCALE, REPLY_SCALE, 1.0f);
            graphics.method_35720(context.font(), previewLine, 0, 0, 0xFFFFFF | alpha << 24);
            graphics.method_51448().method_22909();
            cursorY += REPLY_HEIGHT;
        }
        // The head width is read again at draw time. If it differs from cachedHeadWidth,
        // updateCache above has already rewrapped with it.
        int headWidth = ChatHeadsCompat.headWidth(this.message.owner());
        for (int i = 0; i < this.cachedLines.size(); ++i) {
            int rowTop = cursorY + i * metrics.lineHeight;
            int rowBottom = rowTop + metrics.lineHeight;
            // Text is placed from the row's bottom plus the metrics offset, not from its top.
            int textY = rowBottom + metrics.textYOffset;
            if (!hasReply) {
                graphics.method_25294(x + metrics.backgroundLeft, rowTop, x + width + metrics.backgroundRightExtra, rowBottom, backgroundColor);
                if (highlightColor != 0) {
                    graphics.method_25294(x + metrics.backgroundLeft, rowTop, x + width + metrics.backgroundRightExtra, rowBottom, highlightColor);
                }
            }
            if (i == 0 && headWidth > 0) {
                ChatHeadsCompat.renderHead(graphics, this.message.owner(), x, textY, (float)alpha / 255.0f);
            }
            graphics.method_35720(context.font(), this.cachedLines.get(i), x + headWidth, textY, textColor);
        }
    }

    @Override
    public @Nullable class_2583 styleAt(ChatRenderContext context, double localX, double localY, int width) {
        this.updateCache(context.font(), width);
        int textStartY = 0;
        if (this.message.replyingTo().isPresent()) {
            if (localY >= 0.0 && localY < REPLY_HEIGHT) {
                return null;
            }
            textStartY += REPLY_HEIGHT;
        }
        double yInText = localY - (double)textStartY;
        if (yInText < 0.0) {
            return null;
        }
        int line = class_3532.method_15357(yInText / context.metrics().lineHeight);
        if (line < 0 || line >= this.cachedLines.size()) {
            return null;
        }
        int headWidth = ChatHeadsCompat.headWidth(this.message.owner());
        double textX = localX - (double)headWidth;
        if (textX < 0.0) {
            return null;
        }
        return context.font().method_27527().method_30876(this.cachedLines.get(line), class_3532.method_15357(textX));
    }

    @Override
    public @Nullable ChatClickTarget clickTargetAt(ChatRenderContext context, double localX, double localY, int width) {
        if (this.message.replyingTo().isPresent() && localY >= 0.0 && localY < REPLY_HEIGHT) {
            UUID target = this.message.replyingTo().get();
            return renderer -> {
                renderer.scrollToMessageHere(target);
                return true;
            };
        }
        return null;
    }

    /**
     * The cache is keyed on width and head width only. Team changes do not rewrap; setMessage or
     * invalidateCache is needed for that.
     */
    private void updateCache(class_327 font, int width) {
        int headWidth = ChatHeadsCompat.headWidth(this.message.owner());
        if (this.cachedWidth == width && this.cachedHeadWidth == headWidth) {
            return;
        }
        this.cachedWidth = width;
        this.cachedHeadWidth = headWidth;
        // At least 1, so a head wider than the entry still gives a positive wrap width.
        int textWidth = Math.max(1, width - headWidth);
        this.cachedLines = font.method_1728(this.asComponent(), textWidth);
    }

    private class_2561 asComponent() {
        return PlayerChatEntry.asPlayerMessageComponent(this.message, true, this.cachedPlayerTeam);
    }

    /**
     * Starts from the style the format string has reached at {name}. The team color overrides its
     * color unless the color is class_124.field_1070. A click event carrying "/tell <name> " is
     * always added.
     */
    private static class_2583 playerNameStyle(class_2583 formatStyle, String playerName, @Nullable CachedPlayerTeam team) {
        class_2583 style = formatStyle;
        if (team != null && team.color() != class_124.field_1070) {
            style = style.method_10977(team.color());
        }
        return style.method_10958(new class_2558(class_2558.class_2559.field_11745, "/tell " + playerName + " "));
    }

    /**
     * A case-insensitive match against the profile names in the online player list. It is false
     * when the client has no network handler, for example outside a server.
     */
    private static boolean isValidOnlinePlayerName(String name) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.method_1562() == null) {
            return false;
        }
        return minecraft.method_1562().method_2880().stream().anyMatch(playerInfo -> playerInfo.method_2966().getName().equalsIgnoreCase(name));
    }

    private static boolean isCurrentPlayerName(String name) {
        class_310 minecraft = class_310.method_1551();
        return minecraft.method_1548().method_1676().equalsIgnoreCase(name);
    }

    /**
     * Parses the whole content as markdown, starting from the empty style.
     */
    private static class_2561 messageContentComponent(String content, boolean canAtEveryone) {
        class_5250 component = class_2561.method_43473();
        PlayerChatEntry.appendMarkdown(component, content, 0, content.length(), class_2583.field_24360, canAtEveryone);
        return component;
    }

    /**
     * Walks [start, end) looking for markdown openers. For each opener that has a non-empty
     * closing partner, it flushes the plain text before it, recurses into the inner range with the
     * added style, and continues after the closer. Unclosed or empty pairs such as "****" are
     * skipped and stay in the plain text.
     */
    private static void appendMarkdown(class_5250 component, String content, int start, int end, class_2583 style, boolean canAtEveryone) {
        int plainTextStart = start;
        int index = start;
        while (index < end) {
            int closingIndex;
            MarkdownDelimiter delimiter = PlayerChatEntry.markdownDelimiterAt(content, index, start, end);
            if (delimiter == null) {
                ++index;
                continue;
            }
            int markerLength = delimiter.marker().length();
            // Searches only inside the current range, so a closer outside an enclosing pair cannot
            // be matched. For "***a***", bold covers "*a*", and the recursion on that range then
            // finds the italic pair.
            if ((closingIndex = PlayerChatEntry.findClosingDelimiter(content, delimiter, index + markerLength, start, end)) < 0 || closingIndex == index + markerLength) {
                index += markerLength;
                continue;
            }
            if (index > plainTextStart) {
                PlayerChatEntry.appendTextWithMentions(component, content.substring(plainTextStart, index), style, canAtEveryone);
            }
            PlayerChatEntry.appendMarkdown(component, content, index + markerLength, closingIndex, delimiter.apply(style), canAtEveryone);
            // Both cursors jump past the closer, so the markers themselves never appear in the
            // output.
            plainTextStart = index = closingIndex + markerLength;
        }
        if (plainTextStart < end) {
            PlayerChatEntry.appendTextWithMentions(component, content.substring(plainTextStart, end), style, canAtEveryone);
        }
    }

    /**
     * URLs are split out first, so a mention inside a URL is not highlighted. Only the text
     * between and after URLs, and the trimmed-off punctuation, goes through mention handling.
     */
    private static void appendTextWithMentions(class_5250 component, String text, class_2583 baseStyle, boolean canAtEveryone) {
        Matcher urlMatcher = URL_PATTERN.matcher(text);
        int lastEnd = 0;
        while (urlMatcher.find()) {
            if (urlMatcher.start() > lastEnd) {
                PlayerChatEntry.appendTextWithMentionsOnly(component, text.substring(lastEnd, urlMatcher.start()), baseStyle, canAtEveryone);
            }
            int urlEnd = PlayerChatEntry.trimUrlEnd(text, urlMatcher.start(), urlMatcher.end());
            String url = text.substring(urlMatcher.start(), urlEnd);
            // URLs get the URL color, an underline and a click event carrying the trimmed URL, on
            // top of any markdown style already present.
            class_2583 urlStyle = baseStyle.method_36139(URL_COLOR).method_30938(true).method_10958(new class_2558(class_2558.class_2559.field_11749, url));
            PlayerChatEntry.appendStyledLiteral(component, url, urlStyle);
            // Punctuation trimmed from the URL's end is kept as ordinary text, so nothing is lost
            // from the message.
            if (urlEnd < urlMatcher.end()) {
                PlayerChatEntry.appendTextWithMentionsOnly(component, text.substring(urlEnd, urlMatcher.end()), baseStyle, canAtEveryone);
            }
            lastEnd = urlMatcher.end();
        }
        if (lastEnd < text.length()) {
            PlayerChatEntry.appendTextWithMentionsOnly(component, text.substring(lastEnd), baseStyle, canAtEveryone);
        }
    }

    private static void appendTextWithMentionsOnly(class_5250 component, String text, class_2583 baseStyle, boolean canAtEveryone) {
        Matcher matcher = MENTION_PATTERN.matcher(text);
        int lastEnd = 0;
        while (matcher.find()) {
            if (matcher.start() > lastEnd) {
                PlayerChatEntry.appendStyledLiteral(component, text.substring(lastEnd, matcher.start()), baseStyle);
            }
            String mentionedName = matcher.group(1);
            String mentionText = matcher.group();
            // Unlike receive, this check is case-sensitive, so only lowercase "everyone" is styled
            // as @everyone.
            boolean atEveryone = mentionedName.equals("everyone") && canAtEveryone;
            if (!PlayerChatEntry.isValidOnlinePlayerName(mentionedName) && !atEveryone) {
                PlayerChatEntry.appendStyledLiteral(component, mentionText, baseStyle);
            } else {
                class_2583 mentionStyle;
                // Your own name and @everyone share the brighter self-mention color; other
                // players' names use MENTION_COLOR.
                int color = PlayerChatEntry.isCurrentPlayerName(mentionedName) || atEveryone ? SELF_MENTION_COLOR : MENTION_COLOR;
                mentionStyle = baseStyle.method_36139(color).method_10958(new class_2558(class_2558.class_2559.field_11745, "/tell " + (atEveryone ? "@a" : mentionedName) + " "));
                PlayerChatEntry.appendStyledLiteral(component, mentionText, mentionStyle);
            }
            lastEnd = matcher.end();
        }
        if (lastEnd < text.length()) {
            PlayerChatEntry.appendStyledLiteral(component, text.substring(lastEnd), baseStyle);
        }
    }

    private static int trimUrlEnd(String text, int start, int end) {
        int trimmedEnd = end;
        while (trimmedEnd > start) {
            char lastCharacter = text.charAt(trimmedEnd - 1);
            if (".,!?;:".indexOf(lastCharacter) >= 0) {
                --trimmedEnd;
                continue;
            }
            if (lastCharacter == ')' && PlayerChatEntry.hasUnmatchedClosingCharacter(text, start, trimmedEnd, '(', ')')) {
                --trimmedEnd;
                continue;
            }
            if (lastCharacter == ']' && PlayerChatEntry.hasUnmatchedClosingCharacter(text, start, trimmedEnd, '[', ']')) {
                --trimmedEnd;
                continue;
            }
            if (lastCharacter != '}' || !PlayerChatEntry.hasUnmatchedClosingCharacter(text, start, trimmedEnd, '{', '}')) break;
            --trimmedEnd;
        }
        return trimmedEnd;
    }

    /**
     * Counts opening minus closing characters in [start, end). It is true only if closers
     * outnumber openers overall; their order is not checked.
     */
    private static boolean hasUnmatchedClosingCharacter(String text, int start, int end, char openingCharacter, char closingCharacter) {
        int balance = 0;
        for (int index = start; index < end; ++index) {
            char character = text.charAt(index);
            if (character == openingCharacter) {
                ++balance;
                continue;
            }
            if (character != closingCharacter) continue;
            --balance;
        }
        return balance < 0;
    }

    /**
     * Splits the text into plain runs and emoji runs, each appended as its own literal with the
     * given style. Emojis also get a hover event showing their catalog name.
     */
    private static void appendStyledLiteral(class_5250 component, String text, class_2583 style) {
        if (text.isEmpty()) {
            return;
        }
        int plainTextStart = 0;
        int index = 0;
        while (index < text.length()) {
            EmojiMatch emojiMatch = PlayerChatEntry.emojiMatchAt(text, index);
            if (emojiMatch == null) {
                // Stepping by code point keeps surrogate pairs together, so an emoji outside the
                // Basic Multilingual Plane is never split.
                int codePoint = text.codePointAt(index);
                index += Character.charCount(codePoint);
                continue;
            }
            if (index > plainTextStart) {
                component.method_10852(class_2561.method_43470(text.substring(plainTextStart, index)).method_10862(style));
            }
            class_2583 emojiStyle = style.method_10949(new class_2568(class_2568.class_5247.field_24342, class_2561.method_43470(emojiMatch.name())));
            component.method_10852(class_2561.method_43470(text.substring(index, emojiMatch.endIndex())).method_10862(emojiStyle));
            plainTextStart = index = emojiMatch.endIndex();
        }
        if (plainTextStart < text.length()) {
            component.method_10852(class_2561.method_43470(text.substring(plainTextStart)).method_10862(style));
        }
    }

    /**
     * putIfAbsent keeps the first catalog name when two entries normalize to the same value.
     * Entries that are empty after normalizing are dropped.
     */
    private static Map<String, String> createEmojiNames() {
        HashMap<String, String> emojiNames = new HashMap<String, String>();
        for (EmojiEntry entry : EmojiCatalog.getEntries()) {
            String normalizedValue = PlayerChatEntry.normalizeEmojiValue(entry.value());
            if (normalizedValue.isEmpty()) continue;
            emojiNames.putIfAbsent(normalizedValue, entry.name());
        }
        return Map.copyOf(emojiNames);
    }

    /**
     * Looks up a single code point, then extends the match over any variation selectors that
     * follow it, so "❤️" and "❤" both resolve to the same name and keep their selector in the
     * output text.
     */
    private static @Nullable EmojiMatch emojiMatchAt(String text, int startIndex) {
        int codePoint = text.codePointAt(startIndex);
        int endIndex = startIndex + Character.charCount(codePoint);
        String emojiValue = new String(Character.toChars(codePoint));
        String emojiName = EMOJI_NAMES.get(emojiValue);
        if (emojiName == null) {
            return null;
        }
        // Swallow trailing variation selectors (U+FE0E / U+FE0F) into the match
        while (endIndex < text.length()) {
            int nextCodePoint = text.codePointAt(endIndex);
            if (nextCodePoint != 0xFE0E && nextCodePoint != 0xFE0F) break;
            endIndex += Character.charCount(nextCodePoint);
        }
        return new EmojiMatch(endIndex, emojiName);
    }

    /**
     * Removes U+FE0E and U+FE0F so catalog keys match the bare code point that emojiMatchAt looks
     * up.
     */
    private static String normalizeEmojiValue(String emojiValue) {
        StringBuilder normalized = new StringBuilder();
        emojiValue.codePoints().filter(codePoint -> codePoint != 0xFE0E && codePoint != 0xFE0F).forEach(normalized::appendCodePoint);
        return normalized.toString();
    }

    /**
     * The two-character markers are tested before the single asterisk, so "**" is read as bold and
     * never as two italics.
     */
    private static @Nullable MarkdownDelimiter markdownDelimiterAt(String content, int index, int rangeStart, int rangeEnd) {
        if (PlayerChatEntry.matchesMarker(content, index, rangeEnd, "**")) {
            return MarkdownDelimiter.BOLD;
        }
        if (PlayerChatEntry.matchesMarker(content, index, rangeEnd, "__")) {
            return MarkdownDelimiter.UNDERLINE;
        }
        if (PlayerChatEntry.matchesMarker(content, index, rangeEnd, "~~")) {
            return MarkdownDelimiter.STRIKETHROUGH;
        }
        if (PlayerChatEntry.isSingleAsterisk(content, index, rangeStart, rangeEnd)) {
            return MarkdownDelimiter.ITALIC;
        }
        return null;
    }

    /**
     * Returns the index of the first closer for the delimiter in [fromIndex, rangeEnd), or -1 when
     * none is found.
     */
    private static int findClosingDelimiter(String content, MarkdownDelimiter delimiter, int fromIndex, int rangeStart, int rangeEnd) {
        for (int index = fromIndex; index < rangeEnd; ++index) {
            // For "***", the bold closer is the last two asterisks so the inner one stays for italic
            if (delimiter == MarkdownDelimiter.BOLD && PlayerChatEntry.matchesMarker(content, index, rangeEnd, "***")) {
                return index + 1;
            }
            if (delimiter.matches(content, index, rangeStart, rangeEnd)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * The bounds check keeps startsWith from matching across rangeEnd into text that belongs to an
     * enclosing range.
     */
    private static boolean matchesMarker(String content, int index, int rangeEnd, String marker) {
        return index >= 0 && index + marker.length() <= rangeEnd && content.startsWith(marker, index);
    }

    /**
     * A lone asterisk counts only when neither neighbour inside the range is also an asterisk, so
     * asterisks that are part of "**" are never taken as italic.
     */
    private static boolean isSingleAsterisk(String content, int index, int rangeStart, int rangeEnd) {
        if (index < rangeStart || index >= rangeEnd || content.charAt(index) != '*') {
            return false;
        }
        boolean hasAsteriskBefore = index > rangeStart && content.charAt(index - 1) == '*';
        boolean hasAsteriskAfter = index + 1 < rangeEnd && content.charAt(index + 1) == '*';
        return !hasAsteriskBefore && !hasAsteriskAfter;
    }

    /**
     * endIndex is exclusive and includes any variation selectors that were swallowed.
     */
    private record EmojiMatch(int endIndex, String name) {
    }

    /**
     * Each constant pairs its marker with the style flag it turns on. apply returns a new style
     * and leaves the one passed in unchanged.
     */
    private static enum MarkdownDelimiter {
        BOLD("**"){

            @Override
            class_2583 apply(class_2583 style) {
                return style.method_10982(true);
            }
        }
        ,
        ITALIC("*"){

            @Override
            class_2583 apply(class_2583 style) {
                return style.method_10978(true);
            }
        }
        ,
        UNDERLINE("__"){

            @Override
            class_2583 apply(class_2583 style) {
                return style.method_30938(true);
            }
        }
        ,
        STRIKETHROUGH("~~"){

            @Override
            class_2583 apply(class_2583 style) {
                return style.method_36140(true);
            }
        };

        private final String marker;

        private MarkdownDelimiter(String marker) {
            this.marker = marker;
        }

        String marker() {
            return this.marker;
        }

        /**
         * Italic uses the lone-asterisk rule, so a "**" inside an italic span cannot close it.
         */
        boolean matches(String content, int index, int rangeStart, int rangeEnd) {
            if (this == ITALIC) {
                return PlayerChatEntry.isSingleAsterisk(content, index, rangeStart, rangeEnd);
            }
            return PlayerChatEntry.matchesMarker(content, index, rangeEnd, this.marker);
        }

        abstract class_2583 apply(class_2583 style);
    }

    private record CachedPlayerTeam(class_2561 prefix, class_2561 suffix, class_124 color) {
    }

    private static class_2561 asPlayerMessageComponent(CustomPlayerChatMessage message, boolean includeClickEvents) {
        return PlayerChatEntry.asPlayerMessageComponent(message, includeClickEvents, null);
    }

    /**
     * The message body is built first and then placed wherever {message} appears in the format.
     */
    private static class_2561 asPlayerMessageComponent(CustomPlayerChatMessage message, boolean includeClickEvents, @Nullable CachedPlayerTeam team) {
        String playerName = message.ownerUsername();
        class_2561 messageComponent = PlayerChatEntry.messageBodyComponent(message, includeClickEvents);
        // A missing server format is replaced by a default (gray § code, name, colon, message),
        // and that default is written back into the shared holder.
        if (ClientServerChatConfigHolder.playerMessageFormat == null) {
            ClientServerChatConfigHolder.playerMessageFormat = "\u00a77{name}: {message}";
        }
        return PlayerChatEntry.applyMessageFormat(ClientServerChatConfigHolder.playerMessageFormat, playerName, messageComponent, team);
    }

    private static class_2561 messageBodyComponent(CustomPlayerChatMessage message, boolean includeClickEvents) {
        class_5250 component = class_2561.method_43473();
        component.method_10852(PlayerChatEntry.messageContentComponent(message.content(), message.canAtEveryone()));
        // A space separator is added only when text or a label comes before it. The count picks
        // the singular or plural key, and the click is added only when includeClickEvents is set.
        if (message.images() > 0) {
            if (!message.content().isEmpty()) {
                component.method_27693(" ");
            }
            class_5250 imageComponent = class_2561.method_43469((message.images() == 1 ? "gui.chatreworked.message_image" : "gui.chatreworked.message_images"), message.images());
            component.method_10852(imageComponent.method_27694(style -> {
                style = style.method_30938(true).method_36139(0xAAAAFF);
                if (includeClickEvents) {
                    style = style.method_10958(new class_2558(class_2558.class_2559.field_11750, "/chatreworked_images " + message.id()));
                }
                return style;
            }));
        }
        if (message.edited()) {
            if (!message.content().isEmpty() || message.images() > 0) {
                component.method_27693(" ");
            }
            component.method_10852(class_2561.method_43471("gui.chatreworked.edited").method_27695(class_124.field_1063, class_124.field_1056));
        }
        if (ClientUnifiedChatStore.quittingDeletedImages.contains(message.id())) {
            if (!message.content().isEmpty() || message.images() > 0 || message.edited()) {
                component.method_27693(" ");
            }
            component.method_10852(class_2561.method_43471("gui.chatreworked.images_deleted_after_quit").method_27695(class_124.field_1063, class_124.field_1056));
        }
        return component;
    }

    /**
     * Copies format text around {name} and {message} placeholders, applying § codes as it goes.
     * The style reached before a placeholder carries into it and past it; for example, in
     * "§7{name}: {message}" the name starts gray. Each placeholder may appear any number of times.
     */
    private static class_2561 applyMessageFormat(String format, String playerName, class_2561 messageComponent, @Nullable CachedPlayerTeam team) {
        class_5250 result = class_2561.method_43473();
        class_2583 formatStyle = class_2583.field_24360;
        int index = 0;
        while (index < format.length()) {
            int nextIndex;
            String variable;
            int nameIndex = format.indexOf("{name}", index);
            int messageIndex = format.indexOf("{message}", index);
            if (nameIndex < 0 && messageIndex < 0) {
                formatStyle = PlayerChatEntry.appendLegacyFormattedText(result, format.substring(index), formatStyle);
                break;
            }
            // When both placeholders remain, the one that comes first in the format is taken.
            if (nameIndex >= 0 && (messageIndex < 0 || nameIndex < messageIndex)) {
                variable = "{name}";
                nextIndex = nameIndex;
            } else {
                variable = "{message}";
                nextIndex = messageIndex;
            }
            if (nextIndex > index) {
                formatStyle = PlayerChatEntry.appendLegacyFormattedText(result, format.substring(index, nextIndex), formatStyle);
            }
            if (variable.equals("{name}")) {
                result.method_10852(PlayerChatEntry.createPlayerNameComponent(playerName, formatStyle, team));
            } else {
                result.method_10852(messageComponent.method_27661());
            }
            index = nextIndex + variable.length();
        }
        return result;
    }

    /**
     * With a team, the name is wrapped in a parent carrying the team color, between the prefix and
     * suffix, so the prefix and suffix can take that color too.
     */
    private static class_2561 createPlayerNameComponent(String playerName, class_2583 formatStyle, @Nullable CachedPlayerTeam team) {
        class_2583 nameStyle = PlayerChatEntry.playerNameStyle(formatStyle, playerName, team);
        class_5250 nameComponent = class_2561.method_43470(playerName).method_10862(nameStyle);
        if (team == null) {
            return nameComponent;
        }
        class_5250 decoratedName = class_2561.method_43473();
        if (team.color() != class_124.field_1070) {
            decoratedName.method_10862(class_2583.field_24360.method_10977(team.color()));
        }
        decoratedName.method_10852(team.prefix().method_27661());
        decoratedName.method_10852(nameComponent);
        decoratedName.method_10852(team.suffix().method_27661());
        return decoratedName;
    }

    /**
     * Reads '§' plus a valid code character as a style change and consumes both characters. A '§'
     * that is last or has an unknown code stays literal. The final style is returned so the next
     * format segment continues from it.
     */
    private static class_2583 appendLegacyFormattedText(class_5250 target, String text, class_2583 initialStyle) {
        class_2583 style = initialStyle;
        StringBuilder literal = new StringBuilder();
        int index = 0;
        while (index < text.length()) {
            class_124 formatting;
            char character = text.charAt(index);
            if (character == '\u00a7' && index + 1 < text.length() && (formatting = class_124.method_544(text.charAt(index + 1))) != null) {
                if (!literal.isEmpty()) {
                    target.method_10852(class_2561.method_43470(literal.toString()).method_10862(style));
                    literal.setLength(0);
                }
                style = style.method_27707(formatting);
                ++index;
            } else {
                literal.append(character);
            }
            ++index;
        }
        if (!literal.isEmpty()) {
            target.method_10852(class_2561.method_43470(literal.toString()).method_10862(style));
        }
        return style;
    }

    /**
     * Keeps text of up to 60 characters as is. For example, 61 characters become the first 57 plus
     * "...", which is 60 in total.
     */
    public static String shorten(String text) {
        int maxLength = 60;
        return text.length() <= maxLength ? text : text.substring(0, maxLength - 3) + "...";
    }
}
