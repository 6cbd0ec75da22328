/*
 * Base for on-screen components: each instance keeps a rectangle, a visible flag and a pending
 * action code. Subclasses override the empty input hooks and implement paint. Callers poll
 * takeAction, which hands out a pending code once and then resets it to 0. ScrollState and
 * ProgressScreen set the visible flag after each change and clear it after drawing, so it works as
 * a repaint request. The static part holds a four-entry palette and four font slots shared by all
 * components; they are filled at class load and change afterwards only through the static setters.
 */
package valledor.screen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import valledor.ValleDor;

public abstract class FontConfig
{    
    /**
     * Set by the constructors or the subclass setters; containsPoint treats the rectangle as
     * running from posX to posX + width - 1.
     */
    private int posX;
    private int posY;
    private int width;
    private int height;
    private boolean visible;
    /**
     * Action code waiting to be collected by takeAction; 0 means none.
     */
    private int pendingAction;
    
    /**
     * Four entries: 0 background, 1 text, 2 button colour, 3 a second copy of the text colour,
     * used for text drawn on the button colour.
     */
    private static int[] palette = new int[3+1];
    /**
     * setFontSizes always fills all four slots with the same font; ScrollState reads slot 0.
     */
    private static Font[] fontSlots = new Font[3+1];
    public static final Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font mediumFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private static Font largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    
    /**
     * Leaves the rectangle at zero size and the component hidden.
     */
    public FontConfig() {}
    
    private FontConfig(int x, int y)
    {
        this.posX = x;
        this.posY = y;
    }
    
    public FontConfig(int x, int y, int width, int height)
    {
        this(x, y);
        this.width = width;
        this.height = height;
    }
    
    public final int getPosX()
    {
        return this.posX;
    }
 
    public final int getPosY()
    {
        return this.posY;
    }
    
    public final int getWidth()
    {
        return width;
    }
    
    public final int getHeight2()
    {
        return this.height;
    }
    
    public final boolean isVisible()
    {
        return visible;
    }
    
    protected final void setPosX(int value)
    {
        this.posX = value;
    }
    
    protected final void setPosY(int value)
    {
        this.posY = value;
    }
    
    protected final void setWidth(int value)
    {
        this.width = value;
    }
    
    protected final void setHeight(int value)
    {
        this.height = value;
    }

    protected void setVisible(boolean value)
    {
        this.visible = value;
    }
    
    protected final void setPendingAction(int value)
    {
        this.pendingAction = value;
    }
    
    /**
     * Example: after setPendingAction(5), the first call returns 5 and the next returns 0.
     * Subclasses do their per-tick work first and end by calling this.
     */
    public int takeAction()
    {
        int result = pendingAction;
        pendingAction = 0;
        return result;
    }
    
    public void layout() {/* Default implementation: no layout needed */}    
    public void onKeyStates(int keyState) {}
    public void onKeyPressed(int keyCode, int ticker) {}
    public void onPointerPressed(int x, int y) {}
    public void onPointerReleased(int x, int y) {}
    public void onPointerDragged(int x, int y) {}
    
    public void show()
    {
        setVisible(true);
    }
    
    public void hide()
    {
        setVisible(false);
    }
    
    public abstract void paint(Graphics g);
    
    /**
     * All four edges are inclusive: with x1 0 and x2 9, x 9 is inside and x 10 is not.
     */
    public static boolean isPointInRect(int x1, int y1, int x2, int y2, int posX, int posY)
    {
        if (posX >= x1 && posX <= x2 && posY >=  y1 && posY <= y2)
            return true;
        return false;
    }

    /**
     * The parameters shadow the fields, so this.posX is the component's own position; the -1 makes
     * a 10-wide rectangle at 0 cover 0 to 9.
     */
    public final boolean containsPoint(int posX, int posY)
    {
        return isPointInRect(this.posX, this.posY, this.posX + width - 1, this.posY + height - 1, posX, posY);
    }
    
    /**
     * The table has thirteen rows, so colorTable must be 0 to 12 or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public static void setPalette(int colorTable)
    {
        palette[0] = SoftKeys.COLOR_TABLE[colorTable][0];
        palette[1] = SoftKeys.COLOR_TABLE[colorTable][1];
        palette[2] = SoftKeys.COLOR_TABLE[colorTable][2];
        palette[3] = SoftKeys.COLOR_TABLE[colorTable][1];
    }
    
    public static void setFontSizes(int zoomIndex)
    {
        setFontSlot(0, zoomIndex);
        setFontSlot(1, zoomIndex);
        setFontSlot(2, zoomIndex);
        setFontSlot(3, zoomIndex);
    }
    
    /**
     * Zoom 0, 1 and 2 pick the small, medium and large monospace fonts; any other value leaves the
     * slot as it was, which is null before its first assignment.
     */
    public static void setFontSlot(int slot, int zoomIndex)
    {
        if (zoomIndex == 0)
        {
            fontSlots[slot] = smallFont;
        }
        else if (zoomIndex == 1)
        {
            fontSlots[slot] = mediumFont;
        }
        else if (zoomIndex == 2)
        {
            fontSlots[slot] = largeFont;
        }
    }
    
    /**
     * No range check here, unlike getPaletteColor: an index outside 0 to 3 throws.
     */
    public static void setPaletteColor(int colorIndex, int colorValue)
    {
        palette[colorIndex] = colorValue;
    }
    
    public static int getPaletteColor(int colorIndex)
    {
        if (colorIndex >= 0 && colorIndex < palette.length)
            return palette[colorIndex];
        else
            return 0;
    }
    
    public static Font getFontSlot(int fontIndex)
    {
        if (fontIndex >= 0 && fontIndex < fontSlots.length)
            return fontSlots[fontIndex];
        else
            return null;
    }
    
    /**
     * Alpha bits are dropped: 0x102030 gives {16, 32, 48}.
     */
    public static int[] splitRgb(int value)
    {
        int[] out = new int[3];
                
        out[0] = (value >> 16) & 0xFF;
        out[1] = (value >> 8) & 0xFF;
        out[2] = (value >> 0) & 0xFF;
        
        return out;
    }
    
    /**
     * Static initialisers run in source order, so the arrays and the three Font constants above
     * already exist when setPalette and setFontSizes run here.
     */
    static
    {
        // result is not kept
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
        // Runs once at class load, so ValleDor.pageStyle and zoomLevel are read as they are at
        // that moment. Later changes need explicit setPalette or setFontSizes calls.
        setPalette(ValleDor.pageStyle);
        setFontSizes(ValleDor.zoomLevel);
    }
}
