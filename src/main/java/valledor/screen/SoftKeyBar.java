/*
 * Lays out left and right soft key labels in a strip along the bottom of a pane of the given size,
 * and turns soft-key presses or taps on a label into a pending action. A command of 0 turns that
 * key off, so it is not laid out, hit-tested, triggered or drawn. layout must run after the labels
 * and commands are set, because it works out hasSoftKeys and the label rectangles; ListMenu calls
 * it from its own layout.
 */
package valledor.screen;

import javax.microedition.lcdui.Graphics;

import app.text.LayoutSpacing;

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
		// When both commands are 0, the strip gets zero height, so it takes no room at the bottom
		// of the pane.
		hasSoftKeys = leftCommand != 0 || rightCommand != 0;

		// y is the line just above the strip. For example, with a height of 320 and a font height
		// of 14, y is 304, the bar starts at 305 and height - y gives 16.
		int y = height - (hasSoftKeys ? getFontSlot(3).getHeight() + 2 : 0);
		setPosX(0);
		setPosY(y + 1);
		setWidth(width);
		setHeight(height - y);

		if (leftCommand != 0) {
			leftLabelX = getPosX();
			leftLabelY = y + 1;
			leftLabelWidth = getFontSlot(3).stringWidth(leftLabel);
			leftLabelHeight = getFontSlot(3).getHeight() + 1;
		}
		if (rightCommand != 0) {
			// The right label is flush with the bar's right edge, so its width is worked back from
			// that edge and comes out as the label's string width.
			rightLabelX = getPosX() + getWidth() - getFontSlot(3).stringWidth(rightLabel);
			rightLabelY = y + 1;
			rightLabelWidth = getPosX() + getWidth() - rightLabelX;
			rightLabelHeight = getFontSlot(3).getHeight() + 1;
		}
	}

	public final void onPointerPressed(int x, int y) {
		if (leftCommand != 0 && isPointInRect(leftLabelX, leftLabelY, leftLabelX + leftLabelWidth, leftLabelY + leftLabelHeight, x, y)) {
			setPendingAction(leftCommand);
			return;
		}
		if (rightCommand != 0 && isPointInRect(rightLabelX, rightLabelY, rightLabelX + rightLabelWidth, rightLabelY + rightLabelHeight, x, y)) {
			setPendingAction(rightCommand);
			return;
		}
	}

	public final void onKeyPressed(int keyCode, int gameAction) {
		if (keyCode == LayoutSpacing.leftSoftKey && leftCommand != 0) {
			setPendingAction(leftCommand);
		} else
		if (keyCode == LayoutSpacing.rightSoftKey && rightCommand != 0) {
			setPendingAction(rightCommand);
		}
	}

	public final void paint(Graphics graphics) {
		if (!isVisible())
			return;

		// paint soft keys
		graphics.setColor(getPaletteColor(2));
		graphics.fillRect(getPosX(), getPosY(), getWidth(), getHeight2());
		graphics.setColor(getPaletteColor(3));
		graphics.setFont(getFontSlot(3));
		if (leftCommand != 0) {
			graphics.drawString(leftLabel, getPosX(), getPosY() + getHeight2() - 1, Graphics.BOTTOM | Graphics.LEFT);
		}
		if (rightCommand != 0) {
			graphics.drawString(rightLabel, getPosX() + getWidth() - 1, getPosY() + getHeight2() - 1, Graphics.BOTTOM | Graphics.RIGHT);
		}

		setVisible(false);
	}
}
