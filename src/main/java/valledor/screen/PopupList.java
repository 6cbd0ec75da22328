package valledor.screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.text.LayoutSpacing;

/**
 * Popup menu that slides up from the bottom of its bounds and lets the user pick one item with
 * keys or pointer; the left command fires on a pick.
 */
public final class PopupList extends FontConfig {

	// size of popup list
	private int popupX;
	private int popupY;
	private int popupWidth;
	private int popupHeight;

	// list of items
	String[] items;
	private int visibleRows;
	private int topIndex;

	// animation
	private int targetY;
	private int stepSize;
	private boolean settled;

	// scrolling arrows (12x12 pixels each)
	private int downArrowX;
	private int downArrowY;
	private int upArrowX;
	private int upArrowY;
	private int rightDownArrowX;
	private int rightDownArrowY;
	private int rightUpArrowX;
	private int rightUpArrowY;
	private boolean scrollable;

	private int selectedOffset;

	// left and right command
	int leftCommand;
	int rightCommand;

	/**
	 * The x and y arguments are ignored and the popup always starts at the origin; only width and
	 * height are kept.
	 */
	public PopupList(int x, int y, int width, int height) {
		super(0, 0, width, height);
	}

	/**
	 * Selects a particular item within the list.
	 */
	private void selectIndex(int index) {
		if (topIndex + selectedOffset == index) return;

		// Snaps the window to a page boundary, e.g. 10 rows shown and index 23 gives topIndex 20
		// and offset 3.
		selectedOffset = index % visibleRows;
		topIndex = index - selectedOffset;

		// Near the end the window is pulled back so the last page stays full, e.g. 25 items, 10
		// rows, index 23 gives topIndex 15 and offset 8.
		if (topIndex > items.length - visibleRows) {
			topIndex = items.length - visibleRows;
			selectedOffset = index - topIndex;
		}
		// Lists shorter than visibleRows make the clamp above negative, so topIndex is held at 0.
		if (topIndex < 0) topIndex = 0;
	}

	/**
	 * Returns the actual index of the item currently selected within the list.
	 */
	public final int getSelectedIndex() {
		return topIndex + selectedOffset;
	}

	/**
	 * Moves the highlight first, scrolls only at the top row, and wraps to the last item from the
	 * very first.
	 */
	private void moveUp() {
		if (selectedOffset > 0) selectedOffset--;
		else if (topIndex > 0) topIndex--;
		else selectIndex(items.length - 1);

		setVisible(true);
	}

	/**
	 * Mirror of moveUp: wraps back to the first item once both the highlight and the window are at
	 * the end.
	 */
	private void moveDown() {
		if (selectedOffset < visibleRows - 1) selectedOffset++;
		else if (topIndex + visibleRows < items.length) topIndex++;
		else selectIndex(0);

		setVisible(true);
	}

	/**
	 * Soft keys are checked by raw key code before game actions, so a soft key that also maps to a
	 * game action never moves the selection.
	 */
	public final void onKeyPressed(int keyCode, int gameAction) {
		if (keyCode == LayoutSpacing.leftSoftKey) {
			setPendingAction(leftCommand);
			return;
		}
		if (keyCode == LayoutSpacing.rightSoftKey) {
			setPendingAction(rightCommand);
			return;
		}

		if (gameAction == Canvas.UP) moveUp();
		else if (gameAction == Canvas.DOWN) moveDown();
		else if (gameAction == Canvas.FIRE) {
			setPendingAction(leftCommand);
		}
	}

	public final void onPointerPressed(int x, int y) {
		// Each pair of arrows shares one action, so the left and right arrows of the same
		// direction behave the same.
		// The arrows take taps only while they are drawn.
		if (settled && scrollable && (isPointInRect(rightDownArrowX, rightDownArrowY, rightDownArrowX + 12, rightDownArrowY + 12, x, y) || isPointInRect(downArrowX, downArrowY, downArrowX + 12, downArrowY + 12, x, y))) {
			moveDown();
			return;
		}
		if (settled && scrollable && (isPointInRect(upArrowX, upArrowY, upArrowX + 12, upArrowY + 12, x, y) || isPointInRect(rightUpArrowX, rightUpArrowY, rightUpArrowX + 12, rightUpArrowY + 12, x, y))) {
			moveUp();
			return;
		}

		// Only the rows take a pick, not the border below the last row.
		if (isPointInRect(popupX, popupY, popupX + popupWidth, popupY + visibleRows * getFontSlot(1).getHeight(), x, y)) {
			// get the index of the item selected
			int relativeIndex = (y - popupY - 1) / getFontSlot(1).getHeight();
			selectIndex(topIndex + relativeIndex);
			setPendingAction(leftCommand);
		}
	}

