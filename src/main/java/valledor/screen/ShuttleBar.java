package valledor.screen;

import javax.microedition.lcdui.Graphics;

/**
 * Busy indicator: a block that moves back and forth across the middle half of the pane.
 */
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
		super(0, 0, width, height);
	}

	public final void layout() {
		trackStart = getX() + (getWidth() >> 2);
		trackEnd = getX() + ((getWidth() >> 2) * 3);
		// The block is one tenth of the track wide and moves its own width each update.
		stepSize = (trackEnd - trackStart + 1) / 10;
		cursorX = trackStart;
		cursorY = getY() + (getHeight() >> 1) - 5;
		barHeight = 10;
		direction = 1;
	}

	public final int update() {
		cursorX += stepSize * direction;
		if (cursorX >= trackEnd) {
			// At the right end the block is pulled back by one step so it stays inside the track
			// before reversing.
			cursorX = trackEnd - stepSize;
			direction = -1;
		} else if (cursorX <= trackStart) {
			cursorX = trackStart;
			direction = 1;
		}

		return super.update();
	}

	/**
	 * Paint the screen.
	 * 
	 * @param graphics
	 *            The graphics device to paint on.
	 */
	public final void paint(Graphics graphics) {
		graphics.setColor(getColor(0));
		graphics.fillRect(getX(), getY(), getWidth(), getHeight());
		graphics.setColor(getColor(2));
		graphics.fillRect(trackStart, cursorY, trackEnd - trackStart + 1, barHeight);
		graphics.setColor(getColor(1));
		graphics.fillRect(cursorX, cursorY, stepSize, barHeight);
	}
}
