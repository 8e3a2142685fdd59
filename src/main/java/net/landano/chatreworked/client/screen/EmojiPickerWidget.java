/*
 * Shows a scrollable, searchable grid of emoji tiles whose bottom edge stays fixed, and passes the
 * chosen emoji's value to a callback. Each edit to the search box calls rebuildResults, which
 * splits matching entries into a supported list and, when the client config allows, an unsupported
 * list, then resets scrolling to the top. Each render pass lays out the sections, records hit
 * boxes for the tiles it drew and measures contentHeight again, and the scrollbar geometry and
 * click handling read those values. Clicks are matched against the hit boxes from the latest
 * render, so no tile can be selected before the grid has been drawn.
 */
package net.landano.chatreworked.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.landano.chatreworked.client.chat.emoji.EmojiEntry;
import net.landano.chatreworked.config.ModConfigs;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_6382;

public final class EmojiPickerWidget extends class_339 {
    private static final int panelBackground = 0xF0181818;
    private static final int panelBorder = 0xFF707070;
    private static final int tileBackgroundHovered = 0xFF555555;
    private static final int sectionLine = 0xFF606060;
    private static final int titleColor = 0xFFBEBEBE;
    private static final int textColor = 0xFFFFFFFF;
    private static final int scrollbarTrack = 0x80202020;
    private static final int scrollbarThumb = 0xFF808080;
    private static final int scrollbarThumbHovered = 0xFFA0A0A0;
    private static final int padding = 5;
    private static final int searchHeight = 14;
    private static final int searchBottomMargin = 4;
    private static final int tileSize = 14;
    /**
     * Supported emojis are centred as if they were 8 pixels wide, without measuring them;
     * unsupported values are measured with the font instead.
     */
    private static final int supportedGlyphWidth = 8;
    private static final int scrollbarWidth = 4;
    private static final int scrollbarGap = 2;
    private static final int minimumThumbHeight = 12;
    /**
     * Pixels scrolled per unit of wheel input, so one unit of 1.0 moves two 14-pixel tile rows.
     */
    private static final int scrollStep = 28;
    private final class_327 font;
    private final class_342 searchBox;
    private final Consumer<String> onEmojiSelected;
    private final List<EmojiEntry> allEntries;
    /**
     * The constructor height acts only as a ceiling; the panel shrinks upward from bottomAnchorY
     * so its bottom edge stays in place.
     */
    private final int maxHeight;
    private final int bottomAnchorY;
    /**
     * Cleared and refilled on every render with the tiles that were drawn, and read by the click
     * handler; it is empty until the first render.
     */
    private final List<EmojiHitBox> visibleHitBoxes = new ArrayList<>();
    private List<EmojiEntry> supportedResults = List.of();
    private List<EmojiEntry> unsupportedResults = List.of();
    private EmojiEntry hoveredEntry;
    /**
     * How many pixels the content is shifted up, kept within 0 to getMaxScroll by setScrollOffset.
     */
    private double scrollOffset;
    /**
     * Total height of every section at zero scroll; fitHeightToResults sets it first and each
     * render measures it again.
     */
    private int contentHeight;
    private boolean draggingScrollbar;
    /**
     * Distance from the thumb's top to the point where the mouse grabbed it, so the same point
     * stays under the cursor while dragging.
     */
    private int scrollbarGrabOffset;

    public EmojiPickerWidget(
            int x,
            int y,
            int width,
            int height,
            class_327 font,
            List<EmojiEntry> allEntries,
            Consumer<String> onEmojiSelected
    ) {
        super(x, y, width, height, class_2561.method_43471("gui.chatreworked.emoji_picker"));
        this.maxHeight = height;
        this.bottomAnchorY = y + height;
        this.font = font;
        this.allEntries = allEntries;
        this.onEmojiSelected = onEmojiSelected;
        this.searchBox = new class_342(font, x + padding, y + padding, width - padding * 2, searchHeight, class_2561.method_43471(
                "gui.chatreworked.search_emojis"
        ));
        this.searchBox.method_1880(64);
        this.searchBox.method_47404(class_2561.method_43471("gui.chatreworked.search_emojis"));
        // Every text change runs the filter again, which also scrolls back to the top.
        this.searchBox.method_1863(ignored -> this.rebuildResults());
        // Results must exist before fitHeightToResults measures them; the height is fitted only
        // here, so later searches keep this height and scroll instead of resizing.
        this.rebuildResults();
        this.fitHeightToResults();
    }

    public boolean isOpen() {
        return this.field_22764;
    }