	/**
	 * Must run after items is set and before takeAction or paint, since it sizes the list from
	 * items.length.
	 */
	public final void layout() {
		settled = false;
		popupX = getPosX() + 12 + 1;
		popupY = getPosY() + getHeight2();
		popupWidth = getWidth() - 12 - 12 - 2;
		popupHeight = 0;

		Font bodyFont = getFontSlot(1);
		// The list may take at most half the pane height, less a 2 pixel border.
		visibleRows = (getHeight2() / 2 - 2) / bodyFont.getHeight();

		if (visibleRows >= items.length) {
			visibleRows = items.length;
			scrollable = false;
			// A short list is placed so its bottom, plus a 2 pixel border, lines up with the
			// bottom of the pane.
			targetY = getPosY() + getHeight2() - (visibleRows * bodyFont.getHeight() + 2);
		} else {
			scrollable = true;

			downArrowX = getPosX();
			downArrowY = getPosY() + getHeight2() - 1 - 12;
			upArrowX = getPosX();
			upArrowY = downArrowY - 12 - 1;
			rightDownArrowX = getPosX() + getWidth() - 1 - 12;
			rightDownArrowY = downArrowY;
			rightUpArrowX = rightDownArrowX;
			rightUpArrowY = upArrowY;

			// Arrows are only laid out when the list needs scrolling, and the popup then rises to
			// mid-height.
			targetY = getHeight2() / 2 - 2;
		}
		// The slide is split into about five steps, so the popup settles after roughly five
		// updates.
		stepSize = (getPosX() + getHeight2() - targetY) / 5;
	}

	public final int takeAction() {
		if (!settled) {
			// The popup grows upward while its bottom edge stays put, and it snaps to targetY on
			// the last step so it never overshoots.
			popupY -= stepSize;
			popupHeight += stepSize;
			if (popupY <= targetY) {
				popupY = targetY;
				settled = true;
			}
			setVisible(true);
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
		if (!isVisible()) return;

		// paint background
		graphics.setColor(getPaletteColor(0));
		// The extra 10 pixels of height let the rounded corners reach below the pane so only the
		// top corners show.
		graphics.fillRoundRect(popupX, popupY, popupWidth - 1, popupHeight + 10, 5, 5);
		graphics.setColor(getPaletteColor(2));
		graphics.drawRoundRect(popupX, popupY, popupWidth - 1, popupHeight + 10, 5, 5);
		graphics.setColor(getPaletteColor(3));

		// draw menu items
		Font bodyFont = getFontSlot(1);
		graphics.setFont(bodyFont);
		for (int i = 0; topIndex + i < items.length && i < visibleRows; i++) {
			if (i == selectedOffset) {
				graphics.setColor(getPaletteColor(2));
				graphics.fillRoundRect(popupX + 1, popupY + i * bodyFont.getHeight(), popupWidth - 2, bodyFont.getHeight(), 5, 5);
				graphics.setColor(getPaletteColor(3));
			}
			graphics.drawString(items[topIndex + i], popupX + (popupWidth >> 1), popupY + i * bodyFont.getHeight() + 1, Graphics.TOP | Graphics.HCENTER);
		}

		// draw the four scroll arrows at the sides
		if (settled && scrollable) {
			graphics.setColor(getPaletteColor(0));
			graphics.fillRect(rightDownArrowX, rightDownArrowY, 12, 12);
			graphics.fillRect(rightUpArrowX, rightUpArrowY, 12, 12);
			graphics.fillRect(downArrowX, downArrowY, 12, 12);
			graphics.fillRect(upArrowX, upArrowY, 12, 12);
			graphics.setColor(getPaletteColor(2));
			graphics.fillTriangle(downArrowX, downArrowY, downArrowX + 12, downArrowY, downArrowX + 6, downArrowY + 12);
			graphics.fillTriangle(upArrowX + 6, upArrowY, upArrowX, upArrowY + 12, upArrowX + 12, upArrowY + 12);
			graphics.fillTriangle(rightDownArrowX, rightDownArrowY, rightDownArrowX + 12, rightDownArrowY, rightDownArrowX + 6, rightDownArrowY + 12);
			graphics.fillTriangle(rightUpArrowX + 6, rightUpArrowY, rightUpArrowX, rightUpArrowY + 12, rightUpArrowX + 12, rightUpArrowY + 12);
		}

		// Clears the dirty flag after a full paint.
		setVisible(false);
	}
}
