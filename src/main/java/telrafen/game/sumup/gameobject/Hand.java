package telrafen.game.sumup.gameobject;

import android.graphics.Canvas;

import telrafen.game.sumup.screen.GameScreen;

/**
 * Draws the hand bitmap moving in a straight line from the start cell toward the end cell, offset
 * 23 and 77 pixels from the start cell's corner. The motion restarts every 1500 ms because elapsed
 * time is taken modulo the duration, so the hand jumps back to the start and repeats.
 */
public class Hand {
	long startTime;
	float startX, startY, xLen, yLen;
	static final float duration = 1500;
	float interpolation;

	public Hand(Cell cs, Cell ce) {
		startTime = System.currentTimeMillis();
		startX = GameScreen.tableX + cs.xPos + 23;
		startY = GameScreen.tableY + cs.yPos + 77;
		 xLen = ce.xPos - cs.xPos;
		 yLen = ce.yPos - cs.yPos;
	}

	public void draw(Canvas c) {
		// Example: 2250 ms after construction, (2250 % 1500) / 1500 = 0.5, so the hand is halfway
		// along.
		interpolation = ((System.currentTimeMillis() - startTime) % duration)
				/ duration;
		c.drawBitmap(GameScreen.hand, startX + interpolation * xLen, startY
				+ interpolation * yLen, null);
	}
}
