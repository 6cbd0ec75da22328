package valledor.screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.text.LayoutSpacing;

/**
 * Scrolling list with a title header and a soft key bar; layout must run after items is set and
 * before painting.
 */
public class ListMenu extends FontConfig {

	// list dimensions
	private int listTop;
	private int listBottom;
	private int visibleRows;
	private int columnWidth;

	// scrolling arrows
	private boolean hasScrollArrows;
	private int downArrowX;
	private int downArrowY;
	private int downArrowWidth;
	private int downArrowHeight;
	private int upArrowX;
	private int upArrowY;
	private int arrowWidth;
	private int arrowHeight;

	// list of items
	String[] items;
	private int topIndex;
	private int selectedOffset;

	// header title
	String title;

	// menu style
	int style;

	// default option
	int selectCommand;

	private Font font;
	private SoftKeyBar softKeyBar;

	/**
	 * Construct a ListMenu pane with the given bounds.
	 * 
	 * @param x -
	 *            the top left x-coordinate of the pane
	 * @param y -
	 *            the top left y-coordinate of the pane
	 * @param width -
	 *            the width of the pane in pixels
	 * @param height -
	 *            the height of the pane in pixels
	 */
	public ListMenu(int x, int y, int width, int height) {
		// Makes the soft key bar the same size as the pane.
		this(x, y, width, height, width, height);
	}

	/**
	 * Construct a ListMenu pane with the given bounds.
	 * 
	 * @param x -
	 *            the top left x-coordinate of the pane
	 * @param y -
	 *            the top left y-coordinate of the pane
	 * @param width -
	 *            the width of the pane in pixels
	 * @param height -
	 *            the height of the pane in pixels
	 */
	public ListMenu(int x, int y, int width, int height, int softKeyWidth, int softKeyHeight) {
		super(x, y, width, height);
		softKeyBar = new SoftKeyBar(softKeyWidth, softKeyHeight);
		selectedOffset = 0;
		topIndex = 0;
	}

	/**
	 * Returns the actual index of the item currently selected within the list.
	 */
	public final int getSelectedIndex() {
		return topIndex + selectedOffset;
	}

	/**
	 * Sets the left soft key label and command. If the command is 0, the key
	 * will be ignored.
	 * 
	 * @param label -
	 *            the label for the left soft key
	 * @param command -
	 *            the command to execute when the left soft key is pressed
	 */
	public final void setLeftSoftKey(String label, int command) {
		softKeyBar.leftLabel = label;
		softKeyBar.leftCommand = command;
	}

	/**
	 * Sets the right soft key label and command. If the command is 0, the key
	 * will be ignored.
	 * 
	 * @param label -
	 *            the label for the right soft key
	 * @param command -
	 *            the command to execute when the right soft key is pressed
	 */
	public final void setRightSoftKey(String label, int command) {
		softKeyBar.rightLabel = label;
		softKeyBar.rightCommand = command;
	}

	/**
	 * Selects a particular item within the list.
	 */
	public final void scrollTo(int index) {
		if (topIndex + selectedOffset == index) return;

		// Centres the target row in the window, then moves it to the start or end at the list
		// edges.
		selectedOffset = visibleRows / 2;
		topIndex = index - selectedOffset;

		if (topIndex < 0) {
			topIndex = 0;
			// For an index in the top half-window the row stays where it is and the window starts
			// at 0.
			selectedOffset = index;
		}
		// Short lists give a negative topIndex here, since layout keeps visibleRows at most
		// items.length.
		if (topIndex + visibleRows > items.length) {
			topIndex = items.length - visibleRows;
			selectedOffset = index - topIndex;
		}
	}

	/**
	 * Notifies this pane (and all children panes) to redraw.
	 */
	protected final void setVisible(boolean keepDirty) {
		// The soft key bar has its own dirty state and is marked along with this pane.
		super.setVisible(keepDirty);
		softKeyBar.setVisible(keepDirty);
	}
	
