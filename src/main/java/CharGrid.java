/**
 * This is basically just a character matrix with functions to write text
 * into its rows.
 */
public final class CharGrid {
	
	/**
	 * This is the inner representation.
	 */
	private char[][] cells;
	
	/**
	 * This constructor is really just a wrapper around a char matrix.
	 * 
	 * @param numCols The number of columns the cells may contain.
	 * @param numRows The number of rows the cells may contain.
	 */
	public CharGrid(int numCols, int numRows) { 
		
		this.cells = new char[numRows][numCols];
		
		// Initialize.
		this.clear();
		
	}
	
	/**
	 * Returns the number of columns.
	 *
	 * @return The number of columns.
	 */
	public final int getWidth() { 
		
		// With zero rows, the width is reported as 0 instead of indexing a missing row.
		return cells.length == 0 ? 0 : cells[0].length;
		
	}
	
	/**
	 * 
	 * @return The number of rows.
	 */
	public final int getHeight() { 
		
		return cells.length;
		
	}
	
	public final char[] getRow(int rowIndex) { 
		
		// The row array itself is returned, so drawing reads the live contents.
		return cells[rowIndex];
	
	}
	
	/**
	 * Writes a string to a row, centered on the column for alignment 1,
	 * ending at it for alignment 8 and starting at it otherwise.
	 *
	 * @param text The text.
	 * @param column The column.
	 * @param rowIndex The row.
	 * @param alignment The alignment.
	 */
	public final void writeAligned(String text, int column, int rowIndex, int alignment) { 
		
		final int x;
		
		switch(alignment) { 
			
		case 1:
			
			// Example: "ABCD" at column 10 starts at 8 and covers 8 to 11.
			x = column - text.length() / 2;
			
			break;
			
		case 8:
			
			// Example: "ABCD" ending at column 10 covers 7 to 10.
			x = column - text.length() + 1;
			
			break;
			
		default:
			
			x = column;
			
			break;
			
		}
		
		// Write the string.
		writeString(text, x, rowIndex);
		
	}
	
	/**
	 * Writes a string to a row starting at column x; characters outside the
	 * grid are skipped.
	 */
	public final void writeString(String text, int x, int rowIndex) { 
		
		if(0 <= rowIndex && rowIndex < cells.length) { 
			
			final int strLen = text.length();
			
			for(int charIndex = 0; charIndex < strLen; charIndex++) { 
				
				final int col = x + charIndex;
				
				// Characters off the grid are dropped, so partly visible strings are allowed.
				if(0 <= col && col < cells[0].length) { 
						
					cells[rowIndex][col] = text.charAt(charIndex);
				
				}
					
			}
			
		}
		
	}
	
	/**
	 * Used to set a char in the grid.
	 * 
	 * @param ch The character.
	 * @param x The column.
	 * @param y The row.
	 */
	public final void setCell(char ch, int x, int y) { 
	
		// There is no bounds check here, unlike writeString, so the indices must be in range.
		cells[y][x] = ch;
		
	}
	
	/**
	 * Fills every row with spaces.
	 */
	public final void clear() { 
		
		for(int rowIndex = 0, limit = cells.length; rowIndex < limit; rowIndex++) { 
			
			 clearRow(rowIndex);
		
		}
		
	}
	

	
	/**
	 * Removes all characters in the respective row.
	 *
	 * @param rowIndex To clear.
	 */
	public final void clearRow(int rowIndex) { 
		
		final char[] row = cells[rowIndex]; 
		
		for(int x = 0, limit = row.length; x < limit; x++) { 
			
			cells[rowIndex][x] = ' ';
			
		}
		
	}
	
	/**
	 * Blanks the given column in every row.
	 * 
	 * @param columnIndex The column to clear.
	 */
	public final void clearColumn(int columnIndex) {
				
		
		for(int y = 0, rowCount = cells.length; y < rowCount; ++y) { 
			
			// Every row has the same length, so the index must be below getWidth().
			cells[y][columnIndex] = ' ';
			
		}
		
		
	}
	
}
