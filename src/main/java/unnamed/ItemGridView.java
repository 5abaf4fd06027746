/*
 * Shows items as a paged grid of fixed-size cells inside a Panel, with a cursor, an optional page
 * slider and a detail box for the highlighted entry. setBounds calls layout to derive the column
 * and row counts and a centred grid origin from the panel size. setItems or updateItems then
 * compute the page count, and keyPressed moves the cursor across cells and pages. paint draws the
 * cells, icons, counts and cursor, and paintSelection turns the cursor position into
 * selectedIndex, which keyPressed and getSelected return. Cell sizes, icons, count digits and the
 * cursor animation all come from GameMap statics.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemGridView extends Panel {

    /**
     * The cell size is taken from frame 8 of GameMap.frameSprite, the same frame paintItems draws
     * for each empty cell.
     */
    private static final int cellWidth = GameMap.frameSprite.frameWidth(8, 0);
    private static final int cellHeight = GameMap.frameSprite.frameHeight(8, 0);

    private static Image countImage = GameMap.numberImages[0];
    /**
     * Static, so every grid shares one slider. It is created on first need and repositioned by
     * whichever grid draws it.
     */
    private static SliderBar pager = null;
    private MapSprite itemSprite = GameMap.iconSprite;
    /**
     * Static and shared by every grid. layout assigns it from GameMap.selectAnimation and sets its
     * frame delay.
     */
    public static AnimatedSprite cursorSprite = null;

    private static int cellPadding = 4;
    private int columns = 0;
    private int rows = 0;
    private int cursorColumn = 0;
    private int cursorRow = 0;
    private int gridX = 0;
    private int gridY = 0;
    private int gridInnerWidth = 0;
    private int gridHeight = 0;
    private int topPadding = 0;
    /**
     * Opaque state passed to and returned from GraphicsUtil.drawItemInfo. It is reset to 0
     * whenever the cursor moves or the list changes.
     */
    private int textState = 0;
    private int pageCount = 0;
    private int pageIndex = 0;
    private int selectedIndex = 0;
    /**
     * Chooses whether counts are hidden (kinds 104, 9, 11 and 7 in setItems) and which detail box
     * paintSelection draws.
     */
    private int kind;

    public Item[] items = null;
    private boolean showCounts = true;

    public Role owner;
    /**
     * The cursor's top y from the last paint, used as the vertical position of the detail box.
     */
    public int cursorY = 0;

    public ItemGridView(int kind) {
        this.kind = kind;
    }

    /**
     * With width 100, cell width 20 and padding 4, the inner width is 92, giving 92 / 24 = 3
     * columns. The 20 pixels left over are split evenly, so gridX = posX + 10 + 4. Rows and gridY
     * follow the same pattern from the height minus the top padding.
     */
    public final void layout() {
        cursorSprite = GameMap.selectAnimation;
        cursorSprite.frameDelay = 60;
        topPadding = cellPadding;
        gridHeight = height - topPadding;
        gridInnerWidth = width - cellPadding - 4;
        columns = gridInnerWidth / (cellWidth + cellPadding);
        rows = gridHeight / (cellHeight + cellPadding);
        gridY = posY + (gridHeight - rows * (cellHeight + cellPadding)) / 2 + cellPadding;
        gridX = posX + ((gridInnerWidth - columns * (cellWidth + cellPadding)) >> 1) + cellPadding;
    }

    /**
     * Returns to page 0 and the top-left cell. The pager is created and positioned only when there
     * is at least one page.
     */
    private final void resetPaging() {
        pageIndex = 0;
        if (pageCount != 0) {
        if (pager == null) {
                pager = new SliderBar();
        }
        drawPager(rows * (cellHeight + cellPadding) - cellPadding);
    }
    cursorColumn = 0;
        cursorRow = 0;
        textState = 0;
        selectedIndex = 0;
}


    public final void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        layout();
    }

    /**
     * The page count is items divided by cells per page, rounded up. With 12 cells per page, 13
     * items gives 13 / 12 + 1 = 2 pages, 24 gives 3 - 1 = 2, and 0 gives 0. When the grid has no
     * cells, the old count is kept. Unlike setItems, this keeps the current page and cursor.
     */
    public final void updateItems(Item[] items) {
        this.items = items;
        cursorSprite.start();
        visible = true;
        if (this.items != null) {
            visible = true;
            showCounts = true;
            if (columns * rows != 0) {
                pageCount = items.length / (columns * rows) + 1;
                if (items.length % (columns * rows) == 0) {
                    pageCount--;
                }
            }
            if (pageCount != 0) {
                if (pager == null) {
                    pager = new SliderBar();
                }
                drawPager(rows * (cellHeight + cellPadding));
            }
            textState = 0;
        } else {
            // A null list still leaves the grid visible, but counts one page and hides the counts.
            pageCount = 1;
            showCounts = false;
        }
    }

    /**
     * Computes pages the same way as updateItems, then resets the page and cursor through
     * resetPaging. Kinds 104, 9, 11 and 7 never show counts.
     */
    public final void setItems(Item[] items) {
        this.items = items;
    cursorSprite.start();
    if (this.items != null) {
        visible = true;
        showCounts = true;
        if (columns * rows != 0) {
            pageCount = items.length / (columns * rows) + 1;
            if (items.length % (columns * rows) == 0) {
                pageCount--;
            }
        }
        resetPaging();
        if (kind == 104 || kind == 9 || kind == 11 || kind == 7) {
            showCounts = false;
        }
    } else {
        pageCount = 1;
    }
    }

    /**
     * Needs pager to be non-null. The slider sits 4 pixels inside the right edge and is shown only
     * while the current page is not the last one. Its maximum is set to the last page index.
     */
    private final void drawPager(int length) {
        int pagerX = posX + width - 4;
    if (pageIndex < pageCount - 1) {
        pager.setPosition(pagerX, gridY, length);
        pager.maxValue = pageCount - 1;
        pager.setProgress(pageIndex);
        pager.setVisible(true);
    } else {
        pager.setVisible(false);
    }
    }

    public final void paint(Graphics g) {
        GameState.panelPainter.drawPanel(g, posX, posY, width, height);
    paintItems(g);
    paintSelection(g);
    }

    private final void paintItems(Graphics g) {
        // Empty cell frames are drawn for the whole grid first, so cells with no item still show.
        for (int col = columns - 1; col >= 0; col--) {
        for (int row = rows - 1; row >= 0; row--) {
            GraphicsUtil.drawFrame(g, GameMap.frameSprite, gridX + (cellWidth + cellPadding) * col, gridY + (cellHeight + cellPadding) * row, 8);
        }
    }
    // With more than one page, the slider is repositioned on each paint to the grid height minus
    // the last gap whenever rows > 1.
    if (pageCount - 1 > 0 && pager != null) {
        if (rows > 1) {
            drawPager(rows * (cellHeight + cellPadding) - cellPadding);
        }
        pager.drawBar(g);
    }
    if (items != null) {
        int index = 0;
        // The first item on page p is at p * columns * rows, and items fill the cells row by row.
        // A null entry leaves its cell empty but still uses an index.
        if (pageIndex != 0) {
            index += pageIndex * columns * rows;
        }
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns && index < items.length; col++) {
                if (items[index] != null && itemSprite != null) {
                    itemSprite.setFrame(items[index].iconId);
                    itemSprite.setPosition(gridX + col * (cellWidth + cellPadding) + (cellWidth - itemSprite.getWidth()) / 2, gridY + row * (cellHeight + cellPadding) + (cellHeight - itemSprite.getHeight()) / 2);
                    itemSprite.paint(g);
                    if (showCounts && items[index].count > 0) {
                        // The count is right-aligned 3 pixels inside the cell and 7 pixels above
                        // its bottom edge. The width of each digit is taken as one eleventh of
                        // countImage, matching the 11 passed to drawNumber.
                        GraphicsUtil.drawNumber(g, countImage, items[index].count, gridX + col * (cellWidth + cellPadding) + cellWidth - countImage.getWidth() / 11 * Integer.toString(items[index].count).length() - 3, gridY + row * (cellHeight + cellPadding) + cellHeight - 7, 11);
                    }
                }
                index++;
            }
        }
    }
    if (visible) {
        if (items != null) {
            // The cursor sits 2 pixels up and left of the centred icon, and that y is saved in
            // cursorY for the detail box. With no items, the cursor is positioned at the cell but
            // not painted.
            cursorSprite.setPosition(gridX + cursorColumn * (cellWidth + cellPadding) - 2 + (cellWidth - itemSprite.getWidth()) / 2, gridY + cursorRow * (cellHeight + cellPadding) - 2 + (cellHeight - itemSprite.getHeight()) / 2);
            cursorSprite.paint(g);
            cursorY = gridY + cursorRow * (cellHeight + cellPadding) - 2 + (cellHeight - itemSprite.getHeight()) / 2;
        } else {
            cursorSprite.setPosition(gridX + cursorColumn * (cellWidth + cellPadding) - 2 + 2, gridY + cursorRow * (cellHeight + cellPadding) - 2 + 2);
        }
    }
    }

    /**
     * Draws the selected item's details only when visible, focused and holding items. It also
     * stores selectedIndex, which keyPressed and getSelected read afterwards.
     */
    private final void paintSelection(Graphics g) {
        if (!visible) return;
        if (items == null) return;
        if (!focused) return;
    // Example: with 3 columns, 3 rows, page 1, column 2 and row 1, the index is 2 + 3 + 9 = 14.
    // Empty trailing cells can give an index at or beyond items.length, and then no details are
    // drawn.
    selectedIndex = cursorColumn + cursorRow * columns + pageIndex * columns * rows;
    if (selectedIndex < items.length && items[selectedIndex] != null) {
        if (kind == 1 && items[selectedIndex].kind == 0) {
            textState = GraphicsUtil.drawItemInfo(g, items[selectedIndex], itemSprite, posX, cursorY, width, new String[] {
                items[selectedIndex].name, MenuScreen2.describeUse(owner, items[selectedIndex])
            }, new int[] { 16777215, 16711680 }, textState);
            return;
        } else
        if (kind == 101) {
            // For kind 101, every entry must be a Skill, or this cast throws.
            Skill entry = (Skill) items[selectedIndex];
            textState = GraphicsUtil.drawItemInfo(g, items[selectedIndex], itemSprite, posX, cursorY, width, entry.descLines, entry.lineColors, textState);
            return;
        } else
        if (kind == 20) {
            textState = GraphicsUtil.drawItemInfo(g, owner, items[selectedIndex], itemSprite, posX, cursorY, width, textState);
            return;
        } else {
            textState = GraphicsUtil.drawItemInfo(g, owner, items[selectedIndex], itemSprite, posX, cursorY, width, textState);
        }
        return;
    } else {
        return;
    }
    }

    /**
     * Returns -2 for key 18 even when hidden, and -1 when hidden or for movement keys. Keys 17 and
     * 19 return selectedIndex as last computed by paintSelection, or -1 when there are no items or
     * that index is outside the list.
     */
    public final int keyPressed(int key) {
        if (key == 18) {
            return -2;
        }
        if (!visible) {
            return -1;
        }
        switch (key) {
            case 13:
                textState = 0;
            // Key 13 moves up a row. Keys 13 and 14 stop at the first and last pages instead of
            // wrapping round.
            cursorRow--;
            if (cursorRow < 0) {
                // Moving up past the top row goes to the bottom row of the previous page. On the
                // first page, the page clamps at 0 and the cursor stays on row 0.
                if (pageIndex > 0) {
                    cursorRow = rows - 1;
                } else {
                    cursorRow = 0;
                }
                pageIndex--;
                if (pageIndex < 0) {
                    pageIndex = 0;
                }
            }
            break;
            case 14:
                textState = 0;
            cursorRow++;
            if (cursorRow > rows - 1) {
                if (pageIndex == pageCount - 1) {
                    cursorRow = rows - 1;
                } else {
                    cursorRow = 0;
                }
                pageIndex++;
                if (pageIndex > pageCount - 1) {
                    pageIndex = pageCount - 1;
                }
            }
            break;
            case 15:
                textState = 0;
            // Key 15 steps left and wraps to the end of the previous row. From the first cell of
            // page 0 it goes to the last row and column of the last page.
            cursorColumn--;
            if (cursorColumn < 0) {
                cursorColumn = columns - 1;
                cursorRow--;
                if (cursorRow < 0) {
                    if (pageIndex == 0) {
                        cursorRow = 0;
                    } else {
                        cursorRow = rows - 1;
                    }
                    pageIndex--;
                    if (pageIndex < 0) {
                        pageIndex = pageCount - 1;
                        cursorRow = rows - 1;
                    }
                }
            }
            break;
            case 16:
                textState = 0;
            // Key 16 steps right and wraps to the start of the next row. From the last cell of the
            // last page it goes back to the first cell of page 0.
            cursorColumn++;
            if (cursorColumn > columns - 1) {
                cursorRow++;
                if (cursorRow > rows - 1) {
                    if (pageIndex == pageCount - 1) {
                        cursorRow = rows - 1;
                    } else {
                        cursorRow = 0;
                    }
                    pageIndex++;
                    if (pageIndex > pageCount - 1) {
                        pageIndex = 0;
                        cursorRow = 0;
                    }
                }
                cursorColumn = 0;
            }
            break;
            case 17:
            case 19:
                if (items != null && selectedIndex < items.length && selectedIndex >= 0) {
                    return selectedIndex;
                } else {
                    return -1;
                }
            case 18:
                return -2;
        }
        return -1;
    }

    public final void clearItems() {
        items = null;
    }

    /**
     * Sets both visible and focused, and paintSelection needs both to draw details.
     */
    public final void setFocused(boolean visible) {
        this.visible = visible;
        focused = visible;
    }

    /**
     * Uses the index saved by the last focused paint, so it can return a null slot, and returns
     * null when the cursor lies past the end of the list.
     */
    public final Item getSelected() {
        if (items != null && selectedIndex < items.length) {
            return items[selectedIndex];
        } else {
            return null;
        }
    }

}