    /**
     * Opening filters again against the current text and config; closing ends any scrollbar drag
     * and removes focus from both the search box and the widget.
     */
    public void setOpen(boolean open) {
        this.field_22764 = open;
        this.field_22763 = open;

        if (open) {
            this.rebuildResults();
        } else {
            this.draggingScrollbar = false;
            this.searchBox.method_25365(false);
            super.method_25365(false);
        }
    }

    public void focusSearch() {
        super.method_25365(true);
        this.searchBox.method_25365(true);
    }

    public void blurSearch() {
        this.searchBox.method_25365(false);
        super.method_25365(false);
    }

    /**
     * True only while open and while the search box has focus, the same condition that decides
     * whether keys and characters reach it.
     */
    public boolean isSearchFocused() {
        return this.field_22764 && this.searchBox.method_25370();
    }

    public boolean isInsidePicker(double mouseX, double mouseY) {
        return isInside(mouseX, mouseY, this.method_46426(), this.method_46427(), this.field_22758, this.field_22759);
    }

    /**
     * The config flag is read on each rebuild, so a change to it applies the next time results are
     * rebuilt; each list keeps the order of allEntries.
     */
    private void rebuildResults() {
        String query = this.searchBox.method_1882();
        boolean showUnsupported = ModConfigs.CLIENT.get().emojis.showUnsupportedEmojisInPicker;

        this.supportedResults = this.allEntries.stream()
                .filter(EmojiEntry::supported)
                .filter(entry -> entry.matches(query))
                .toList();

        this.unsupportedResults = showUnsupported
                ? this.allEntries.stream()
                .filter(entry -> !entry.supported())
                .filter(entry -> entry.matches(query))
                .toList()
                : List.of();

        // Back to the top, because the old offset may be larger than the new, shorter content
        // allows.
        this.scrollOffset = 0.0D;
    }

    /**
     * Height is the fixed chrome plus the content, capped at maxHeight, and y moves so the bottom
     * stays at bottomAnchorY. Example: 5 + 14 + 4 + 5 gives 28 of chrome; with 40 pixels of
     * content and maxHeight 200, height is 68 and y is bottomAnchorY minus 68.
     */
    private void fitHeightToResults() {
        int requiredContentHeight = this.calculateContentHeight();
        int fixedHeight = padding + searchHeight + searchBottomMargin + padding;
        int desiredHeight = Math.min(this.maxHeight, fixedHeight + requiredContentHeight);
        int newY = this.bottomAnchorY - desiredHeight;

        this.field_22759 = desiredHeight;
        this.method_46419(newY);
        // The search box keeps its own position, so it has to be moved along with the panel.
        this.searchBox.method_46419(newY + padding);
        this.contentHeight = requiredContentHeight;
        this.clampScroll();
    }

    /**
     * Matches the render layout: two titled sections with a 2-pixel gap between them, or a single
     * supported section without a title.
     */
    private int calculateContentHeight() {
        boolean showUnsupported = ModConfigs.CLIENT.get().emojis.showUnsupportedEmojisInPicker;

        if (showUnsupported) {
            return this.calculateSectionHeight(this.supportedResults, true)
                    + 2
                    + this.calculateSectionHeight(this.unsupportedResults, true);
        }

        return this.calculateSectionHeight(this.supportedResults, false);
    }

    /**
     * A title adds 3 pixels for the rule and its spacing, one font line and 2 more pixels; an
     * empty list takes one text line plus 3. Otherwise rows is size divided by columns, rounded
     * up. Example: a 100-pixel grid gives 7 columns; 15 entries give (15 + 6) / 7 = 3 rows, or 42
     * pixels.
     */
    private int calculateSectionHeight(List<EmojiEntry> entries, boolean showTitle) {
        int height = 0;

        if (showTitle) {
            height += 3 + this.font.field_2000 + 2;
        }

        if (entries.isEmpty()) {
            return height + this.font.field_2000 + 3;
        }

        int availableWidth = this.getGridRight() - this.getContentLeft();
        // At least one column, so a grid narrower than one tile still lays out and the row
        // division never divides by zero.
        int columns = Math.max(1, availableWidth / tileSize);
        int rows = (entries.size() + columns - 1) / columns;

        return height + rows * tileSize;
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // The pose is pushed and shifted 200 on the z axis so the panel is drawn in front of other
        // content, and the matching call at the end restores it.
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(0.0F, 0.0F, 200.0F);

        graphics.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.field_22758, this.method_46427() + this.field_22759, panelBackground);
        graphics.method_49601(this.method_46426(), this.method_46427(), this.field_22758, this.field_22759, panelBorder);

