/*
 * Wraps a char array into lines and shows linesPerPage of them starting at lineIndex, with line,
 * page, swipe and smooth automatic scrolling. setText rebuilds the line tables and picks the top
 * line for a character offset. layout then derives the font, text position and tap zones, but only
 * when text is set, so it must follow setText before paint uses that font. Key and pointer
 * handlers move lineIndex and set the visible flag. takeAction, polled each tick, advances
 * auto-scroll through pixelOffset and repeats held taps, and paint draws only while the flag is
 * set.
 */
package valledor.screen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import app.text.TextWrapper;
import valledor.ValleDor;

public class ScrollState extends FontConfig
{    
    // Data
    char[] text;
    /**
     * lineStarts[i] is where line i begins in text and lineLengths[i] is its length; setText
     * rebuilds both and sets them to null when there is no text.
     */
    private int[] lineStarts;
    private int[] lineLengths;
    
    // Layout
    int lineIndex;
    private int textX;
    private int columns;
    /**
     * Whole lines that fit: a 307-pixel height with a 12-pixel font gives 25.
     */
    int linesPerPage;
    /**
     * A fifth of the width; taps in the left or right strip between upperZoneY and lowerZoneY turn
     * pages on release.
     */
    private int edgeWidth;
    private int upperZoneY;
    private int lowerZoneY;
    /**
     * Copy of font slot 0 taken in layout; paintText and vertical drags use it.
     */
    private Font font;
    
    // State
    private int lastKeyState;
    boolean autoScrolling;
    /**
     * Pixels the text is shifted up during auto-scroll, from 0 up to one line height.
     */
    private int pixelOffset;
    private int scrollSpeed = 1;
    
    // Dragging state
    private int dragState;
    private int pressX, pressY;
    /**
     * Movement summed along the dominant axis until it passes a threshold, then reset to 0.
     */
    private int dragDx, dragDy;
    
    /**
     * While set, each takeAction steps one line, up for direction 0 and down for 1, until the
     * pointer is released.
     */
    private boolean repeating;
    private int repeatDirection;
    
    /**
     * Not assigned in this class; restoreLineIndex applies it once and layout discards it.
     */
    int savedLineIndex;
    boolean hasSavedLine;    
    
    public ScrollState(int posX, int posY, int width, int height)
    {
        super(posX, posY, width, height);
    }       

    //<editor-fold defaultstate="collapsed" desc="Getters/Setters">
    
    public final int getLineCount() 
    { 
        return lineLengths != null ? lineLengths.length : 0; 
    }

    public final int getTextLength()
    {
        return text != null ? text.length : 0;
    }
    
    public final int getCurrentOffset() 
    {
        return lineStarts[lineIndex];
    }
    
    /**
     * Returns an empty string rather than failing when there is no text or lineIndex is out of
     * range.
     */
    public final String getCurrentLineText()
    {
        return (text != null && lineLengths != null && lineIndex >= 0 && lineIndex < lineLengths.length)
                ? new String(text, 
                                        lineStarts[lineIndex], 
                                        lineLengths[lineIndex]) 
                : ""; 
    }

