/*
 * Builds a ranking table once, at construction, from a TourScreen, and draws it one row at a time.
 * Rows are kept in four parallel arrays indexed by the inherited cursor: each add method fills the
 * slot at cursor and then calls nextRow. drawRow shows a title for slots with no row data and
 * otherwise lays out up to four columns. highlight and scores change how a slot is drawn.
 */
import javax.microedition.lcdui.Graphics;

public final class ScoreTable extends TextPanel {

	/**
	 * Holds up to four encoded columns per row (rank, name, value and end marker), left null for
	 * title or blank slots.
	 */
	private byte[][][] rows;
	private boolean[] highlight;
	private boolean[] active;
	/**
	 * When nonzero, drawRow prints this number in place of column 2.
	 */
	private int[] scores;

	public ScoreTable(int size, TourScreen screen) {
		super(size, DrawingUtil.font);
		this.rows = null;
		this.highlight = null;
		this.active = null;
		this.scores = null;

		// There are 127 fixed slots with no bound check. Going past them throws, which the item
		// loop catches, so building stops there.
		this.rows = new byte[127][][];
		this.active = new boolean[127];
		this.highlight = new boolean[127];
		this.scores = new int[127];

		buildRows(screen);
	}

	/**
	 * The layout runs: title 210, two blanks, the highlighted title 175, then the ranking list or
	 * message 177, four blanks, and per item a highlighted icon row followed by the best and own
	 * entries.
	 */
	private void buildRows(TourScreen ts) {
		addTitle(DrawingUtil.text(210));

		nextRow();
		nextRow();

		this.highlight[this.cursor] = true;

		addTitle(DrawingUtil.text(175));

		nextRow();

		if (ts.extraCount == 0) {
			nextRow();
			addMessage(DrawingUtil.text(177), false);
		} else {
			for (int i = 0; i < ts.extraCount; i++) {
				// totalRank is the player's overall rank. A rank within the list is marked inline;
				// a rank above 3 also appends the player's own row.
				if (ts.totalRank == (i + 1)) {
					addHighlightedRow(">> " + (i + 1) + ".",
							ts.getExtraName(i), ts.getExtraValue(i) + " PTS", " <<");
				} else {
					addRow((i + 1) + ".", ts.getExtraName(i),
							ts.getExtraValue(i) + " PTS");
				}
			}
		}

		// A rank of 1 to 3 is marked inside the list when the list reaches that far. A larger rank
		// gets its own row, with the name cut to five characters, so "Maximilian" becomes "Maxim".
		if (ts.totalRank > 3) {
			String name = Settings.playerName;

			if (name.length() > 5) {
				name = name.substring(0, 5);
			}

			addHighlightedRow(">> " + ts.totalRank + ".", name, ts.totalPoints
					+ " PTS", " <<");
		}

		nextRow();
		nextRow();
		nextRow();
		nextRow();

		try {
			for (int i = 0; i < ts.itemCount; i++) {
				// The highlight is set before addIconRow fills this slot, so the icon row is drawn
				// boxed.
				this.highlight[this.cursor] = true;

				addIconRow(DrawingUtil.text(179 + i), ts.getItemPoints(i) + " PTS");

				nextRow();

				if (ts.getExtra(i) > 0) {
					// getPlace of 1 means the player's row replaces the "1." entry. A tier below
					// 2 stores the number in scores, so drawRow prints it instead of the column 2
					// text.
					if (ts.getPlace(i) != 1) {
						if (ts.getTier(i) < 2) {
							// scores is written before addRow, because both use the same cursor
							// slot.
							this.scores[this.cursor] = ts.getExtra(i);
						}
						addRow("1.", ts.getNote(i), ts.getExtra(i) + "");
					}

					if (ts.getPlace(i) > 0) {
						String name = Settings.playerName;

						if (name.length() > 5) {
							name = name.substring(0, 5);
						}

						if (ts.getTier(i) < 2) {
							this.scores[this.cursor] = ts.getResult(i);
						}

						addHighlightedRow(">> " + ts.getPlace(i) + ".", name,
								(ts.getResult(i) + "") + "", " <<");
					}
				} else {
					nextRow();
					addMessage(DrawingUtil.text(177), false);
				}

				nextRow();
				nextRow();
				nextRow();
				nextRow();
			}
		} catch (Exception e) {
			// Exceptions are swallowed, and the table keeps whatever rows were added before the
			// failure.
			e.getMessage();
		}
	}