        this.searchBox.method_25394(graphics, mouseX, mouseY, partialTick);

        int contentLeft = this.getContentLeft();
        int contentTop = this.getContentTop();
        int contentRight = this.getContentRight();
        int contentBottom = this.getContentBottom();

        // The hit boxes and the hovered entry are rebuilt from scratch on each frame, so clicks
        // only see tiles drawn in the latest frame.
        this.visibleHitBoxes.clear();
        this.hoveredEntry = null;

        // Tiles are clipped to the content rectangle, and the clip is removed before the scrollbar
        // and tooltip are drawn so that neither is cut off.
        graphics.method_44379(contentLeft, contentTop, contentRight, contentBottom);

        // Content starts above contentTop by the scroll offset; the int cast drops any fractional
        // part of the offset.
        int currentY = contentTop - (int) this.scrollOffset;

        boolean showUnsupported = ModConfigs.CLIENT.get().emojis.showUnsupportedEmojisInPicker;

        if (showUnsupported) {
            currentY = this.renderSection(
                    graphics,
                    class_2561.method_43471("gui.chatreworked.supported_emojis"),
                    this.supportedResults,
                    currentY,
                    mouseX,
                    mouseY,
                    contentTop,
                    contentBottom,
                    true
            );
            currentY += 2;
            currentY = this.renderSection(
                    graphics,
                    class_2561.method_43471("gui.chatreworked.unsupported_emojis"),
                    this.unsupportedResults,
                    currentY,
                    mouseX,
                    mouseY,
                    contentTop,
                    contentBottom,
                    true
            );
        } else {
            currentY = this.renderSection(
                    graphics,
                    class_2561.method_43473(),
                    this.supportedResults,
                    currentY,
                    mouseX,
                    mouseY,
                    contentTop,
                    contentBottom,
                    false
            );
        }

        // Adding scrollOffset back gives the height at zero scroll, which replaces the estimate
        // from fitHeightToResults; the clampScroll call below then pulls the offset back if the
        // content got shorter.
        this.contentHeight = Math.max(0, currentY + (int) this.scrollOffset - contentTop);

        graphics.method_44380();
        this.clampScroll();
        this.renderScrollbar(graphics, mouseX, mouseY);

        // The tooltip is drawn after the clip is removed, so it can extend past the panel.
        if (this.hoveredEntry != null) {
            graphics.method_51438(this.font, class_2561.method_43470(this.hoveredEntry.name()), mouseX, mouseY);
        }

