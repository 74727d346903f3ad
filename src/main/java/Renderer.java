import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Draws everything to the screen. The way that something is represented is
 * abstracted and handled here as needed.
 */
public final class
        Renderer {

    /**
     * Used mostly for the position to draw cells at.
     */
    private BoardLayout    layout;

    /**
     * Used mostly for flushing graphics.
     */
    private GameCanvas     canvas;

    /**
     * Used for drawing everything.
     */
    private Graphics       graphics;

    /**
     * The commands shown for the two soft keys.
     */
    private Command[]      commands       = new Command[2];

    private Image          titleImage;

    private Image          fontImage;

    private Image          discImage;

    /**
     * Selects which number is drawn on highlighted cells.
     */
    public int             drawMode;

    /**
     * The number of ticks a disc takes to appear.
     */
    public int             fadeDuration;

    /**
     * Selects the background pattern.
     */
    public int             screenMode;

    /**
     * The sprite column used for each player's disc.
     */
    private int[]          spriteFrames   = new int[2];

    /**
     * For use with {@link #graphics}.
     */
    private static final int rgb(int r, int g, int b) {

        // Each component must be 0 to 255, or it spills into the neighbouring channel.
        return (r << 16) | (g << 8) | b;

    }

    /**
     * The fill color of a cell and of a panel frame.
     */
    private static final int panelFill    = rgb(0x40, 0x40, 0x80);

    /**
     * The edge color of a cell and of a panel frame.
     */
    private static final int panelEdge    = rgb(0x80, 0xA0, 0xFF);

    /**
     * The fill color of a highlighted cell.
     */
    private static final int highlightFill = rgb(0x80, 0x80, 0xC0);

    /**
     * The edge color of a highlighted cell.
     */
    private static final int highlightEdge = rgb(0xA0, 0xC0, 0xFF);

    /**
     * The ghost cell will be drawn with a cycle of these colors.
     */
    private static final int[] paletteColors = new int[]{
            rgb(0xFF, 0xC0, 0xC0),
            rgb(0xC0, 0xFF, 0xC0),
            rgb(0xC0, 0xC0, 0xFF),
    };

    /**
     * The rotating index for {@link #paletteColors}.
     */
    private int            colorIndex     = 0;

    /**
     * This part of the ui abstracts the ways that everything is drawn.
     */
    public Renderer(BoardLayout layout, GameCanvas canvas, Graphics graphics) {

        this.canvas = canvas;
        this.layout = layout;

        this.graphics = graphics;

        try
        {

            titleImage = Image.createImage("/title.png");
            fontImage = Image.createImage("/font.png");
            discImage = Image.createImage("/disc.png");

        }
        catch(IOException e)
        {

            // On failure the images stay null, and drawing with them later fails.
            System.out.println(e.toString());

        }

        // Initialize fields.
        this.drawMode = 1;
        this.fadeDuration = 200;
        this.screenMode = 0;

        // Player 1 uses sprite column 0 and player -1 uses column 1.
        setSpriteFrame(1, 0);
        setSpriteFrame(-1, 1);

        // Initialize graphics context.
        translateTo(0, 0);
        // All later drawing is clipped to the centered area, which is at most 400 x 400.
        graphics.setClip(0, 0, layout.viewWidth, layout.viewHeight);

    }

    public final void refreshCommands() {

        for(int i = 0; i < commands.length; i++)
        {

            if(commands[i] != null)
            {

                canvas.removeCommand(commands[i]);
                commands[i] = null;

            }

        }

        for(int i = 0; i < commands.length; i++)
        {

            // Register default commands.
            commands[i] = new Command(" ", (i == 0) ? Command.OK
                    : Command.CANCEL, i);

            canvas.addCommand(commands[i]);

        }

    }

    public final void setCommandLabel(int keyID, String label) {

        for(int i = 0; i < commands.length; i++)
        {

            if(commands[i] != null && commands[i].getPriority() == keyID)
            {

                // Remove commands if necessary.
                for(int i2 = commands.length - 1; i2 >= i; i2--)
                {

                    canvas.removeCommand(commands[i2]);

                }

                // Recreate command.
                commands[i] = new Command(label, (i == 0) ? Command.OK
                        : Command.CANCEL, i);

                // Add commands again if needed.
                for(int i2 = i; i2 < commands.length; i2++)
                {

                    canvas.addCommand(commands[i2]);

                }
            }

        }

    }

    public final void setSpriteFrame(int player, int spriteFrame) {

        this.spriteFrames[Board.playerIndex(player)] = spriteFrame;

    }

    public final void flush() {

        // The actual drawing procedure.
        canvas.flushGraphics();

    }

    public final void clearScreen() {

        // Reset translation.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());

        // Clear entire screen.
        graphics.setClip(0, 0, layout.width, layout.height);
        graphics.setColor(rgb(0xFF, 0xFF, 0xFF));
        graphics.fillRect(0, 0, layout.width, layout.height);

        // Restore drawing space.
        translateTo(0, 0);
        graphics.setClip(0, 0, layout.viewWidth, layout.viewHeight);

    }

    /**
     * Draws a string with the bitmap font.
     */
    private void drawText(String str, int x, int y) {

        drawChars(str.toCharArray(), x, y);

    }

    /**
     * This utility does basically the same thing as
     * {@link #drawText(String, int, int)}.
     */
    private void drawChars(char[] charArray, int x, int y) {

        int fontWidth = fontImage.getWidth();

        // Draw each character individually.
        for(int i = 0; i < charArray.length; i++)
        {

            char c = charArray[i];

            // The font sheet holds 8x8 glyphs indexed by char code, row-major. With a 128-pixel
            // sheet, code 65 maps to x 520 % 128 = 8 and y 8 * (520/128) = 32.
            graphics.drawRegion(fontImage, 8 * c % fontWidth,
                    8 * (8 * c / fontWidth), 8, 8, 0, x + 8 * i, y,
                    Graphics.TOP | Graphics.LEFT);

        }

    }

    /**
     * Draws a number with small digits, right-aligned to the given position.
     */
    private void drawNumber(int number, int x, int y) {

        int fontWidth = fontImage.getWidth();

        int x2 = x;

        int rest = number;

        // Draw each digit, starting with the lowest.
        do
        {

            // do-while draws "0" for zero. Negative numbers are filtered by the caller.
            final int digit = rest % 10;

            // Digit glyphs are 6x6 at y 8 of the sheet. (x, y) is the bottom-right corner, with
            // one pixel of spacing.
            graphics.drawRegion(fontImage, 8 * digit % fontWidth, 8, 6, 6, 0,
                    x2 - 6 - 1, y - 6, Graphics.TOP | Graphics.LEFT);

            // Move to the position to draw the preceding column.
            x2 -= 6;

        }
        while((rest /= 10) > 0);

    }

    /**
     * The rectangle gets drawn for relative (0,0) to (w,h).
     */
    private void drawCellFrame(int x, int y, int w, int h) {

        final int INSET = 1;

        graphics.setColor(panelFill);
        graphics.fillRect(x + INSET, y + INSET, w - 2 * INSET, h - 2 * INSET);

        graphics.setColor(panelEdge);
        // drawRect with w - 1 covers exactly w pixels, matching the inset fill.
        graphics.drawRect(x, y, w - INSET, h - INSET);

    }

    public final void drawPanel(CharGrid grid, int locationType, int anchor,
            boolean opaque) {

        drawPanelRows(grid, PanelLayout.createForSlot(layout, grid.getWidth(),
                grid.getHeight(), locationType, anchor, opaque), opaque);

    }

    public final void drawPanelRows(CharGrid grid, PanelLayout panelLayout,
            boolean opaque) {

        if(opaque)
        {

            drawCellFrame(panelLayout.originX, panelLayout.originY, panelLayout.width,
                    panelLayout.height);

        }

        final int x = panelLayout.columnX(0);

        for(int row = 0; row < grid.getHeight(); row++)
        {

            drawChars(grid.getRow(row), x, panelLayout.rowY(row));

        }

    }

    public final void drawPanelBody(CharGrid grid, PanelLayout panelLayout) {

        drawCellFrame(panelLayout.originX, panelLayout.originY, panelLayout.width,
                panelLayout.height);

        final int midpoint = grid.getWidth() / 2;

        // This centers the disc in an 8-pixel text cell. The disc sprites are drawn two columns
        // left and right of the middle at symbol offsets.
        final int symbolX = (8 - layout.discWidth) / 2 - 1;
        final int symbolY = (8 - layout.discHeight) / 2 - 1;

        drawSprite(panelLayout.columnX(midpoint - 4) + symbolX, panelLayout.rowY(0)
                + symbolY, 1);

        drawSprite(panelLayout.columnX(midpoint + 4) + symbolX, panelLayout.rowY(0)
                + symbolY, -1);

        final int x = panelLayout.columnX(0);

        for(int row = 0; row < grid.getHeight(); row++)
        {

            drawChars(grid.getRow(row), x, panelLayout.rowY(row));

        }

    }

    public final void drawBoard(Board board) {

        // The full 25 x 13 index range is scanned. Cells not on the board are skipped by the 0x80
        // flag.
        for(int yIndex = 0; yIndex < 13; yIndex++)
        {

            for(int xIndex = 0; xIndex < 25; xIndex++)
            {

                drawCell(board, xIndex, yIndex);
                drawMark(board, xIndex, yIndex);

            }

        }

    }

    /**
     * Draws a cell as a square or a hexagon, depending on the board, and its
     * number when it is highlighted.
     */
    public final void drawCell(Board board, int cellX, int cellY) {

        // Cells without this flag are not part of the board.
        if((board.getCellFlags(cellX, cellY) & 0x80) == 0)
        {

            return;

        }

        final int x0 = layout.columnX(cellX);

        final int y0 = layout.rowY(cellY);

        final boolean isHighlighted = board.isHighlighted(cellX, cellY);

        // Highlighted cells use the lighter fill and edge colors.
        final int fillColor = !isHighlighted ? Renderer.panelFill : Renderer.highlightFill;

        final int edgeColor = !isHighlighted ? Renderer.panelEdge
                : Renderer.highlightEdge;

        // Boards with eight directions use square cells.
        if(board.getDirections().length == 8)
        {

            graphics.setColor(fillColor);
            graphics.fillRect(x0 + 1, y0 + layout.innerOffset + 1,
                    layout.innerWidth - 2, layout.innerHeight - 2);

            graphics.setColor(edgeColor);
            graphics.drawRect(x0, y0 + layout.innerOffset, layout.innerWidth
                    - 1, layout.innerHeight - 1);

        }
        else
        {

            final int[] xs = layout.xs;
            final int[] ys = layout.ys;

            // This state is reverted at the end.
            translateTo(x0, y0);

            // Draw interior.
            graphics.setColor(fillColor);

            // Rectangular part.
            graphics.fillRect(xs[2], ys[2], xs[0] - xs[2], ys[3] - ys[2]);

            // Draw the triangles above and below the rectangle.
            graphics.fillTriangle(xs[0], ys[0], xs[1], ys[1], xs[2], ys[2]);
            graphics.fillTriangle(xs[3], ys[3], xs[4], ys[4], xs[5], ys[5]);

            // Draw outline.
            graphics.setColor(edgeColor);

            for(int point = 0; point < (xs.length - 1); point++)
            {

                // Draw each line in the outline one at a time.
                graphics.drawLine(xs[point], ys[point], xs[point + 1],
                        ys[point + 1]);

            }

            // Revert translation.
            translateTo(0, 0);

        }

        // A negative number is not drawn.
        int number;

        switch(drawMode)
        {

        case 1:
            number = board.countFlips(cellX, cellY, board.currentPlayer);
            break;

        case 2:

            number = board.getCellNumber(cellX, cellY);

            break;

        default:
            number = -1;
            break;

        }

        // Numbers are drawn only on highlighted cells, at their bottom-right corner.
        if(isHighlighted && number >= 0)
        {

            drawNumber(number, x0 + layout.innerWidth, y0 + layout.innerHeight);

        }

    }

    public final void drawMark(Board board, int cellX, int cellY) {

        final int player = board.getDisc(cellX, cellY);

        if(player == 0)
        {

            return;

        }

        drawSprite(layout.columnX(cellX) + layout.discOffsetX, layout.rowY(cellY)
                + layout.discOffsetY, player);

    }

    /**
     * Draws the disc of the given player.
     */
    private void drawSprite(int x0, int y0, int player) {

        final int spriteWidth = 16;
        final int spriteHeight = 16;

        // The column depends on the player, the row on the disc size.
        graphics.drawRegion(this.discImage, spriteWidth
                * this.spriteFrames[Board.playerIndex(player)], spriteHeight
                * layout.discSize, spriteWidth, spriteHeight, 0, x0, y0,
                Graphics.TOP | Graphics.LEFT);

    }

    /**
     * Draws the disc of a cell growing from its center while fadeTicks is
     * below {@link #fadeDuration}.
     */
    public final void drawFadingCell(Board board, int cellX, int cellY,
            int fadeTicks) {

        // Not started yet, so don't draw.
        if(fadeTicks < 0)
        {

            return;

        }

        if(fadeTicks < fadeDuration)
        {

            // The step is fadeDuration/4. With 200: ticks 0-49 give 4, 50-99 give 3, up to 150-199
            // giving 1. Each step grows the clip by one pixel per side.
            final int inset = 4 - fadeTicks
                    / (fadeDuration / 4);

            final int w2 = layout.discWidth - inset * 2;
            final int h2 = layout.discHeight - inset * 2;

            if(w2 > 0 && h2 > 0)
            {

                graphics.setClip(layout.columnX(cellX) + layout.discOffsetX
                        + inset, layout.rowY(cellY)
                        + layout.discOffsetY + inset, w2, h2);

                drawMark(board, cellX, cellY);

                // Reset clip.
                graphics.setClip(0, 0, layout.viewWidth, layout.viewHeight);

                return;

            }

        }
        else
        {

            drawMark(board, cellX, cellY);

        }

    }

    /**
     * Draws the outline of a cell in a color that changes with each call.
     */
    public final void drawGhostCell(Board board, int cellX, int cellY) {

        final int x0 = layout.columnX(cellX);

        final int y0 = layout.rowY(cellY);

        // The modulo keeps the growing counter inside the three colors.
        graphics.setColor(paletteColors[colorIndex % paletteColors.length]);

        if(board.getDirections().length == 8)
        {

            graphics.drawRect(x0, y0 + layout.innerOffset,
                    layout.innerWidth - 1, layout.innerHeight - 1);

        }
        else
        {
            final int[] xs = layout.xs;
            final int[] ys = layout.ys;

            // The outline points are relative to the cell.
            translateTo(x0, y0);

            for(int point = 0; point < (xs.length - 1); point++)
            {

                // Draw each line in the outline one at a time.
                graphics.drawLine(xs[point], ys[point], xs[point + 1],
                        ys[point + 1]);

            }

            // Revert translation.
            translateTo(0, 0);

        }

        colorIndex++;

    }

    public final void drawBackground() {

        final int w = layout.viewWidth;

        final int h = layout.viewHeight;

        switch(screenMode)
        {

        case 1:

            graphics.setColor(rgb(0x00, 0x00, 0x00));
            graphics.fillRect(0, 0, w, h);

            final int inset = 4;
            final int outerWidth = w - 2 * inset;
            final int outerHeight = h - 2 * inset;

            for(int i = 0; i < 16; i++)
            {

                graphics.setColor(rgb(0x00, 0x60 - i * 6, 0x20));

                // Sixteen concentric rectangles, each 1/32 of the size further in per side and
                // darker.
                graphics.drawRect(inset + i * outerWidth / 32, inset + i
                        * outerHeight / 32, outerWidth - i * outerWidth / 16,
                        outerHeight - i * outerHeight / 16);

            }

            break;

        case 2:

            // The +1 hides rounding gaps. 8 + 8 + 12 + 12 = 40 stripes fill h/40 steps exactly.
            final int stripeHeight = h / 40 + 1;

            int y = 0;

            for(int i = 0; i < 8; i++)
            {

                final int c = 0x40 + i * 8;

                graphics.setColor(rgb(c, c, c));
                graphics.fillRect(0, y * h / 40, w, stripeHeight);

                y++;

            }

            for(int i = 0; i < 8; i++)
            {

                final int c = 0x40 + (8 - 1 - i) * 8;

                graphics.setColor(rgb(c, c, c));
                graphics.fillRect(0, y * h / 40, w, stripeHeight);

                y++;

            }

            for(int i = 0; i < 16 - 4; i++)
            {

                final int c = 0x40 + i * 8;

                graphics.setColor(rgb(c, c, c));
                graphics.fillRect(0, y * h / 40, w, stripeHeight);

                y++;

            }

            for(int i = 0; i < 16 - 4; i++)
            {

                final int c = 0x40 + (16 - 4 - 1 - i) * 8;

                graphics.setColor(rgb(c, c, c));
                graphics.fillRect(0, y * h / 40, w, stripeHeight);

                y++;

            }

            break;

        default:

            for(int i = 0; i < 32; i++)
            {

                graphics.setColor(rgb(0x20, i * 2, i * 8));

                graphics.fillRect(0, i * h / 32, w, h / 32 + 1);

            }

            // Reset the color.

            graphics.setColor(rgb(0xFF, 0xFF, 0xFF));

            break;

        }

    }

    public final void drawTitle(int ticks) {

        final int w = layout.viewWidth;

        final int h = layout.viewHeight;

        graphics.setColor(rgb(0x00, 0x00, 0x00));
        graphics.fillRect(0, 0, w, h);

        final int squareSize = 56;
        final int paddingSize = 8;

        graphics.setColor(rgb(0x00, 0x20, 0x60));
        // The start is one period left and shifted so the tiling is centered. The grid scrolls
        // down one pixel per 100 ticks, wrapping every 64.
        for(int x = -(squareSize + paddingSize) + w % (squareSize + paddingSize)
                / 2 + paddingSize / 2; x < w; x += squareSize + paddingSize)
        {

            for(int y = -squareSize; y < h; y += squareSize + paddingSize)
            {

                graphics.drawRect(x, y + ticks / 100 % (squareSize
                        + paddingSize), squareSize, squareSize);

            }

        }

        final int squareSize2 = 84;
        final int paddingSize2 = 12;

        graphics.setColor(rgb(0x00, 0x40, 0xC0));
        for(int x2 = -(squareSize2 + paddingSize2) + w
                % (squareSize2 + paddingSize2) / 2 + paddingSize2 / 2; x2 < w; x2
                += squareSize2 + paddingSize2)
        {

            for(int y = -squareSize2; y < h; y += squareSize2 + paddingSize2)
            {

                // This layer moves 1.5 times as fast as the first, giving depth.
                graphics.drawRect(x2, y + ticks * 3 / 200 % (squareSize2
                        + paddingSize2), squareSize2, squareSize2);

            }

        }

        final int titleX = (w - titleImage.getWidth()) / 2;
        final int titleY = (h - titleImage.getHeight()) / 4;

        graphics.drawImage(titleImage, titleX, titleY,
                Graphics.TOP | Graphics.LEFT);

        // "REVISION 2" is 10 glyphs, right-aligned under the title image.
        drawText("REVISION 2", titleX + titleImage.getWidth() - 10 * 8, titleY
                + titleImage.getHeight());

        // The 14 glyphs are centered at three quarters of the height.
        drawText("HIT SELECT KEY", (w - 14 * 8) / 2, h * 3 / 4);

    }

    public final void drawFade(int ticks) {

        final int w = layout.viewWidth;

        final int h = layout.viewHeight;

        graphics.setColor(rgb(0x00, 0x00, 0x00));

        if(ticks < 1000)
        {

            final int stripeSize = 10;

            // The bars grow one pixel per 100 ticks, reaching 9 of every 10 pixels at 999. From
            // 1000 on, the area is filled solid.
            final int c = ticks / 100;

            for(int i = 0; i < h; i += stripeSize)
            {

                graphics.fillRect(0, i, w, c);

            }

        }
        else
        {

            graphics.fillRect(0, 0, w, h);

        }

    }

    /**
     * Translates to the given point inside the centered drawing area.
     */
    private void translateTo(int x, int y) {

        // translate is cumulative, so only the difference to the wanted origin is applied.
        graphics.translate(x + layout.offsetX - graphics.getTranslateX(), y
                + layout.offsetY - graphics.getTranslateY());

    }

}
