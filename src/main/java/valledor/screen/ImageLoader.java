package valledor.screen;

import java.io.IOException;

import javax.microedition.lcdui.Image;

// Loads an image resource; returns null if it cannot be read
public final class ImageLoader {

    /**
     * Returns null when the resource cannot be read, so callers must check for null.
     */
    public static final Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (IOException ex) {
        }

        return null;
    }
}