        graphics.method_51448().method_22909();
    }

    /**
     * Draws one section starting at y and returns the y just below it, using the same sizes as
     * calculateSectionHeight so the measured and estimated heights agree.
     */
    private int renderSection(
            class_332 graphics,
            class_2561 title,
            List<EmojiEntry> entries,
            int y,
            int mouseX,
            int mouseY,
            int clipTop,
            int clipBottom,
            boolean showTitle
    ) {
        int contentLeft = this.getContentLeft();
        int gridRight = this.getGridRight();

        if (showTitle) {
            graphics.method_25294(contentLeft, y, gridRight, y + 1, sectionLine);
            y += 3;
            graphics.method_51439(this.font, title, contentLeft, y, titleColor, false);
            y += this.font.field_2000 + 2;
        }

        if (entries.isEmpty()) {
            graphics.method_51439(
                    this.font,
                    class_2561.method_43471("gui.chatreworked.no_emoji_results"),
                    contentLeft,
                    y,
                    titleColor,
                    false
            );
            return y + this.font.field_2000 + 3;
        }

        int availableWidth = gridRight - contentLeft;
        int columns = Math.max(1, availableWidth / tileSize);

        for (int index = 0; index < entries.size(); index++) {
            int column = index % columns;
            int row = index / columns;
            int tileX = contentLeft + column * tileSize;
            int tileY = y + row * tileSize;

            // Tiles fully above or below the clip area are skipped and get no hit box, but the
            // returned height still counts their rows.
            if (tileY + tileSize <= clipTop || tileY >= clipBottom) {
                continue;
            }

            EmojiEntry entry = entries.get(index);
            // Hovering also requires the mouse to be inside the clip rows, so the hidden part of a
            // partly scrolled tile does not highlight it.
            boolean hovered = mouseY >= clipTop
                    && mouseY < clipBottom
                    && isInside(mouseX, mouseY, tileX, tileY, tileSize, tileSize);

            if (hovered) {
                graphics.method_25294(tileX, tileY, tileX + tileSize, tileY + tileSize, tileBackgroundHovered);
                this.hoveredEntry = entry;
            }

            this.renderEmoji(graphics, entry, tileX, tileY);
            this.visibleHitBoxes.add(new EmojiHitBox(entry, tileX, tileY, tileSize));
        }

        int rows = (entries.size() + columns - 1) / columns;
        return y + rows * tileSize;
    }

    private void renderEmoji(class_332 graphics, EmojiEntry entry, int tileX, int tileY) {
        String emoji = entry.value();
        int emojiX;

        if (entry.supported()) {
            // Example: a 14-pixel tile with the 8-pixel glyph width leaves a 3-pixel inset; a
            // measured value wider than 14 gives a negative inset and hangs over the left edge.
            emojiX = tileX + (tileSize - supportedGlyphWidth) / 2;
        } else {
            int emojiWidth = this.font.method_1727(emoji);
            emojiX = tileX + (tileSize - emojiWidth) / 2;
        }

        // Centred on the font line height, then moved one pixel down.
        int emojiY = tileY + (tileSize - this.font.field_2000) / 2 + 1;

        graphics.method_51433(this.font, emoji, emojiX, emojiY, textColor, false);
    }

    /**
     * Drawn only when the content is taller than the viewport; the thumb uses the lighter colour
     * while it is hovered or being dragged.
     */
    private void renderScrollbar(class_332 graphics, int mouseX, int mouseY) {
        if (!this.hasScrollbar()) {
            return;
        }

        int trackX = this.getScrollbarX();
        int trackTop = this.getContentTop();
        int trackBottom = this.getContentBottom();
        int thumbY = this.getScrollbarThumbY();
        int thumbHeight = this.getScrollbarThumbHeight();

        graphics.method_25294(trackX, trackTop, trackX + scrollbarWidth, trackBottom, scrollbarTrack);

        boolean hovered = isInside(mouseX, mouseY, trackX, thumbY, scrollbarWidth, thumbHeight);

        graphics.method_25294(
                trackX,
                thumbY,
                trackX + scrollbarWidth,
                thumbY + thumbHeight,
                hovered || this.draggingScrollbar ? scrollbarThumbHovered : scrollbarThumb
        );
    }

    /**
     * Only left clicks inside an open panel are handled, checked in order: search box, scrollbar,
     * then tiles. Any left click inside the panel returns true even when it hits nothing, so it
     * does not reach widgets underneath.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!this.field_22764 || button != 0 || !this.isInsidePicker(mouseX, mouseY)) {
            return false;
        }

        if (this.searchBox.method_25402(mouseX, mouseY, button)) {
            this.focusSearch();
            return true;
        }

        // The scrollbar strip lies in the content area's right edge, but tiles end before it at
        // getGridRight, so checking it first hides no tile.
        if (this.isInsideScrollbar(mouseX, mouseY) && this.hasScrollbar()) {
            this.beginScrollbarDrag(mouseY);
            return true;
        }

        for (EmojiHitBox hitBox : this.visibleHitBoxes) {
            // The row check rejects the hidden part of a tile that is partly scrolled out of view.
            if (hitBox.contains(mouseX, mouseY) && mouseY >= this.getContentTop() && mouseY < this.getContentBottom()) {
                this.onEmojiSelected.accept(hitBox.entry().value());
                return true;
            }
        }

        return true;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (!this.field_22764 || !this.isInsidePicker(mouseX, mouseY)) {
            return false;
        }

        // A positive vertical amount lowers the offset and moves toward the top, 28 pixels per
        // unit.
        this.setScrollOffset(this.scrollOffset - verticalAmount * scrollStep);
        return true;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!this.field_22764 || button != 0 || !this.draggingScrollbar) {
            return false;
        }

        this.updateScrollbarDrag(mouseY);
        return true;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // The open state is not checked, so any left release ends a drag that is in progress.
        if (button != 0 || !this.draggingScrollbar) {
            return false;
        }

        this.draggingScrollbar = false;
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Keys reach the search box only while it is open and focused; otherwise false lets the
        // caller handle them.
        return this.field_22764 && this.searchBox.method_25370() && this.searchBox.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char character, int modifiers) {
        return this.field_22764 && this.searchBox.method_25370() && this.searchBox.method_25400(character, modifiers);
    }

    /**
     * Losing focus also unfocuses the search box, but gaining focus leaves it as it was, which is
     * why focusSearch sets both.
     */
    @Override
    public void method_25365(boolean focused) {
        super.method_25365(focused);

        if (!focused) {
            this.searchBox.method_25365(false);
        }
    }

    /**
     * A click on the thumb keeps the grab point; a click elsewhere on the track centres the thumb
     * under the mouse and jumps there at once.
     */
    private void beginScrollbarDrag(double mouseY) {
        int thumbY = this.getScrollbarThumbY();
        int thumbHeight = this.getScrollbarThumbHeight();

        if (mouseY >= thumbY && mouseY < thumbY + thumbHeight) {
            this.scrollbarGrabOffset = (int) mouseY - thumbY;
        } else {
            this.scrollbarGrabOffset = thumbHeight / 2;
            this.updateScrollbarDrag(mouseY);
        }

        this.draggingScrollbar = true;
    }

    /**
     * Maps the thumb's top within its movement range linearly onto the scroll range, and
     * setScrollOffset clamps drags past either end. Example: viewport 100, thumb 50 and max scroll
     * 100, with the thumb top 25 below trackTop, give 0.5 and an offset of 50.
     */
    private void updateScrollbarDrag(double mouseY) {
        int trackTop = this.getContentTop();
        int trackHeight = this.getViewportHeight();
        int thumbHeight = this.getScrollbarThumbHeight();
        int movementRange = trackHeight - thumbHeight;

        if (movementRange <= 0) {
            this.setScrollOffset(0.0D);
            return;
        }

        double thumbTop = mouseY - this.scrollbarGrabOffset;
        double normalized = (thumbTop - trackTop) / movementRange;
        this.setScrollOffset(normalized * this.getMaxScroll());
    }

    private void setScrollOffset(double value) {
        this.scrollOffset = Math.max(0.0D, Math.min(value, this.getMaxScroll()));
    }

    private void clampScroll() {
        this.setScrollOffset(this.scrollOffset);
    }

    private boolean hasScrollbar() {
        return this.getMaxScroll() > 0.0D;
    }

    private boolean isInsideScrollbar(double mouseX, double mouseY) {
        return isInside(mouseX, mouseY, this.getScrollbarX(), this.getContentTop(), scrollbarWidth, this.getViewportHeight());
    }

    private int getScrollbarX() {
        return this.getContentRight() - scrollbarWidth;
    }

    /**
     * Thumb height is viewport squared divided by contentHeight, at least 12 pixels, and fills the
     * whole track when there is no content. Example: viewport 100 and content 400 give 25.
     */
    private int getScrollbarThumbHeight() {
        int viewportHeight = this.getViewportHeight();

        if (this.contentHeight <= 0) {
            return viewportHeight;
        }

        return Math.max(minimumThumbHeight, viewportHeight * viewportHeight / this.contentHeight);
    }

    /**
     * The reverse of updateScrollbarDrag: the offset's share of max scroll times the movement
     * range, rounded.
     */
    private int getScrollbarThumbY() {
        int trackTop = this.getContentTop();
        int movementRange = this.getViewportHeight() - this.getScrollbarThumbHeight();
        double maxScroll = this.getMaxScroll();

        if (maxScroll <= 0.0D || movementRange <= 0) {
            return trackTop;
        }

        return trackTop + (int) Math.round(this.scrollOffset / maxScroll * movementRange);
    }

    /**
     * Tiles stop 6 pixels before the content's right edge, leaving room for the 4-pixel scrollbar
     * and the 2-pixel gap.
     */
    private int getGridRight() {
        return this.getContentRight() - scrollbarWidth - scrollbarGap;
    }

    private int getContentLeft() {
        return this.method_46426() + padding;
    }

    private int getContentTop() {
        return this.method_46427() + padding + searchHeight + searchBottomMargin;
    }

    private int getContentRight() {
        return this.method_46426() + this.field_22758 - padding;
    }

    private int getContentBottom() {
        return this.method_46427() + this.field_22759 - padding;
    }

    private int getViewportHeight() {
        return this.getContentBottom() - this.getContentTop();
    }

    /**
     * Zero when the content fits, which hides the scrollbar through hasScrollbar and turns
     * dragging into a reset to zero.
     */
    private double getMaxScroll() {
        return Math.max(0.0D, this.contentHeight - this.getViewportHeight());
    }

    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    @Override
    protected void method_47399(class_6382 narrationOutput) {
        this.method_37021(narrationOutput);
    }

    /**
     * A drawn tile's square in screen coordinates, with the same half-open bounds as isInside.
     */
    private record EmojiHitBox(EmojiEntry entry, int x, int y, int size) {
        private boolean contains(double mouseX, double mouseY) {
            return mouseX >= this.x && mouseX < this.x + this.size && mouseY >= this.y && mouseY < this.y + this.size;
        }
    }
}