	/**
	 * Column 0 takes already-encoded text, and column 1 stays null. Every add method allocates
	 * four columns, so drawRow's length check holds for each active row.
	 */
	private void addIconRow(byte[] bs, String s) {
		this.active[this.cursor] = true;
		this.rows[this.cursor] = new byte[4][];
		this.rows[this.cursor][0] = bs;
		this.rows[this.cursor][2] = this.font.encode(s);
		nextRow();
	}

	private void addRow(String s0, String s1, String s2) {
		this.active[this.cursor] = true;
		this.rows[this.cursor] = new byte[4][];
		this.rows[this.cursor][0] = this.font.encode(s0);
		this.rows[this.cursor][1] = this.font.encode(s1);
		this.rows[this.cursor][2] = this.font.encode(s2);
		nextRow();
	}

	private void addHighlightedRow(String s0, String s1, String s2, String s3) {
		this.active[this.cursor] = true;
		this.rows[this.cursor] = new byte[4][];
		this.rows[this.cursor][0] = this.font.encode(s0);
		this.rows[this.cursor][1] = this.font.encode(s1);
		this.rows[this.cursor][2] = this.font.encode(s2);
		this.rows[this.cursor][3] = this.font.encode(s3);
		nextRow();
	}

	/**
	 * Highlighted rows get a 9-pixel box starting one pixel above y. Plain rows get a stripe whose
	 * grey alternates: row 0 gives 0xA0 and row 1 gives 0x80. With rowWidth 160, column 0 ends at
	 * x+40, the name starts at x+47, the value ends at x+140 and the marker starts at x+140.
	 */
	public final void drawRow(Graphics g, int row, int x, int y) {

		if (this.highlight[row]) {
			g.setColor(0x888888);
			g.fillRect(x, y - 1, this.rowWidth, 9);

			g.setColor(0xAAAAAA);
			g.drawRect(x, y - 1, this.rowWidth, 9);
		}

		if (this.active[row] == false) {
			this.font.draw(g, titleOf(row), x, y);
		} else {
			if (this.highlight[row] == false) {
				g.setColor(
						0x80 + (0x20 * ((row + 1) % 2)),
						0x80 + (0x20 * ((row + 1) % 2)),
						0x80 + (0x20 * ((row + 1) % 2)));
				g.fillRect(x, y - 1, this.rowWidth, 9);
				this.font.draw(g, this.rows[row][0], (x + (this.rowWidth / 4)
						- this.font.width(this.rows[row][0])), y);
			} else {
				// Highlighted rows draw column 0 from the left edge instead of right-aligned.
				this.font.draw(g, this.rows[row][0], x, y);
			}

			this.font.draw(g, this.rows[row][1], (x + ((1 * this.rowWidth) / 4) + 7), y);

			if (this.scores[row] == 0) {
				this.font.draw(
						g,
						this.rows[row][2],
						((x + ((7 * this.rowWidth) / 8)) - this.font
								.width(this.rows[row][2])), y);
			} else {
				this.font
						.draw(g,
								this.scores[row],
								((x + ((7 * this.rowWidth) / 8)) - this.font
										.width(this.scores[row])), y);
			}

			if (this.rows[row].length > 3) {
				this.font.draw(g, this.rows[row][3], (x + ((7 * this.rowWidth) / 8)),
						y);
			}
		}
	}

}
