/**
 * Lays out a block of text inside a part of the screen.
 */
public final class PanelLayout {

	public final int originX;

	public final int originY;

	public final int width;

	public final int height;

	private int paddingX;

	private int paddingY;

	private int marginX;

	private int marginY;

	private int stepY;

	/**
	 * The slot selects the part of the screen: 1 the area above the lower
	 * panel, 2 the lower panel, 3 the whole drawing area.
	 * 
	 * @param boardLayout
	 *            The layout of the screen.
	 * @param textColumns
	 *            The number of text columns.
	 * @param textRows
	 *            The number of text rows.
	 * @param slotType
	 *            The part of the screen.
	 * @param anchor
	 *            The alignment bits.
	 * @param opaque
	 *            Whether a frame is drawn around the text.
	 * @return The layout, or null for an unknown slot.
	 */
	public static PanelLayout createForSlot(BoardLayout boardLayout,
			int textColumns, int textRows, int slotType, int anchor,
			boolean opaque) {

		switch (slotType) {
		case 1:
			return new PanelLayout(textColumns, textRows, 0, 0,
					boardLayout.viewWidth, boardLayout.panelTop, anchor,
					opaque);
		case 2:
			return new PanelLayout(textColumns, textRows, 0,
					boardLayout.panelTop, boardLayout.viewWidth,
					boardLayout.panelHeight, anchor, opaque);
		case 3:
			return new PanelLayout(textColumns, textRows, 0, 0,
					boardLayout.viewWidth, boardLayout.viewHeight, anchor,
					opaque);
		default:
			// Any other slot gives null, which drawPanel would pass on and dereference. Callers
			// must use 1 to 3.
			return null;
		}

	}

	/**
	 * The anchor bits 0x4 and 0x8 align the text left or right, 0x10 and 0x20
	 * align it to the top or bottom; otherwise it is centered.
	 */
	private PanelLayout(int textColumns, int textRows, int screenX, int screenY,
			int containerWidth, int containerHeight, int anchor,
			boolean opaque) {

		final int BORDER_INSET = 0;

		// At least 1, so a single row without a frame does not divide by zero.
		int maxRows = Math.max(1, textRows - 1 + (opaque ? 2 : 0));
		int freeVertical = containerHeight - 8 * textRows;

		// Spread the free height between the rows.
		this.stepY = (freeVertical - BORDER_INSET) / maxRows;
		// Limit the vertical seperation between rows. Also ensure positive
		// values.
		stepY = Math.min(Math.max(stepY, 0), 4);

		// This height remains after the glyphs and row gaps and feeds the margin and the outer
		// spacing.
		int freeHeightAfterStep = freeVertical - stepY * (textRows - 1);

		// Vertical margin inside the frame.
		this.marginY = opaque ? (freeHeightAfterStep / 4)
				: BORDER_INSET;
		// Limit this margin to between 2 and 8 pixels.
		this.marginY = Math.min(Math.max(marginY, 2), 8);

		// Vertical padding around the frame.
		this.paddingY = (freeHeightAfterStep - this.marginY * 2) / 2;
		this.paddingY = Math.min(Math.max(this.paddingY, 1), 8);

		int freeHorizontal = containerWidth - 8 * textColumns;

		// Horizontal margin inside the frame.
		this.marginX = opaque ? (freeHorizontal / 4)
				: BORDER_INSET;
		// Limit the margin to between 2 and 8.
		this.marginX = Math.min(Math.max(this.marginX, 2), 8);

		// Horizontal padding around the frame.
		this.paddingX = (freeHorizontal - this.marginX * 2) / 2;
		this.paddingX = Math.min(Math.max(this.paddingX, 1), 8);

		// The size of the frame around the text.
		this.width = 8 * textColumns + this.marginX * 2;
		// Gaps only fall between rows. For 3 rows with stepY 4 and margin 2: 12*3 - 4 + 4 = 36.
		this.height = (8 + this.stepY) * textRows - this.stepY
				+ this.marginY * 2;

		// Bit 0x4 wins over 0x8 when both are set, and 0x10 over 0x20 below.
		this.originX = (anchor & 0x4) != 0 ? (screenX + this.paddingX)
				: (anchor & 0x8) != 0
						? (screenX + containerWidth - this.width - this.paddingX
								- 1)
						: (screenX + (containerWidth - this.width) / 2);

		this.originY = (anchor & 0x10) != 0 ? (screenY + this.paddingY)
				: (anchor & 0x20) != 0
						? (screenY + containerHeight - this.height
								- this.paddingY - 1)
						: (screenY + (containerHeight - this.height) / 2);

	}

	/**
	 * This is analogous to {@link BoardLayout#columnX(int)}
	 * 
	 * @param columnIndex
	 *            The text column.
	 * @return The x coordinate of the column.
	 */
	public final int columnX(int columnIndex) {
		// Columns are one glyph (8 pixels) apart inside the frame margin.
		return originX + marginX + 8 * columnIndex;
	}

	/**
	 * This is analogous to {@link BoardLayout#rowY(int)}
	 * 
	 * @param rowIndex
	 *            The text row.
	 * @return The y coordinate of the row.
	 */
	public final int rowY(int rowIndex) {
		return originY + marginY + (8 + stepY) * rowIndex;
	}

}
