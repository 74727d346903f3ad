/**
 * Computes where the board, its cells and the lower panel are placed on the
 * screen.
 */
public final class
		BoardLayout {
	/**
	 * The widths of the available disc sizes.
	 */
	private static final int[] discSizeWidths = {9, 11, 13, 15};

	/**
	 * The heights of the available disc sizes.
	 */
	private static final int[] discSizeHeights = {5, 7, 9, 11};

	/**
	 * The size of the layout tables.
	 */
	private static final int maxNumLayouts = 38;
	/**
	 * The number of layouts which are actually available.
	 */
	private static final int layoutCount;

	/**
	 * The horizontal distance covered by two columns for each layout.
	 */
	private static final int[] pitches = new int[maxNumLayouts];

	/**
	 * The height of a row for each layout.
	 */
	private static final int[] rowHeights = new int[maxNumLayouts];

	/**
	 * The part of the pitch that is not covered by a cell.
	 */
	private static final int[] gapWidths = new int[maxNumLayouts];

	/**
	 * The gap above a cell within its row.
	 */
	private static final int[] innerOffsets = new int[maxNumLayouts];
	/**
	 * The width of a cell.
	 */
	private static final int[] innerWidths = new int[maxNumLayouts];
	/**
	 * The height of a cell.
	 */
	private static final int[] innerHeights = new int[maxNumLayouts];

	/**
	 * The x coordinates of the points of a cell's outline.
	 */
	private static final int[][] outlineXs = new int[maxNumLayouts][];

	/**
	 * The associated y values for {@link #outlineXs}.
	 */
	private static final int[][] outlineYs = new int[maxNumLayouts][];

	/**
	 * The width of the disc drawn in a cell.
	 */
	private static final int[] discWidths = new int[maxNumLayouts];

	/**
	 * The height of the disc drawn in a cell.
	 */
	private static final int[] discHeights = new int[maxNumLayouts];

	/**
	 * The x offset of the disc within a cell.
	 */
	private static final int[] discOffsetsX = new int[maxNumLayouts];

	/**
	 * The y offset of the disc within a cell.
	 */
	private static final int[] discOffsetsY = new int[maxNumLayouts];

	/**
	 * The index of the disc size, which is also its row in the disc image.
	 */
	private static final int[] discSizes = new int[maxNumLayouts];

	/**
	 * Builds the tables of all layouts for row heights between the two
	 * constants given here.
	 */
	static {

		// Row heights from 10 to 63 pixels are tried. Each accepted one takes the next slot, so
		// the tables are sorted by ascending row height and hold at most maxNumLayouts entries.
		final int MAX_ROW_HEIGHT = 63;
		final int MIN_ROW_HEIGHT = 10;

		// The number of layouts stored so far.
		int count = 0;

		for (int rowHeight = MIN_ROW_HEIGHT; rowHeight <= MAX_ROW_HEIGHT; rowHeight++)
		{

			// The pitch is 1.2 times the row height, rounded. For 10: pitch (120+5)/10 = 12,
			// gapWidth 1, innerOffset 1, cell 11 x 9. Both are odd, so the layout is kept.
			final int pitch = (rowHeight * 12 + 5) / 10;
			final int gapWidth = pitch / 8;
			final int innerOffset = rowHeight / 8;
			final int innerWidth = pitch - gapWidth;
			final int innerHeight = rowHeight - innerOffset;

			// Only layouts with an odd cell width and height are used.
			if (innerWidth % 2 != 0 && innerHeight % 2 != 0) {

				// This gives the largest disc size that fits in this cell.
				int largestSize = -1;

				/**
				 * Leave a space of 2 around the disc. If not even the smallest
				 * disc fits, the layout is not used.
				 */
				for (int size = 0; size < discSizeWidths.length; size++) {

					// For the 11 x 9 cell: 9 >= 9 and 7 >= 5, so size 0 fits. Size 1 needs 11 x 7
					// and fails.
					if (innerWidth - 2 >= discSizeWidths[size]
							&& innerHeight - 2 >= discSizeHeights[size]) {

						// The largest size that fits so far.
						largestSize = size;

					} else {
						// Disc sizes only grow, so the first size that does not fit ends the
						// search.
						break;
					}

				}

				if (largestSize >= 0) {

					pitches[count] = pitch;
					rowHeights[count] = rowHeight;
					gapWidths[count] = gapWidth;
					innerOffsets[count] = innerOffset;
					innerWidths[count] = innerWidth;
					innerHeights[count] = innerHeight;
					// Six corners plus a copy of point 0, so drawing the line from point i to
					// point i+1 closes the outline.
					outlineXs[count] = new int[7];
					outlineYs[count] = new int[7];

					/**
					 * These are the points of the hexagonal outline of a cell.
					 * The last point closes the outline.
					 */
					// Points 0 and 5
					outlineXs[count][0] = outlineXs[count][5] = innerWidth - 1;
					// Point 1
					outlineXs[count][1] = innerWidth / 2;
					// Point 4
					outlineXs[count][4] = innerWidth / 2;
					// Points 2 and 3
					outlineXs[count][2] = outlineXs[count][3] = 0;

					// Points 0, 2
					outlineYs[count][0] = outlineYs[count][2] = rowHeight / 4;
					// Point 1 is the top apex at y 0, point 4 the bottom apex at the full row
					// height.
					outlineYs[count][1] = 0;
					// Point 4
					outlineYs[count][4] = rowHeight;
					// Points 3 and 5
					outlineYs[count][3] = outlineYs[count][5] = outlineYs[count][4]
							- rowHeight / 4;

					// Point 6
					outlineXs[count][6] = outlineXs[count][0];
					// This copy of point 0 is what lets the outline loop stop at length - 1.
					outlineYs[count][6] = outlineYs[count][0];

					discWidths[count] = discSizeWidths[largestSize];
					// For row height 10: ys[0] = 2 and ys[3] = 8, so the disc offset is 2 + (8 - 2
					// - 5 + 1)/2 = 3.
					discHeights[count] = discSizeHeights[largestSize];

					// Center the disc horizontally.
					discOffsetsX[count] = (innerWidth - discSizeWidths[largestSize]) / 2;
					// Center the disc vertically within the straight part of
					// the outline.
					discOffsetsY[count] = outlineYs[count][0] + (outlineYs[count][3]
							- outlineYs[count][0] - discSizeHeights[largestSize] + 1)
							/ 2;

					// Store the current disc size's index.
					discSizes[count] = largestSize;

					count++;
				}

			}

		}

		// Only entries below layoutCount are valid. Later slots stay zero or null.
		layoutCount = count;

	}

	/**
	 * This is simply the width of the screen.
	 */
	public final int width;

	/**
	 * This is simply the height of the screen.
	 */
	public final int height;

	/**
	 * The viewable width of the screen, which is at most 400.
	 */
	public final int viewWidth;

	/**
	 * The viewable height of the screen, which is at most 400.
	 */
	public final int viewHeight;

	/**
	 * The x distance from the left side of the screen to the origin of the
	 * view-aligned rectangle into which everything is drawn.
	 */
	public final int offsetX;

	/**
	 * The y distance from the top of the screen to the origin of the
	 * view-aligned rectangle into which everything is drawn.
	 */
	public final int offsetY;

	/**
	 * The horizontal distance covered by two columns.
	 */
	private final int cellPitch;

	/**
	 * The height of a row.
	 */
	private final int rowHeight;

	/**
	 * The part of the pitch that is not covered by a cell.
	 */
	private final int gapWidth;

	/**
	 * The top margin of a cell when it is drawn as a square.
	 */
	public final int innerOffset;
	/**
	 * The width of a cell.
	 */
	public final int innerWidth;
	/**
	 * The height of a cell.
	 */
	public final int innerHeight;

	/**
	 * The x values of the points of a cell's outline.
	 */
	public final int[] xs;

	/**
	 * The associated y values for {@link #xs}.
	 */
	public final int[] ys;

	/**
	 * The width of the disc drawn in a cell.
	 */
	public final int discWidth;

	/**
	 * The height of the disc drawn in a cell.
	 */
	public final int discHeight;

	/**
	 * The x offset of the disc within a cell.
	 */
	public final int discOffsetX;

	/**
	 * The y offset of the disc within a cell.
	 */
	public final int discOffsetY;

	/**
	 * The index of the disc size, which is also its row in the disc image.
	 */
	public final int discSize;

	/**
	 * The top of the lower panel, relative to {@link #offsetY}.
	 */
	public final int panelTop;

	/**
	 * The height of the lower panel, which is at most 88.
	 */
	public final int panelHeight;

	/**
	 * {@link #columnX(int)} and {@link #rowY(int)} compute offsets using
	 * this.
	 */
	private final int originX;

	/**
	 * {@link #columnX(int)} and {@link #rowY(int)} compute offsets using
	 * this.
	 */
	private final int originY;

	/**
	 * The number of text columns in the lower panel.
	 */
	public final int columns;
	/**
	 * The number of text rows in the lower panel.
	 */
	public final int rows;

	/**
	 * This gives the layout parameters depending on the width and height of the
	 * screen and the horizontal and vertical scale of the board.
	 * 
	 * @param width
	 *            The width of the screen.
	 * @param height
	 *            The height of the screen.
	 * @param dx
	 *            The horizontal scale of the board.
	 * @param dy
	 *            The vertical scale of the board.
	 */
	public BoardLayout(int width, int height, int dx, int dy) {

		this.width = width;
		this.height = height;

		// Constants.
		final int HORIZONTAL_LIMIT = 400;
		final int VERTICAL_LIMIT = 400;

		// Limit the size of the drawing space to 400.
		this.viewWidth = width < HORIZONTAL_LIMIT ? width : HORIZONTAL_LIMIT;
		this.viewHeight = height < VERTICAL_LIMIT ? height : VERTICAL_LIMIT;

		// Center the rectangle on the screen.
		this.offsetX = (width - viewWidth) / 2;
		this.offsetY = (height - viewHeight) / 2;

		// Constants.
		// Minimum number of columns allowed.
		final int MIN_NUM_COLS = 17;

		// Text columns of the lower panel.
		int panelColumns;
		// Text rows of the lower panel.
		int panelRows;

		// Height of the smallest row, used for the smallest board.
		int smallestRowHeight = rowHeights[0];

		// This is the height left below the smallest possible board, which bounds the text panel.
		int freeHeight = viewHeight - smallestRowHeight * dy;

		// Leave 3 pixels of space around the inner edge of the panel.
		// The 6 accounts for both edges.
		int xCols = (viewWidth - 6) / 8;
		// Font glyphs are 8 pixels square, so these are whole characters and lines.
		int yRows = (freeHeight - 6) / 8;

		// Pick the largest text panel that fits.
		if (xCols >= 25 && yRows >= 4) {
			panelColumns = 25;
			panelRows = 4;
		} else if (xCols >= 19 && yRows >= 3) {
			panelColumns = 19;
			panelRows = 3;
		} else if (xCols >= MIN_NUM_COLS && yRows >= 2) {
			panelColumns = MIN_NUM_COLS;
			panelRows = 2;
		} else if (xCols >= MIN_NUM_COLS && yRows >= 1) {
			panelColumns = MIN_NUM_COLS;
			panelRows = 1;
		} else {
			panelColumns = 0;
			panelRows = 0;
		}

		// Text columns.
		this.columns = panelColumns;
		// Text rows.
		this.rows = panelRows;

		// The lower panel gets the space for its text plus a third of the
		// space left over by the smallest board.
		int textHeight = 8 * panelRows + 6;
		// Example: viewHeight 320, smallest board 10*dy = 130, text 4 rows = 38. The panel is 38 +
		// (320 - 168)/3 = 88.
		int panelHeight = textHeight + (viewHeight - (smallestRowHeight * dy
				+ textHeight)) / 3;
		// Limit the size of this area to 88.
		int PANEL_HEIGHT_LIMIT = 88;

		this.panelHeight = panelHeight <= PANEL_HEIGHT_LIMIT ? panelHeight
				: PANEL_HEIGHT_LIMIT;
		this.panelTop = viewHeight - this.panelHeight;

		// Find the first layout that no longer fits.
		int selectedLayout;
		// Both width and height must fit. The +1 leaves room for the bottom edge line of the last
		// row.
		for (selectedLayout = 0; selectedLayout < layoutCount
				// This is the available surface width.
				&& pitches[selectedLayout] * dx - gapWidths[selectedLayout]
						<= viewWidth
				// This is the available surface height.
				&& rowHeights[selectedLayout] * dy + 1
						<= this.panelTop; selectedLayout++) {}

		// Step back to the largest layout that fits.
		if (selectedLayout > 0) {
			// If even layout 0 does not fit, layout 0 is still used, so the board can exceed the
			// area on very small screens.
			selectedLayout--;
		}

		this.cellPitch = pitches[selectedLayout];
		this.rowHeight = rowHeights[selectedLayout];
		this.gapWidth = gapWidths[selectedLayout];
		this.innerOffset = innerOffsets[selectedLayout];
		this.innerWidth = innerWidths[selectedLayout];
		this.innerHeight = innerHeights[selectedLayout];
		this.xs = outlineXs[selectedLayout];
		this.ys = outlineYs[selectedLayout];
		this.discWidth = discWidths[selectedLayout];
		this.discHeight = discHeights[selectedLayout];
		this.discOffsetX = discOffsetsX[selectedLayout];
		this.discOffsetY = discOffsetsY[selectedLayout];
		this.discSize = discSizes[selectedLayout];

		// Center the board above the lower panel.
		this.originX = (viewWidth - (this.cellPitch * dx - this.gapWidth)) / 2;
		this.originY = (this.panelTop
				- (this.rowHeight * dy + 1)) / 2;

	}

	/**
	 * Neighbouring columns are half a pitch apart.
	 * 
	 * @param columnIndex
	 *            The index of the column.
	 * 
	 * @return The x coordinate of the cell, relative to the drawing area.
	 */
	public final int columnX(int columnIndex) {

		// Column 2 sits at originX. Adjacent columns are half a pitch apart, so cells interleave
		// like a hex grid.
		return originX + (columnIndex - 2) * cellPitch / 2;

	}

	/**
	 * Rows are one row height apart.
	 * 
	 * @param rowIndex
	 *            The index of the row.
	 * 
	 * @return The y coordinate of the cell, relative to the drawing area.
	 */
	public final int rowY(int rowIndex) {

		// Row 1 sits at originY, so row 0 lies above the board origin.
		return originY + (rowIndex - 1) * rowHeight;

	}

}
