package valledor.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.text.LayoutSpacing;
import valledor.ValleDor;

public final class HintScreen extends FontConfig {
    private ScrollState hintLabel;
    private SoftKeyBar menu;
    private int state;
    private int tickCounter;
    private boolean arrowVisible;
    private Image arrowIcon;
    int startValue;

    public HintScreen(int x, int y, int width, int height, int startValue) {
        super(0, 0, width, height);
        this.startValue = startValue;
        //0: user xuong dong
        //1: user giang chu
        //2: luachon OK-Back
        arrowIcon = ImageLoader.loadImage("/icons/down.png");
        //thiet lap command OK-Back
        menu = new SoftKeyBar(width, height);
        menu.rightLabel = ValleDor.translate("Ti\u1ebfp");

        // The hint area stops above the soft-key bar so the two never overlap.
        hintLabel = new ScrollState(0, 0, width, height - menu.getHeight2());


    }

    public void show() {
        super.show();

        //thiet lap ve trang thai ban dau
        state = 0;
        tickCounter = 0;
        arrowVisible = true;
        //menu start voi command OK-Back
        menu.rightCommand = startValue;
        menu.layout();
        //thiet lap label cho man hinh
        hintLabel.setText(ValleDor.translate("SoftKeyDetectionHint1").toCharArray(), 0);
        hintLabel.layout();
    }

    public void onKeyPressed(int keyCode, int actionCode) {
        //xu ly ma phim khi user dang o state = 0
        if (state == 0) {
            // The first key pressed is stored as the left soft key, whatever the key is; the right
            // soft key is taken the same way by the next key.
            LayoutSpacing.leftSoftKey = keyCode;
            //chuyen sang trang thai tiep theo
            state = 1;
            hintLabel.setText(ValleDor.translate("SoftKeyDetectionHint2").toCharArray(), 0);
            hintLabel.layout();
            //layout lai icon mui ten
            setVisible(true);
        } //xu ly ma phim khi user dang o state = 1
        else if (state == 1) {
            LayoutSpacing.rightSoftKey = keyCode;
            //chuyen sang trang thai tiep theo
            state = 2;
            hintLabel.setText(ValleDor.translate("SoftKeyDetectionHint3").toCharArray(), 0);
            hintLabel.layout();
            setVisible(true);
            // The soft-key bar only takes keys from state 2 on, so it is activated here, before
            // any key can reach it.
            menu.show();

        } //state=2: chuyen quyen xu ly cho command khi user o state=2
        else if (state == 2) {
            menu.onKeyPressed(keyCode, actionCode);
        }

    }

    public void onKeyStates(int keyState) {
        hintLabel.onKeyStates(keyState);
    }

    public void onPointerPressed(int x, int y) {
        // A tap skips the key steps and selects startValue straight away, in any state.
        setPendingAction(startValue);
    }

    public int takeAction() {
        hintLabel.takeAction();
        int retVal = 0;
        if (state < 2) {
            tickCounter++;
            // tickCounter rises by two per update, so it stays odd between resets and the modulo-5
            // test fires every fifth update, toggling the arrow every five frames.
            if (tickCounter++ > 10000) {
                tickCounter = 1;
            }
            if (tickCounter % 5 == 0) {
                arrowVisible = !arrowVisible;
                setVisible(true);
                hintLabel.setVisible(true);
            }

        }
        if (state == 2) {
            retVal = menu.takeAction();
            // The bar's selection is passed on; when it has none, a tap's selection stays.
            if (retVal != 0) {
                setPendingAction(retVal);
            }
        }
        return super.takeAction();
    }

    public void paint(Graphics g) {
        if (isVisible()) {
            //ve nen
            int[] bgColor = FontConfig.splitRgb(FontConfig.getPaletteColor(0));
            g.setColor(bgColor[0], bgColor[1], bgColor[2]);
            g.fillRect(getPosX(), getPosY(), getWidth(), getHeight2());
            hintLabel.paint(g);
            if (state == 0) {
                if (arrowVisible) {
                    // The arrow sits bottom-left in state 0 and bottom-right in state 1; state 2
                    // draws the bar instead.
                    g.drawImage(arrowIcon, getPosX(), getPosY() + getHeight2(), Graphics.BOTTOM | Graphics.LEFT);
                }
            } else if (state == 1) {
                if (arrowVisible) {
                    g.drawImage(arrowIcon, getPosX() + getWidth(), getPosY() + getHeight2(), Graphics.BOTTOM | Graphics.RIGHT);
                }
            } else if (state == 2) {
                menu.paint(g);
            }
            // Clearing the redraw flag after painting means only the blink or a state change
            // repaints.
            setVisible(false);
        }
    }
}
