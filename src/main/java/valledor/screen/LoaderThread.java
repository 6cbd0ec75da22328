package valledor.screen;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import app.text.TextDecoder;
import valledor.ValleDor;

/**
 * Loads a file in the background into the reader screen, then switches to SCREEN_PROGRESS. Any
 * failure shows a translated error in the text viewer.
 */
final class LoaderThread extends Thread
{
    //<editor-fold defaultstate="collapsed" desc="Constructor">
    private String path;
    private int startOffset;
    private final MainCanvas owner;

    public LoaderThread(MainCanvas owner,String path, int startOffset)
    {
        this.owner = owner;
        this.path = path;
        this.startOffset = startOffset;

    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="run">
    public final void run()
    {
        FileConnection fc = null;
        try
        {
            // Opened read-only.
            fc = (FileConnection) Connector.open(path, Connector.READ);
            if (fc.exists())
            {
                // The whole file is decoded into one array, so a large file can raise the
                // OutOfMemoryError caught below.
                char[] chars = TextDecoder.readText(fc.openInputStream(), ValleDor.encoding);

                    // startOffset is a character offset; findLineIndex turns it into a top line.
                    MainCanvas.getProgress(owner).setText(chars, startOffset);
                    fc.close();
                    owner.setScreen(MainCanvas.SCREEN_PROGRESS, -1, false);
                
            }
            else
            {
                fc.close();
                MainCanvas.goBack(owner);
                owner.showText(ValleDor.translate("FileNotExist"),0,MainCanvas.CMD_BACK);
            }
        }
        catch (IOException ex)
        {
            // Each failure path goes back first and then shows the error text.
            MainCanvas.goBack(owner);
            owner.showText(ValleDor.translate("IOException"),0,MainCanvas.CMD_BACK);           
        }
        catch (OutOfMemoryError ofme)
        {
            MainCanvas.goBack(owner);
            owner.showText(ValleDor.translate("OutOfMemoryError"),0,MainCanvas.CMD_BACK);

        }
        catch (SecurityException se)
        {
            MainCanvas.goBack(owner);
            owner.showText(ValleDor.translate("SecurityException"),0,MainCanvas.CMD_BACK);

        }
    }//</editor-fold>
    
}
