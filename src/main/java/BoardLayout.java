/**
 * Computes where the board, its cells and the lower panel are placed on the
 * screen.
 */
public final class
		BoardLayout {
	/**
	 * The widths of the available disc sizes.
	 */
	private static final int[] minWidths = {9, 11, 13, 15};

	/**
	 * The heights of the available disc sizes.
	 */
	private static final int[] minHeights = {5, 7, 9, 11};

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
	private static final int[] moduleCounts = new int[maxNumLayouts];

	/**
	 * The part of the pitch that is not covered by a cell.
	 */
	private static final int[] quietZones = new int[maxNumLayouts];

	/**
	 * The gap above a cell within its row.
	 */
	private static final int[] quietOffsets = new int[maxNumLayouts];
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
	private static final int[][] alignPositions = new int[maxNumLayouts][];

	/**
	 * The associated y values for {@link #alignPositions}.
	 */
	private static final int[][] alignCoords = new int[maxNumLayouts][];

	/**
	 * The width of the disc drawn in a cell.
	 */
	private static final int[] finderSizes = new int[maxNumLayouts];

	/**
	 * The height of the disc drawn in a cell.
	 */
	private static final int[] finderHeights = new int[maxNumLayouts];

	/**
	 * The x offset of the disc within a cell.
	 */
	private static final int[] alignStarts = new int[maxNumLayouts];

	/**
	 * The y offset of the disc within a cell.
	 */
	private static final int[] alignOffsets = new int[maxNumLayouts];

	/**
	 * The index of the disc size, which is also its row in the disc image.
	 */
	private static final int[] alignIndex = new int[maxNumLayouts];

	/**
	 * Builds the tables of all layouts for row heights between the two
	 * constants given here.
	 */
	static {

		// Row heights from 10 to 63 pixels are tried. Each accepted one takes the next slot, so
		// the tables are sorted by ascending row height and hold at most maxNumLayouts entries.
		final int MAX_TABLE_WIDTH = 64 - 1;
		final int MIN_TABLE_WIDTH = 0x0A;

		// The number of layouts stored so far.
		int x = 0;

		for (int moduleCount = MIN_TABLE_WIDTH; moduleCount <= MAX_TABLE_WIDTH; moduleCount++)
		{

			// The pitch is 1.2 times the row height, rounded. For 10: pitch (120+5)/10 = 12,
			// quietZone 1, quietOffset 1, cell 11 x 9. Both are odd, so the layout is kept.
			final int pitch = (moduleCount * 12 + 5) / 10;
			final int quietZone = pitch / 8;
			final int quietOffset = moduleCount / 8;
			final int innerWidth = pitch - quietZone;
			final int innerHeight = moduleCount - quietOffset;

			// Only layouts with an odd cell width and height are used.
			if (innerWidth % 2 != 0 && innerHeight % 2 != 0) {

				// This gives the largest disc size that fits in this cell.
				int alignFinder = -1;

				/**
				 * Leave a space of 2 around the disc. If not even the smallest
				 * disc fits, the layout is not used.
				 */
				for (int finder = 0; finder < minWidths.length; finder++) {

					// For the 11 x 9 cell: 9 >= 9 and 7 >= 5, so size 0 fits. Size 1 needs 11 x 7
					// and fails.
					if (innerWidth - 2 >= minWidths[finder]
							&& innerHeight - 2 >= minHeights[finder]) {

						// The largest size that fits so far.
						alignFinder = finder;

					} else {
						// Disc sizes only grow, so the first size that does not fit ends the
						// search.
						break;
					}

				}

				if (alignFinder >= 0) {

					pitches[x] = pitch;
					moduleCounts[x] = moduleCount;
					quietZones[x] = quietZone;
					quietOffsets[x] = quietOffset;
					innerWidths[x] = innerWidth;
					innerHeights[x] = innerHeight;
					// Six corners plus a copy of point 0, so drawing the line from point i to
					// point i+1 closes the outline.
					alignPositions[x] = new int[7];
					alignCoords[x] = new int[7];

					/**
					 * These are the points of the hexagonal outline of a cell.
					 * The last point closes the outline.
					 */
					// Points 0 and 5
					alignPositions[x][0] = alignPositions[x][5] = innerWidth - 1;
					// Point 1
					alignPositions[x][1] = innerWidth / 2;
					// Point 4
					alignPositions[x][4] = innerWidth / 2;
					// Points 2 and 3
					alignPositions[x][2] = alignPositions[x][3] = 0;

					// Points 0, 2
					alignCoords[x][0] = alignCoords[x][2] = moduleCount / 4;
					// Point 1 is the top apex at y 0, point 4 the bottom apex at the full row
					// height.
					alignCoords[x][1] = 0;
					// Point 4
					alignCoords[x][4] = moduleCount;
					// Points 3 and 5
					alignCoords[x][3] = alignCoords[x][5] = alignCoords[x][4]
							- moduleCount / 4;

					// Point 6
					alignPositions[x][6] = alignPositions[x][0];
					// This copy of point 0 is what lets the outline loop stop at length - 1.
					alignCoords[x][6] = alignCoords[x][0];

					finderSizes[x] = minWidths[alignFinder];
					// For row height 10: ys[0] = 2 and ys[3] = 8, so the disc offset is 2 + (8 - 2
					// - 5 + 1)/2 = 3.
					finderHeights[x] = minHeights[alignFinder];

					// Center the disc horizontally.
					alignStarts[x] = (innerWidth - minWidths[alignFinder]) / 2;
					// Center the disc vertically within the straight part of
					// the outline.
					alignOffsets[x] = alignCoords[x][0] + (alignCoords[x][3]
							- alignCoords[x][0] - minHeights[alignFinder] + 1)
							/ 2;

					// Store the current disc size's index.
					alignIndex[x] = alignFinder;

					x++;
				}

			}

		}

		// Only entries below layoutCount are valid. Later slots stay zero or null.
		layoutCount = x;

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
	public final int cellWidth;

	/**
	 * The viewable height of the screen, which is at most 400.
	 */
	public final int cellHeight;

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
	private final int cellPitchY;

	/**
	 * The part of the pitch that is not covered by a cell.
	 */
	private final int quietZone;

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
	public final int finderWidth;

	/**
	 * The height of the disc drawn in a cell.
	 */
	public final int finderHeight;

	/**
	 * The x offset of the disc within a cell.
	 */
	public final int alignStartX;

	/**
	 * The y offset of the disc within a cell.
	 */
	public final int alignStartY;

	/**
	 * The index of the disc size, which is also its row in the disc image.
	 */
	public final int alignIndexOut;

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
		this.cellWidth = width < HORIZONTAL_LIMIT ? width : HORIZONTAL_LIMIT;
		this.cellHeight = height < VERTICAL_LIMIT ? height : VERTICAL_LIMIT;

		// Center the rectangle on the screen.
		this.offsetX = (width - cellWidth) / 2;
		this.offsetY = (height - cellHeight) / 2;

		// Constants.
		// Minimum number of columns allowed.
		final int MIN_NUM_COLS = 17;

		// Text columns of the lower panel.
		int panelColumns;
		// Text rows of the lower panel.
		int panelRows;

		// Height of the smallest row, used for the smallest board.
		int moduleCount = moduleCounts[0];

		// This is the height left below the smallest possible board, which bounds the text panel.
		int height2 = cellHeight - moduleCount * dy;

		// Leave 3 pixels of space around the inner edge of the panel.
		// The 6 accounts for both edges.
		int xCols = (cellWidth - 6) / 8;
		// Font glyphs are 8 pixels square, so these are whole characters and lines.
		int yRows = (height2 - 6) / 8;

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
		// Example: cellHeight 320, smallest board 10*dy = 130, text 4 rows = 38. The panel is 38 +
		// (320 - 168)/3 = 88.
		int panelHeight = textHeight + (cellHeight - (moduleCount * dy
				+ textHeight)) / 3;
		// Limit the size of this area to 88.
		int PANEL_HIGHT_LIMIT = 88;

		this.panelHeight = panelHeight <= PANEL_HIGHT_LIMIT ? panelHeight
				: PANEL_HIGHT_LIMIT;
		this.panelTop = cellHeight - this.panelHeight;

		// Find the first layout that no longer fits.
		int selectedLayout;
		// Both width and height must fit. The +1 leaves room for the bottom edge line of the last
		// row.
		for (selectedLayout = 0; selectedLayout < layoutCount
				// This is the available surface width.
				&& pitches[selectedLayout] * dx - quietZones[selectedLayout]
						<= cellWidth
				// This is the available surface height.
				&& moduleCounts[selectedLayout] * dy + 1
						<= this.panelTop; selectedLayout++) {}

		// Step back to the largest layout that fits.
		if (selectedLayout > 0) {
			// If even layout 0 does not fit, layout 0 is still used, so the board can exceed the
			// area on very small screens.
			selectedLayout--;
		}

		this.cellPitch = pitches[selectedLayout];
		this.cellPitchY = moduleCounts[selectedLayout];
		this.quietZone = quietZones[selectedLayout];
		this.innerOffset = quietOffsets[selectedLayout];
		this.innerWidth = innerWidths[selectedLayout];
		this.innerHeight = innerHeights[selectedLayout];
		this.xs = alignPositions[selectedLayout];
		this.ys = alignCoords[selectedLayout];
		this.finderWidth = finderSizes[selectedLayout];
		this.finderHeight = finderHeights[selectedLayout];
		this.alignStartX = alignStarts[selectedLayout];
		this.alignStartY = alignOffsets[selectedLayout];
		this.alignIndexOut = alignIndex[selectedLayout];

		// Center the board above the lower panel.
		this.originX = (cellWidth - (this.cellPitch * dx - this.quietZone)) / 2;
		this.originY = (this.panelTop
				- (this.cellPitchY * dy + 1)) / 2;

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
		return originY + (rowIndex - 1) * cellPitchY;

	}

}
