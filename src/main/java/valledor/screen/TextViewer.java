/*
 * Message screen: a ScrollState text area above a SoftKeyBar. Key states go to the text area, key
 * presses go to the soft keys, and each pointer event goes to whichever one containsPoint selects.
 * takeAction takes an action from the text area first, otherwise from the soft keys, and hands it
 * out once through the base class.
 */
package valledor.screen;

import javax.microedition.lcdui.Graphics;

import valledor.ValleDor;

public final class TextViewer extends FontConfig
{
    ScrollState textView;
    private SoftKeyBar softKeys;
    
    public TextViewer(int x, int y, int width, int height)
    {
        // The bar is built and laid out first because the text area gets the height left after the
        // bar.
        this.softKeys = new SoftKeyBar(width, height);
        this.softKeys.leftLabel = "Trái";
        this.softKeys.rightLabel = "Phải";
        this.softKeys.leftCommand = 300;
        this.softKeys.rightCommand = 300;
        this.softKeys.layout();
        this.textView = new ScrollState(0, 0, width, height - this.softKeys.getHeight2());
    }
    
    /**
     * Side 0 shows only a left key and side 1 only a right key, each with a translated label;
     * other values change nothing.
     */
    public final void setSoftKeys(int side, int command)
    {
        if (side == 0)
        {
            this.softKeys.leftLabel = ValleDor.translate("Đồng ý");
            this.softKeys.leftCommand = command;
            this.softKeys.rightLabel = null;
            this.softKeys.rightCommand = 0;
        }
        else if (side == 1)
        {
            this.softKeys.leftLabel = null;
            this.softKeys.leftCommand = 0;
            this.softKeys.rightLabel = ValleDor.translate("Trở về");
            this.softKeys.rightCommand = command;            
        }
    }
    
    public final void layout()
    {
        super.layout();
        this.textView.layout();
        this.softKeys.layout();
    }
    
    public final void show()
    {
        super.show();
        this.textView.show();
        this.softKeys.show();
    }
    
    public final int takeAction()
    {
        // The soft keys are polled only when the text area returns 0, so a text-area action wins
        // that tick.
        int action = this.textView.takeAction();
        if (action != 0)
            this.setPendingAction(action);
        else
        {
            action = this.softKeys.takeAction();
            if (action != 0)
                this.setPendingAction(action);
        }

        return super.takeAction();
    }
    
    public final void onKeyStates(int keyState)
    {
        this.textView.onKeyStates(keyState);
    }
    
    public final void onKeyPressed(int keyCode, int ticker)
    {
        this.softKeys.onKeyPressed(keyCode, ticker);
    }
    
    /**
     * Any point outside the text area, even one off the bar, goes to the soft key bar.
     */
    public final void onPointerPressed(int x, int y)
    {
        if (this.textView.containsPoint(x, y))
            this.textView.onPointerPressed(x, y);
        else
            this.softKeys.onPointerPressed(x, y);
    }
    
    public final void onPointerReleased(int x, int y)
    {
        if (this.textView.containsPoint(x, y))
            this.textView.onPointerReleased(x, y);
        else
            this.softKeys.onPointerReleased(x, y);
    }
    
    public final void onPointerDragged(int x, int y)
    {
        if (this.textView.containsPoint(x, y))
            this.textView.onPointerDragged(x, y);
        else
            this.softKeys.onPointerDragged(x, y);
    }
    
    public final void paint(Graphics g)
    {
        // The text is painted first, so the bar is drawn over it.
        this.textView.paint(g);
        this.softKeys.paint(g);
    }

}
