package valledor.screen;

import javax.microedition.lcdui.Graphics;

/**
 * Bar along the bottom of the screen showing the left and right soft key labels; a command of 0
 * means that key is absent.
 */
public final class SoftKeyBar extends FontConfig {

	boolean hasSoftKeys;

	String leftLabel;
	int leftCommand;
	private int leftLabelX;
	private int leftLabelY;
	private int leftLabelWidth;
	private int leftLabelHeight;

	String rightLabel;
	int rightCommand;
	private int rightLabelX;
	private int rightLabelY;
	private int rightLabelWidth;
	private int rightLabelHeight;

	private int width, height;

	public SoftKeyBar(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public final void layout() {
		// With no command on either side the bar has zero height and takes no room.
		hasSoftKeys = leftCommand != 0 || rightCommand != 0;

		int y = height - (hasSoftKeys ? getFont(3).getHeight() + 2 : 0);
		setX(0);
		// The bar starts 1 pixel below the split line y; the labels use y + 1 as their top.
		setY(y + 1);
		setWidth(width);
		setHeight(height - y);

		if (leftCommand != 0) {
			leftLabelX = getX();
			leftLabelY = y + 1;
			leftLabelWidth = getFont(3).stringWidth(leftLabel);
			leftLabelHeight = getFont(3).getHeight() + 1;
		}
		if (rightCommand != 0) {
			// The right label is right-aligned, so its hit box is measured back from the right
			// edge by the label width.
			rightLabelX = getX() + getWidth() - getFont(3).stringWidth(rightLabel);
			rightLabelY = y + 1;
			rightLabelWidth = getX() + getWidth() - rightLabelX;
			rightLabelHeight = getFont(3).getHeight() + 1;
		}
	}

	/**
	 * Only sides with a nonzero command respond; the left label is tested first.
	 */
	public final void handlePointer(int x, int y) {
		if (leftCommand != 0 && contains(leftLabelX, leftLabelY, leftLabelX + leftLabelWidth, leftLabelY + leftLabelHeight, x, y)) {
			fire(leftCommand);
			return;
		}
		if (rightCommand != 0 && contains(rightLabelX, rightLabelY, rightLabelX + rightLabelWidth, rightLabelY + rightLabelHeight, x, y)) {
			fire(rightCommand);
			return;
		}
	}

	public final void handleKeyEvent(int keyCode, int gameAction) {
		if (keyCode == Main.keys.LEFT_KEY && leftCommand != 0) {
			fire(leftCommand);
		} else
		if (keyCode == Main.keys.RIGHT_KEY && rightCommand != 0) {
			fire(rightCommand);
		}
	}

	public final void paint(Graphics graphics) {
		if (!isVisible())
			return;

		// paint soft keys
		graphics.setColor(getColor(2));
		graphics.fillRect(getX(), getY(), getWidth(), getHeight());
		graphics.setColor(getColor(3));
		graphics.setFont(getFont(3));
		if (leftCommand != 0) {
			// Labels are anchored 1 pixel above the bottom edge.
			graphics.drawString(leftLabel, getX(), getY() + getHeight() - 1, Graphics.BOTTOM | Graphics.LEFT);
		}
		if (rightCommand != 0) {
			graphics.drawString(rightLabel, getX() + getWidth() - 1, getY() + getHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
		}

		invalidate(false);
	}
}
