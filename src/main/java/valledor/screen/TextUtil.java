/*
 * Cycles the zoom level through 0, 1 and 2 and refills the font slots. It then rewraps the reader
 * text at the new size, keeping the character offset of the top line, lays it out, requests a
 * repaint and calls MainCanvas.goBack.
 */
package valledor.screen;

import valledor.ValleDor;

final class TextUtil extends Thread
{

    //<editor-fold defaultstate="collapsed" desc="Constructor">
    private final MainCanvas owner;

    TextUtil(MainCanvas aThis)
    {
        this.owner = aThis;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="run">
    public final void run()
    {
        if (ValleDor.zoomLevel < 2)
            ValleDor.zoomLevel++;
        else
            ValleDor.zoomLevel = 0;

        FontConfig.setFontSizes(ValleDor.zoomLevel);
        // Captured before setText rebuilds the line tables; text must already be loaded.
        int prevOffset = MainCanvas.getProgress(owner).getCurrentOffset();
        char[] text = MainCanvas.getProgress(owner).text;
        MainCanvas.getProgress(owner).setText(text, prevOffset);
        MainCanvas.getProgress(owner).layout();
        MainCanvas.getProgress(owner).setVisible(true);
        MainCanvas.goBack(owner);

    }//</editor-fold>
    
}
