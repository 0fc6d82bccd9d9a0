package telrafen.game.sumup.gameobject;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import telrafen.game.sumup.screen.GameScreen;

/**
 * Holds one grid value with its column and row, turns them into pixel offsets, and draws the
 * matching bitmap from GameScreen.numbers. Row 1 of that table is used when selected, row 2 when
 * tip, otherwise row 0, always indexed by value - 1. startSlide() records a start time, and each
 * later paint() draws the bitmap shifted upward by a shrinking amount until ANIM_DURATION has
 * passed. After x or y change, updatePos() must run, because paint() reads only xPos and yPos.
 */
public class Cell {
	public static final int CELL_WID = 154;
	public static final long ANIM_DURATION = 100;
	/**
	 * value must be at least 1, since paint() indexes the bitmap table with value - 1.
	 */
	public int value, x, y, xPos, yPos;
	public boolean selected, tip, animating;
	RectF rect, rectStroke;
	Paint rPaint = new Paint(), tPaint = new Paint(),
			strokePaint = new Paint(), tipPaint = new Paint();
	float animDest;
	public long animTime;
	Paint[] cellPaint;
	Paint textPaint;

	public Cell(int value, int x, int y) {
		this.value = value;
		this.x = x;
		this.y = y;
		updatePos();

		rPaint.setARGB(255, 240, 20, 150);
		tPaint.setTextSize(50);
		strokePaint.setARGB(155, 50, 50, 200);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(8);
		tipPaint.setARGB(255, 250, 90, 3);
		// Entries 0 to 5 and 6 to 11 get two colour gradients, and entries 12 to 49 are all set to
		// near-white.
		cellPaint = new Paint[50];
		for (int i = 0; i < cellPaint.length; i++)
			cellPaint[i] = new Paint();
		for (int i = 0; i < 6; i++)
			cellPaint[i].setARGB(255, 255 - 30 * i, 230, i * 70 + 0);
		for (int i = 0; i < 6; i++)
			cellPaint[i + 6].setARGB(255, i * 50 + 70, 200 - 50 * i, 255 - 70
					* i);
		for (int i = 12; i < 50; i++)
			cellPaint[i].setARGB(255, 250, 250, 250);

		textPaint = new Paint();
		textPaint.setTextSize(100);
		textPaint.setFakeBoldText(true);
	}

	public void updatePos() {
		// For example, column 2 gives xPos 2 * 154 = 308 pixels from the table's left edge.
		xPos = x * CELL_WID;
		yPos = y * CELL_WID;
		// The inner rect starts 6 pixels in and ends at CELL_WID - 12, so it is 136 pixels wide;
		// rectStroke covers the full 154-pixel square.
		rect = new RectF(GameScreen.tableX + xPos + 6, GameScreen.tableY + yPos
				+ 6, GameScreen.tableX + xPos + CELL_WID - 12, GameScreen.tableY
				+ yPos + CELL_WID - 12);
		rectStroke = new RectF(GameScreen.tableX + xPos, GameScreen.tableY
				+ yPos, GameScreen.tableX + xPos + CELL_WID, GameScreen.tableY
				+ yPos + CELL_WID);
	}

	public void paint(Canvas c) {
		Bitmap bmp;
		if (selected)
			bmp = GameScreen.numbers[1][value - 1];
		else if (tip)
			bmp = GameScreen.numbers[2][value - 1];
		else
			bmp = GameScreen.numbers[0][value - 1];
		if (animating) {
			// slide down from one cell above into place over ANIM_DURATION
			float distance = CELL_WID * (1 - ((System.currentTimeMillis() - animTime) / (float) ANIM_DURATION));
			if (distance < 0)
				distance = 0;
			// save() and restore() keep the upward translate from shifting whatever is drawn on
			// the canvas afterwards.
			c.save();
			c.translate(0, -distance);
			c.drawBitmap(bmp, GameScreen.tableX + xPos, GameScreen.tableY + yPos, null);
			c.restore();
			// The flag is cleared only by a paint() call made after the duration has passed, so
			// the slide finishes on a later frame.
			if (System.currentTimeMillis() - animTime > ANIM_DURATION) {
				animating = false;
			}
		} else
			c.drawBitmap(bmp, GameScreen.tableX + xPos,  GameScreen.tableY + yPos, null);
	}

	public void startSlide() {
		animating = true;
		animTime = System.currentTimeMillis();
	}

	@Override
	public String toString() {
		return (value + " " + x + " " + y);
	}
}