	public void layout() {
		// position the soft keys
		softKeyBar.layout();

		// initialize variables
		font = getFontSlot(1);
		// The list starts below the header, which is the title font height plus a 3 pixel gap.
		listTop = getPosY() + getFontSlot(2).getHeight() + 3;
		listBottom = getPosY() + getHeight2() - (softKeyBar.hasSoftKeys ? getFontSlot(3).getHeight() + 2 : 0);
		// Each row is one font height plus a 1 pixel gap, e.g. a 200 pixel area with 14 pixel
		// fonts holds 13 rows.
		visibleRows = (listBottom - listTop + 1) / (font.getHeight() + 1);

		// configure arrow regions
		if (visibleRows >= items.length) {
			visibleRows = items.length;
			hasScrollArrows = false;
		} else {
			hasScrollArrows = true;
			// make the arrows square, sized by the small font
			arrowWidth = smallFont.charWidth('W');
			arrowHeight = smallFont.getHeight();
			// The arrows are made square using the larger of the W width and the font height.
			if (arrowWidth < arrowHeight) {
				arrowWidth = arrowHeight;
			} else {
				arrowHeight = arrowWidth;
			}

			upArrowX = getPosX() + getWidth() - arrowWidth;
			upArrowY = listTop + 1;
			downArrowWidth = arrowWidth;
			downArrowHeight = arrowHeight;
			downArrowX = upArrowX;
			downArrowY = listBottom - downArrowHeight;
		}

		// find the maximum string width
		columnWidth = 0;
		for (int i = 0; i < items.length; i++) {
			int w = font.stringWidth(items[i]);
			if (w > columnWidth) columnWidth = w;
		}
		// 15 pixels of padding, but the column is never wider than the pane.
		columnWidth += 15;
		if (columnWidth > getWidth()) columnWidth = getWidth();

		// initialize variables
		selectedOffset = 0;
		topIndex = 0;
	}

	private void moveUp() {
		if (selectedOffset > 0) selectedOffset--;
		else if (topIndex > 0) topIndex--;
		else scrollTo(items.length - 1);

		setVisible(true);
	}

	private void moveDown() {
		if (selectedOffset < visibleRows - 1) selectedOffset++;
		else if (topIndex + visibleRows < items.length) topIndex++;
		else scrollTo(0);

		setVisible(true);
	}

	public void onKeyPressed(int keyCode, int gameAction) {
		// Left and right move the selection as well as up and down; soft keys are tested only
		// after the game actions.
		if (gameAction == Canvas.UP || gameAction == Canvas.LEFT) moveUp();
		else if (gameAction == Canvas.DOWN || gameAction == Canvas.RIGHT) moveDown();
		else if (gameAction == Canvas.FIRE) setPendingAction(selectCommand);
		else if (keyCode == LayoutSpacing.leftSoftKey) setPendingAction(softKeyBar.leftCommand);
		else if (keyCode == LayoutSpacing.rightSoftKey) setPendingAction(softKeyBar.rightCommand);
	}

	public void onPointerPressed(int x, int y) {
		// respond to soft keys
		if (softKeyBar.hasSoftKeys) {
			softKeyBar.onPointerPressed(x, y);
			int command;
			// Reads the command the bar just fired and passes it on, so a soft key tap does not
			// also select a row.
			if ((command = softKeyBar.takeAction()) != 0) {
				setPendingAction(command);
				return;
			}
		}

		// respond to scroll arrows
		if (hasScrollArrows) {
			if (isPointInRect(upArrowX, upArrowY, upArrowX + arrowWidth, upArrowY + arrowHeight, x, y)) {
				moveUp();
				return;
			}
			if (isPointInRect(downArrowX, downArrowY, downArrowX + downArrowWidth, downArrowY + downArrowHeight, x, y)) {
				moveDown();
				return;
			}
		}

		// respond to list selection
		if (y >= listTop && y <= listBottom && x >= getPosX() && x < getPosX() + columnWidth) {
			int selInd, row = (y - listTop) / (getFontSlot(1).getHeight() + 1);

			// if user hits an item beyond the ones available, ignore it
			if ((selInd = row + topIndex) < items.length) {
				scrollTo(selInd);
				setVisible(true);
				setPendingAction(selectCommand);
			}
		}
	}

