/*
 * Animates a busy indicator: a small block slides back and forth along a horizontal track that
 * spans the middle half of the pane. layout must run first to set the track ends, the step and the
 * direction. Each takeAction then moves the block one step and reverses it at either end, and
 * paint draws the background, the track and the block.
 */
package valledor.screen;

import javax.microedition.lcdui.Graphics;

public final class ShuttleBar extends FontConfig {

	// bar size
	private int trackStart;
	private int trackEnd;
	private int barHeight;

	// animation
	private int stepSize;
	private int cursorX;
	private int cursorY;
	private int direction;

	public ShuttleBar(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	public final void layout() {
		trackStart = getPosX() + (getWidth() >> 2);
		trackEnd = getPosX() + ((getWidth() >> 2) * 3);
		stepSize = (trackEnd - trackStart + 1) / 10;
		cursorX = trackStart;
		cursorY = getPosY() + (getHeight2() >> 1) - 5;
		barHeight = 10;
		direction = 1;
	}

	public final int takeAction() {
		cursorX += stepSize * direction;
		// The block is stepSize pixels wide, so on reaching trackEnd it is pulled back one step to
		// stay inside the track. For example, with a track from 25 to 75 and a step of 5, a move
		// from 70 to 75 sets the block back to 70 and it covers 70 to 74.
		if (cursorX >= trackEnd) {
			cursorX = trackEnd - stepSize;
			direction = -1;
		} else if (cursorX <= trackStart) {
			cursorX = trackStart;
			direction = 1;
		}

		return super.takeAction();
	}

	/**
	 * Paint the screen.
	 * 
	 * @param graphics
	 *            The graphics device to paint on.
	 */
	public final void paint(Graphics graphics) {
		graphics.setColor(getPaletteColor(0));
		graphics.fillRect(getPosX(), getPosY(), getWidth(), getHeight2());
		graphics.setColor(getPaletteColor(2));
		graphics.fillRect(trackStart, cursorY, trackEnd - trackStart + 1, barHeight);
		graphics.setColor(getPaletteColor(1));
		graphics.fillRect(cursorX, cursorY, stepSize, barHeight);
	}
}
