/*
 * Reader screen: a ScrollState text area with a one-line bar under it showing a menu title, a
 * Scroll toggle, the reading percentage and the clock. setExpanded hides or shows the bar and
 * gives its height to the text area. When the bar is collapsed, a small triangle in the
 * bottom-right corner brings it back. Soft keys and taps on the bar post actionCode as the pending
 * action, toggle auto-scroll or collapse the bar; everything else falls through to ScrollState.
 * While expanded, every tenth takeAction call requests a repaint so the clock keeps updating.
 */
package valledor.screen;

import java.util.Calendar;

import javax.microedition.lcdui.Graphics;

import app.text.LayoutSpacing;
import valledor.ValleDor;

public final class ProgressScreen extends ScrollState
{

    /**
     * Both labels are translated once here; layout measures them with the small font.
     */
    private String menuTitle; 
    private String scrollLabel;    
    /**
     * Hit rectangle of the menu title, placed by layout at the left end of the bar.
     */
    private int titleX;
    private int titleY;
    private int titleWidth;
    private int titleHeight;  
    private int scrollX;
    private int scrollY;
    private int scrollWidth;
    private int scrollHeight;
    private int tickCount;
    /**
     * Full height given to the constructor. When collapsed, the text area gets all of it; when
     * expanded, it gets this minus one small-font line minus one pixel.
     */
    private int screenHeight;
    /**
     * Not assigned in this class; its value is posted as the pending action when the menu title or
     * the left soft key is chosen.
     */
    int actionCode;
    /**
     * Starts true to match the reduced height passed to super in the constructor.
     */
    private boolean expanded;
    
    public ProgressScreen(int x, int y, int width, int height)
    {
        // Example: height 320 and a 12-pixel small font give a 307-pixel text area at 0,0, leaving
        // 13 pixels for the bar.
        super(0, 0, width, height - FontConfig.smallFont.getHeight() - 1);
        
        this.screenHeight = height;
        this.menuTitle = ValleDor.translate("Trình đơn"); 
        this.scrollLabel = ValleDor.translate("Scroll");
        this.expanded = true;
    }    
    
    /**
     * Runs the full layout, so lines per page, tap zones and the bar positions follow the new
     * height.
     */
    private void setExpanded(boolean value)
    {
        this.expanded = value;
        if (value)
        {
            setHeight(screenHeight - FontConfig.smallFont.getHeight() - 1);
        }
        else
        {
            setHeight(screenHeight);
        }
        // ScrollState.layout recomputes lines per page and tap zones only when text is loaded, and
        // it also drops any saved line index.
        layout();
    }
    
    public final void layout()
    {
        super.layout();

        titleX = getPosX();
        // The bar starts right below the text area: with posY 0 and height 307 it starts at 307.
        titleY = getPosY() + getHeight2();
        titleWidth = FontConfig.smallFont.stringWidth(menuTitle);
        titleHeight = FontConfig.smallFont.getHeight() + 1;
        
        // Example: width 240 and a 40-pixel label give scrollX 100.
        scrollX = getPosX() + (getWidth() - FontConfig.smallFont.stringWidth(scrollLabel)) / 2; 
        scrollY = titleY;
        scrollWidth = FontConfig.smallFont.stringWidth(scrollLabel);
        scrollHeight = FontConfig.smallFont.getHeight() + 1;
        
        tickCount = 1;
    }

    public final void onKeyStates(int keyState)
    {    
        super.onKeyStates(keyState);
    }
    
    /**
     * While expanded, the left soft key raises actionCode and the right soft key collapses the bar.
     * While collapsed, only the right soft key does anything, and it expands the bar.
     */
    public final void onKeyPressed(int keyCode, int ticker)
    {
        if (expanded)
        {
            if (keyCode == LayoutSpacing.leftSoftKey)
            {
                setPendingAction(actionCode);
                return;
            }
            else if (keyCode == LayoutSpacing.rightSoftKey)
            {
                setExpanded(false);
                return;
            }
        }
        else
        {
            if (keyCode == LayoutSpacing.rightSoftKey)
            {
                setExpanded(true);
                return;
            }
        }
    }  
    