	/**
	 * Called when the screen should be painted.
	 * 
	 * @param g
	 *            The graphics device to paint to.
	 */
	public void paint(Graphics g) {
		if (!isVisible()) return;

		// draw background
		g.setColor(getPaletteColor(0));
		g.fillRect(getPosX(), getPosY(), getWidth(), getHeight2());
		g.setFont(font);

		// draw list in default style
		if (style == 0) {
			// draw header text on a highlighted background
			font = getFontSlot(2);
			g.setColor(getPaletteColor(2));
			g.fillRect(getPosX(), getPosY(), getWidth(), font.getHeight() + 2);
			g.setColor(getPaletteColor(3));
			g.setFont(font);
			g.drawString(title, getPosX(), getPosY(), Graphics.TOP | Graphics.LEFT);

			// paint all the list items
			font = getFontSlot(1);
			g.setFont(font);
			for (int i = 0; topIndex + i < items.length && i < visibleRows; i++) {
				if (i == selectedOffset) {
					g.setColor(getPaletteColor(2));
					g.fillRect(getPosX(), listTop + i * (font.getHeight() + 1), getWidth(), font.getHeight() + 1);
					g.setColor(getPaletteColor(3));
				}
				g.drawString(items[topIndex + i], getPosX() + 1, listTop + i * (font.getHeight() + 1), Graphics.TOP | Graphics.LEFT);
			}

			// draw the soft keys
			if (softKeyBar.hasSoftKeys) {
				softKeyBar.paint(g);
			}
		} else {
			// draw the header text
			font = getFontSlot(2);
			g.setColor(getPaletteColor(2));
			// The rounded style lets the header and highlight start 5 pixels left of the pane.
			g.fillRoundRect(getPosX() - 5, getPosY() - 5, font.stringWidth(title) + 10, font.getHeight() + 6, 5, 5);
			g.setColor(getPaletteColor(3));
			g.setFont(font);
			g.drawString(title, getPosX(), getPosY(), Graphics.TOP | Graphics.LEFT);

			// paint all the list items
			font = getFontSlot(1);
			g.setFont(font);
			for (int i = 0; topIndex + i < items.length && i < visibleRows; i++) {
				if (i == selectedOffset) {
					g.setColor(getPaletteColor(2));
					g.fillRoundRect(getPosX() - 5, listTop + i * (font.getHeight() + 1), columnWidth, font.getHeight() + 1, 5, 5);
					g.setColor(getPaletteColor(3));
				}
				g.drawString(items[topIndex + i], getPosX() + 1, listTop + i * (font.getHeight() + 1), Graphics.TOP | Graphics.LEFT);
			}

			// draw the soft keys
			if (softKeyBar.hasSoftKeys) {
				softKeyBar.paint(g);
			}
		}

		// draw the arrows if needed
		if (hasScrollArrows) {
			g.setColor(getPaletteColor(0));
			g.fillRect(upArrowX, upArrowY, arrowWidth, arrowHeight);
			g.fillRect(downArrowX, downArrowY, downArrowWidth, downArrowHeight);
			g.setColor(getPaletteColor(2));
			g.fillTriangle(upArrowX + (arrowWidth >> 1), upArrowY, upArrowX, upArrowY + arrowHeight, upArrowX + arrowWidth, upArrowY + arrowHeight);
			g.fillTriangle(downArrowX, downArrowY, downArrowX + downArrowWidth, downArrowY, downArrowX + (downArrowWidth >> 1), downArrowY + downArrowHeight);
		}

		// Clears the dirty flag for this pane and the soft key bar.
		setVisible(false);
	}
}