    public final int getProgressPercent()
    {
        // By character offset of the top line: offset 500 of 2000 characters gives 25.
        return lineStarts != null ? 100 * lineStarts[lineIndex] / text.length : 0;
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Text methods">    

    public final void restoreLineIndex()
    {
        if (hasSavedLine)
        {
            lineIndex = savedLineIndex;
            hasSavedLine = false;
            setVisible(true);
        }
    }
 
    public final void seekToPercent(int percent)
    {
        if (text != null)
        {
            if (percent < 0)
                percent = 0;
            // Example: 40 percent of 5000 characters is offset 2000, and findLineIndex then picks
            // the line holding it.
            int targetOffset = percent * text.length / 100;
            lineIndex = findLineIndex(targetOffset);
            setVisible(true);
        }
    }

    /**
     * Returns the line whose span holds offset, but never one past the start of the last full
     * page: with 100 lines and 25 per page, any match above 75 gives 75. Offset 0 gives 0, and
     * offsets at or past the end give the last full page. An offset inside no span leaves 0.
     * linesPerPage must be current before the call.
     */
    private int findLineIndex(int offset)
    {
        int result = 0;
        
        if (lineStarts != null && lineLengths != null)
        {
            if (offset == 0)
                result = 0;
            else if (offset >= text.length)
            {
                result = lineStarts.length - linesPerPage < 0 ? 0 : lineStarts.length - linesPerPage;
            }
            else
            {
                for (int i = 0; i < lineStarts.length; i++)
                {
                    if (offset >= lineStarts[i] && offset < lineStarts[i] + lineLengths[i])
                    {
                        if (i > lineStarts.length - linesPerPage)
                        {
                            result = lineStarts.length - linesPerPage < 0 ? 0 : lineStarts.length - linesPerPage;
                        }
                        else
                        {
                            result = i;
                        }
                        break;
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Wraps to the width minus 2 with font slot 0. A null array clears the tables and the index
     * without touching the visible flag.
     */
    public final void setText(char[] txt, int offset)
    {
        if (txt != null)
        {
            text = txt;
            lineLengths = TextWrapper.wrapText(txt, ValleDor.textLanguage, FontConfig.getFontSlot(0), this.getWidth() - 2);        
            lineStarts = TextWrapper.cumulativeOffsets(lineLengths);
            // Computed here as well as in layout because findLineIndex, on the next line, clamps
            // by it.
            linesPerPage = this.getHeight2() / FontConfig.getFontSlot(0).getHeight();
            lineIndex = findLineIndex(offset);
            setVisible(true);
        }
        else
        {
            text = null;
            lineStarts = null;
            lineLengths = null;
            lineIndex = 0;
        }
    }

    public final void prevLine()
    {
        if (lineIndex > 0) lineIndex--;
    }
    
    /**
     * Stops once the last line is on the bottom row: 100 lines at 25 per page allow at most 75.
     */
    public final void nextLine()
    {
        if (lineIndex + linesPerPage < lineStarts.length) lineIndex++;
    }
    
    public final void prevPage()
    { 
        if (lineIndex - linesPerPage >= 0) lineIndex -= linesPerPage;
        else                               lineIndex = 0;
    }

    /**
     * Unlike nextLine, this can leave a short last page: from 70 with 25 per page it moves to 95.
     */
    public final void nextPage()
    { 
        if (lineIndex + linesPerPage < lineStarts.length) lineIndex += linesPerPage;
    }

    public final void clear()
    {
        setText(null, 0);
        resetDrag();
        autoScrolling = false;
    }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="Helpers">
    
    private void resetDrag()
    {
        dragState = -1;
        pressX = pressY = 0;
        dragDx = dragDy = 0;
    }
    
    /**
     * A tap in the upper half slows scrolling by 1 pixel per tick and one in the lower half speeds
     * it up, kept between 1 and the font height.
     */
    final void adjustSpeed(int posY)
    {
        if (posY < getPosY() + getHeight2() / 2)
        {
            if (scrollSpeed > 1)
                scrollSpeed--;
        }
        else
        {
            if (scrollSpeed < FontConfig.getFontSlot(0).getHeight())
                scrollSpeed++;
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Actions">
    public void layout()
    {
        savedLineIndex = 0;
        hasSavedLine = false;
        if(text != null)
        {
            font = getFontSlot(0);
            if (ValleDor.textLanguage > 0)
            {
                // With textLanguage above 0, text uses whole columns of indentChar width, centred
                // horizontally.
                columns = (getWidth() - 2) / font.charWidth(TextWrapper.indentChar);
                // Example: width 242 and an 8-pixel indentChar give 30 columns filling 240 pixels,
                // so textX is posX + 1.
                textX = getPosX() + (getWidth() - columns * font.charWidth(TextWrapper.indentChar)) / 2;
            }
            else
                textX = getPosX();
            linesPerPage = getHeight2() / font.getHeight();
            edgeWidth = getWidth() / 5;
            upperZoneY = getPosY() + getHeight2() / 4;
            // The division happens first: height 307 gives 76 * 3 = 228, and upperZoneY is 76.
            lowerZoneY = getPosY() + getHeight2() / 4 * 3;
            setVisible(true);
        }
    }
    
    /**
     * Auto-scroll adds scrollSpeed on each call and steps one line when the offset passes the font
     * height. With a 12-pixel font at speed 3, the offset runs 3, 6, 9, 12, 15, so a line is
     * stepped every fifth call.
     */
    public int takeAction()
    {
        if (autoScrolling)
        {
            pixelOffset += scrollSpeed;
            if (pixelOffset > FontConfig.getFontSlot(0).getHeight())
            {
                pixelOffset = 0;
                nextLine();
                
                // Stops once the last line is in view, so the final page stays still.
                if (lineIndex + linesPerPage >= lineStarts.length)
                {
                    autoScrolling = false;
                    pixelOffset = 0;
                }
            }
            setVisible(true);
        }
        else if (repeating)
        {
            if (repeatDirection == 0)
                prevLine();
            else if (repeatDirection == 1)
                nextLine();
            setVisible(true);
        }
        
        return super.takeAction();
    }
    
    /**
     * Handles the current key-state bits (GameCanvas.*_PRESSED).
     * @param keyState
     */
    public void onKeyStates(int keyState)
    {
        // Auto-scrolling mode
        if (autoScrolling)
        {
            // [Auto-scroll] UP (2)
            if (keyState != lastKeyState && (keyState & GameCanvas.UP_PRESSED) != 0)
            {
                // In auto-scroll, each key acts only on the call where the key bits change, so
                // holding a key adjusts the speed once.
                if (scrollSpeed > 1)
                    scrollSpeed--;
            }
            // [Auto-scroll] DOWN (64)
            else if (keyState != lastKeyState && (keyState & GameCanvas.DOWN_PRESSED) != 0)
            {
                if (scrollSpeed < FontConfig.getFontSlot(0).getHeight())
                    scrollSpeed++;
            }
            // [Auto-scroll] FIRE (256)
            else if (keyState != lastKeyState && (keyState & GameCanvas.FIRE_PRESSED) != 0)
            {
                autoScrolling = false;
                setVisible(true);
            }
        }
        //Manual-scrolling mode
        else
        {
            // UP (2)
            if ((keyState & GameCanvas.UP_PRESSED) != 0)
            {
                // A partial pixel offset is cancelled first, so the first press only realigns the
                // text.
                if (pixelOffset > 0)
                    pixelOffset = 0;
                else
                    prevLine();
                setVisible(true);
            }
            // DOWN (64)
            else if ((keyState & GameCanvas.DOWN_PRESSED) != 0)
            {
                nextLine();
                if (pixelOffset > 0)
                    pixelOffset = 0;
                setVisible(true);
            }
            // LEFT
            else if (keyState != lastKeyState && (keyState & GameCanvas.LEFT_PRESSED) != 0)
            {
                prevPage();
                setVisible(true);
            }
            // RIGHT (32)
            else if (keyState != lastKeyState && (keyState & GameCanvas.RIGHT_PRESSED) != 0)
            {
                nextPage();
                setVisible(true);
            }
            // [Manual-scrolling] FIRE (256)
            else if (keyState != lastKeyState && (keyState & GameCanvas.FIRE_PRESSED) != 0)
            {
                autoScrolling = true;
                setVisible(true);
            }
            
        }

        lastKeyState = keyState;
    }
    
    public void onPointerPressed(int posX, int posY)
    {
        //For both autoscrolling and manual-scrolling modes
        if (autoScrolling || ValleDor.touchScrollMode != 0 && ValleDor.touchMode)
        {
            // && binds tighter than ||. In auto-scroll, or in touch mode with touchScrollMode not
            // 0, a press only records the drag start.
            ;
        }
        else
        {
            // Paging modes
            if (posX < getPosX() + edgeWidth && posY > upperZoneY && posY < lowerZoneY)
            {
                // Edge strips return here without recording a press point or dragState; the page
                // turn happens in onPointerReleased.
                return;
            }
            else if (posX > getPosX() + getWidth() - edgeWidth && posY > upperZoneY && posY < lowerZoneY)
            {
                return;
            }
            // Next/prev text
            else if (posY < getPosY() + getHeight2() / 2)
            {
                if (pixelOffset > 0)
                    pixelOffset = 0;
                else
                    prevLine();
                repeating = true;
                repeatDirection = 0;
            }
            else
            {
                nextLine();
                if (pixelOffset > 0)
                    pixelOffset = 0;
                repeating = true;
                repeatDirection = 1;
            }
        }
        
        // Reached in auto-scroll, in touch-scroll mode and for the upper and lower halves, but
        // never after the edge-strip returns.
        dragState = 1; // DRAG_ACTIVE
        pressX = posX;
        pressY = posY;
        dragDx = 0; 
        dragDy = 0;        
    }
    
    /**
     * Outside touch-scroll mode, every release ends a tap repeat and turns a page if it lands in
     * an edge strip. The release point also becomes the new reference point.
     */
    public void onPointerReleased(int posX, int posY)
    {
        //For both autoscrolling and manual-scrolling modes
        if (ValleDor.touchScrollMode != 0 && ValleDor.touchMode)
        {
            ;
        }
        else
        {
            repeating = false;
            //Left page
            if (posX < getPosX() + edgeWidth && posY > upperZoneY && posY < lowerZoneY)
            {
                prevPage();
            }
            //Right page
            else if (posX > getPosX() + getWidth() - edgeWidth && posY > upperZoneY && posY < lowerZoneY)
            {
                nextPage();
            }
        }
        dragDx = 0; 
        dragDy = 0;
        pressX = posX;
        pressY = posY;
    }
    
    /**
     * Only touchScrollMode 1 outside auto-scroll does anything. The locals dragDx and dragDy
     * shadow the fields, which are reached through ScrollState.this. Each event's movement goes to
     * whichever axis moved more.
     */
    public void onPointerDragged(int posX, int posY)
    {
        //For autoscrolling mode
        if (autoScrolling)
        {
            ;
        }
        // For manual-scrolling mode
        else if (ValleDor.touchScrollMode == 1)
        {
            int dragDx = posX - pressX;
            int dragDy = posY - pressY;
            
            if ((Math.abs(dragDx) > Math.abs(dragDy)))
            {
                ScrollState.this.dragDx += dragDx;
                
                if (dragState != 0)
                {
                    // A rightward swipe of more than a third of the width, 80 pixels on a
                    // 240-pixel screen, pages forward; a leftward one pages back.
                    if (ScrollState.this.dragDx > getWidth() / 3)
                    {
                        nextPage();
                        ScrollState.this.dragDx = 0;
                    }
                    else if (ScrollState.this.dragDx < -getWidth() / 3)
                    {
                        prevPage();
                        ScrollState.this.dragDx = 0;
                    }
                }
            }
            else
            {
                ScrollState.this.dragDy += dragDy;
                // The direction comes from this event's movement, while the threshold compares the
                // running sum: dragging down more than one line height shows the previous line.
                if (dragDy > 0)
                {
                    if (ScrollState.this.dragDy > font.getHeight())
                    {
                        if (pixelOffset > 0)
                            pixelOffset = 0;
                        else
                            prevLine();
                        ScrollState.this.dragDy = 0;
                    }
                }
                else
                {
                    if (ScrollState.this.dragDy < -font.getHeight())
                    {
                        nextLine();
                        if (pixelOffset > 0)
                            pixelOffset = 0;
                        ScrollState.this.dragDy = 0;
                    }
                }
            }
            // Each event measures from the previous event, not from the press.
            pressX = posX;
            pressY = posY;

            setVisible(true);
        }
    }    
    
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Presentation">
    final void paintBackground(Graphics g)
    {
        g.setColor(FontConfig.getPaletteColor(0));
        g.fillRect(getPosX(), getPosY(), getWidth(), getHeight2());
    }

    /**
     * Draws up to two lines beyond a page, each shifted up by pixelOffset, so partly scrolled
     * lines fill the bottom; layout must have set the font.
     */
    final void paintText(Graphics g)
    {
        g.setFont(font);
        g.setColor(FontConfig.getPaletteColor(1));

        int i = 0;
        for (; lineIndex + i < lineStarts.length && i < linesPerPage + 2; i++)
        {
            g.drawChars(text, lineStarts[lineIndex + i], lineLengths[lineIndex + i],
                    textX, getPosY() + i * font.getHeight() - pixelOffset, Graphics.TOP | Graphics.LEFT);
        }
        
        //Scroll bar
        int scrollBarPosY = getHeight2() * (lineIndex + i - 1) / lineStarts.length;
        // A bar on the right edge grows to the share of the last drawn line: lineIndex 50, 27
        // lines drawn and 200 lines in a 307-pixel area give scrollBarPosY 116.
        g.drawLine(getPosX() + getWidth() - 1, getPosY(), getPosX() + getWidth() - 1, 
                    getPosY() + scrollBarPosY - 1);
    }
    
    public void paint(Graphics g)
    {
        if (isVisible() == false)
            return;
        if (text == null)
            return;
        
        paintBackground(g);    
        paintText(g);
        
        setVisible(false);
    }
    //</editor-fold>

    public void show()
    {
        // Showing also drops any partial scroll offset and sets dragState to -1, so swipes need a
        // fresh press.
        super.show();
        
        pixelOffset = 0;
        resetDrag();
    }
}