    public final void onPointerPressed(int posX, int posY)
    {
        if (expanded)
        {
            if (FontConfig.isPointInRect(titleX, titleY, titleX + titleWidth, titleY + titleHeight, posX, posY))
            {
                setPendingAction(actionCode);
                return;
            }
            else if (FontConfig.isPointInRect(scrollX, scrollY, scrollX + scrollWidth, scrollY + scrollHeight, posX, posY))
            {
                // Toggling here resets neither pixelOffset nor speed, so auto-scroll resumes where
                // it stopped.
                autoScrolling = !autoScrolling;
                setVisible(true);
                return;
            }
            else if (FontConfig.isPointInRect(getPosX() + getWidth() - FontConfig.smallFont.getHeight() , getPosY() + getHeight2(), 
                    getPosX() + getWidth(), getPosY() + getHeight2() + FontConfig.smallFont.getHeight(), posX, posY))
            {
                // The square one small-font height wide at the right end of the bar, where the
                // clock is drawn, collapses it.
                setExpanded(false);
                return;
            }
            else if (autoScrolling)
            {
                // While auto-scrolling, taps outside the bar only change speed and never reach
                // ScrollState, so no drag start or line step happens.
                adjustSpeed(posY);
                return;
            }
            else
                super.onPointerPressed(posX, posY);
        }
        else //not expanded
        {
            // Collapsed: the hit square is the bounding box of the triangle painted in the
            // bottom-right corner of the full-height text area.
            if (FontConfig.isPointInRect(getPosX() + getWidth() - FontConfig.smallFont.getHeight() , getPosY() + getHeight2() - FontConfig.smallFont.getHeight(), 
                    getPosX() + getWidth(), getPosY() + getHeight2(), posX, posY))
            {
                setExpanded(true);
                return;
            }    
            else if (autoScrolling)
            {
                adjustSpeed(posY);
                return;
            }            
            else
                super.onPointerPressed(posX, posY);
        }
        
    }   
    
    public final void onPointerReleased(int posX, int posY)
    {
        super.onPointerReleased(posX, posY);
    }
    
    public final void onPointerDragged(int posX, int posY)
    {
        super.onPointerDragged(posX, posY);
    }
    
    public final void hide()
    {
        super.hide();
    }
    
    public final void show()
    {
        super.show();
    }
    
    /**
     * Going from 1 to 11 takes ten calls, so the repaint request comes on every tenth call;
     * ScrollState.takeAction then scrolls and returns the pending action.
     */
    public final int takeAction()
    {
        if (expanded)
        {
            tickCount++;
            if (tickCount > 10)
            {
                tickCount = 1;
                setVisible(true);
            }
        }
        return super.takeAction();
    }

    public final void paint(Graphics g)
    {
        if (isVisible())
        {
            paintBackground(g);
            
            // The triangle is drawn before the text, so text lines can cover it.
            if (!expanded)
            {
                g.setColor(FontConfig.getPaletteColor(2));
                g.fillTriangle(getPosX() + getWidth(), getPosY() + getHeight2(), getPosX() + getWidth(), getPosY() + getHeight2() - FontConfig.smallFont.getHeight(),
                        getPosX() + getWidth() - FontConfig.smallFont.getHeight(), getPosY() + getHeight2());
            }
            
            if (text != null)
            {
                paintText(g);
            }
            
            // The bar is painted after the text so it covers the extra lines paintText draws below
            // the text area.
            if (expanded)
            {
                g.setColor(FontConfig.getPaletteColor(2));
                g.fillRect(getPosX(), getPosY() + getHeight2(), getWidth(), FontConfig.smallFont.getHeight() + 1);
                g.setColor(FontConfig.getPaletteColor(3));
                    
                g.setFont(FontConfig.smallFont);
                
                // Paint menu title
                g.drawString(menuTitle, titleX, titleY, Graphics.TOP | Graphics.LEFT);
                g.drawString(scrollLabel, scrollX, scrollY, Graphics.TOP | Graphics.LEFT);
                
                // Time
                Calendar cal = Calendar.getInstance();  
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                
                // Hours and minutes are zero-padded: 9:05 becomes "09:05".
                String timeString = new StringBuffer()
                        .append(    hour < 10 ? "0" + hour : String.valueOf(hour))
                        .append(":")
                        .append(minute < 10 ? "0" + minute : String.valueOf(minute))
                        .toString(); 
                // Right-aligned at the right edge, one pixel above the bar's top.
                g.drawString(timeString, getPosX() + getWidth() - 1,
                        getPosY() + getHeight2() - 1, Graphics.TOP | Graphics.RIGHT);
                
                // Paint progress %
                String str;
                if (getLineCount() == 0)
                {
                    str = "N/A";
                }
                else //safe
                {
                    str = new StringBuffer()
                        .append(String.valueOf(100 * lineIndex / getLineCount()))
                        .append("%")
                        .toString(); 
                }
                // Right-aligned so it ends 11 pixels before the left edge of the clock text.
                g.drawString(str, getPosX() + getWidth() - 12 - FontConfig.smallFont.stringWidth(timeString),
                        getPosY() + getHeight2() - 1, Graphics.TOP | Graphics.RIGHT); 
            }
            
            // Cleared so later paint calls draw nothing until a change sets the flag again.
            this.setVisible(false);
        }
    }

}
