/*
 * Runs the reader's whole user interface on one full-screen GameCanvas. A background thread
 * executing run() paints the current screen, passes it the key states and takes one command per
 * frame, then dispatches that command. Screens live in an array indexed by screen ID, and several
 * IDs share the one reusable ListMenu. Navigation goes through setScreen: it hides the outgoing
 * screen, refills the shared list for list-backed IDs, pushes the previous screen and its selected
 * row onto history, then lays out and shows the new screen. popHistory reverses one such step.
 * Settings are read and written as static fields on ValleDor.
 */
package valledor.screen;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import app.text.IntPairBuffer;
import app.text.TextDecoder;
import valledor.BookEntry;
import valledor.ValleDor;
import valledor.RecentList;

public final class MainCanvas extends GameCanvas implements Runnable {
    // ---- Command IDs ----
    private static int CMD_ID = 32;
    /**
     * IDs are handed out in textual order from 32, so this one is 32, CMD_OPEN_READ_MENU is 38 and
     * CMD_NO is 53. Moving a declaration renumbers everything after it, but the values are only
     * ever compared with each other.
     */
    private static int CMD_SHOW_START_MENU = CMD_ID++;
    private static int CMD_LANGUAGE_CONFIRM = CMD_ID++;
    private static int CMD_START_MENU_SELECT = CMD_ID++;
    private static int CMD_MAIN_MENU_SELECT = CMD_ID++;
    private static int CMD_READ_MENU_SELECT = CMD_ID++;
    private static int CMD_OPEN_MAIN_MENU = CMD_ID++;
    private static int CMD_OPEN_READ_MENU = CMD_ID++;
    static {
        // Static initializers run in source order, so this increment falls between
        // CMD_OPEN_READ_MENU (38) and CMD_BOOKMARK_MENU_SELECT (40), and 39 is never assigned.
        CMD_ID++; // this id is left unused
    }
    private static int CMD_BOOKMARK_MENU_SELECT = CMD_ID++;
    private static int CMD_HISTORY_MENU_SELECT = CMD_ID++;
    private static int CMD_JUMP_SELECT = CMD_ID++;
    private static int CMD_BOOKMARK_SELECTED = CMD_ID++;
    private static int CMD_HISTORY_SELECTED = CMD_ID++;
    private static int CMD_SETTINGS_SELECT = CMD_ID++;
    private static int CMD_SET_TEXT_LANGUAGE = CMD_ID++;
    private static int CMD_SET_LANGUAGE = CMD_ID++;
    private static int CMD_SET_ENCODING = CMD_ID++;
    private static int CMD_SET_TOUCH_MODE = CMD_ID++;
    /**
     * Left package-visible, unlike most of its neighbours, so other classes in the package can use
     * the back command value too.
     */
    static final int CMD_BACK = CMD_ID++;
    private static int CMD_DONE = CMD_ID++;
    private static int CMD_YES = CMD_ID++;
    private static int CMD_NO = CMD_ID++;

    // ---- Screen IDs ----
    private static int SID = 0;
    /**
     * Screen IDs run from 0 to 19 and index the screens array, so SCREEN_COUNT ends up as 20.
     */
    private static int SCREEN_LANGUAGE_INTRO = SID++; // Language selection screen
    private static int SCREEN_HINT = SID++;           // Hint screen
    private static int SCREEN_START_MENU = SID++;     // Startup menu
    private static int SCREEN_SETTINGS = SID++;       // Settings list
    private static int SCREEN_BOOKMARKS = SID++;      // Bookmark list
    private static int SCREEN_HISTORY = SID++;        // History list
    private static int SCREEN_MAIN_MENU = SID++;      // Browser options
    private static int SCREEN_READ_MENU = SID++;      // Reading options
    private static int SCREEN_BOOKMARK_MENU = SID++;  // Bookmark options
    private static int SCREEN_HISTORY_MENU = SID++;   // History options
    private static int SCREEN_CONFIRM = SID++;        // Jump-to dialog
    private static int SCREEN_BROWSER = SID++;        // File browser
    /**
     * Left package-visible, unlike most screen IDs, so other classes in the package can refer to
     * the reading view.
     */
    static final int SCREEN_PROGRESS = SID++;         // Reading view
    private static int SCREEN_VIEWER = SID++;         // Text viewer
    private static int SCREEN_LIST = SID++;           // Generic list
    private static int SCREEN_ENCODING = SID++;       // Encoding selection
    private static int SCREEN_LANGUAGE_PICK = SID++;  // UI language picker
    private static int SCREEN_TEXT_LANGUAGE = SID++;  // Text language picker
    private static int SCREEN_SHUTTLE = SID++;        // Loading screen
    private static int SCREEN_TOUCH_HELP = SID++;     // Touchscreen mode picker
    private static int SCREEN_COUNT = SID;

    // ---- UI components ----
    private FontConfig[] screens;
    /**
     * Index into screens for the screen that run() paints and that receives input. Only setScreen
     * changes it after construction.
     */
    private int currentScreen;
    private int width;
    private int height;
    /**
     * Off-screen buffer of the GameCanvas. run() draws into it and flushGraphics copies it to the
     * display.
     */
    private Graphics graphics;
    /**
     * Stack of (screen ID, selected row) pairs written by setScreen and read back by popHistory. A
     * row of -1 means the screen was not a ListMenu.
     */
    private IntPairBuffer history;
    private Thread thread;
    /**
     * Set by stopCanvas. run() checks it once per frame and exits when it is true.
     */
    private boolean stopped;
    private ValleDor midlet;

    // Screens
    private HintScreen hintScreen;
    /**
     * This object is registered under several IDs (intro, list, settings, pickers, bookmarks,
     * history). Whichever ID is entered rewrites its title, items and select command.
     */
    private ListMenu listScreen;        // Reused dynamic list
    private ListMenu optionsScreen;     // Startup menu
    private ListMenu confirmScreen;     // Jump-to dialog
    private FileBrowser browser;
    private PopupList mainMenu;
    private PopupList readMenu;
    private PopupList bookmarkMenu;
    private PopupList historyMenu;
    private ProgressScreen progress;
    private TextViewer viewer;
    private ShuttleBar loadingScreen;

    // Menu item labels
    private String[] settingsItems;
    /**
     * Untranslated labels used by the first-run language list, before any strings are loaded. They
     * are reused for the text-language picker.
     */
    private String[] languageNames = {"Ti\u1ebfng Anh", "Ti\u1ebfng Trung Qu\u1ed1c"};
    private String[] languageChoices;
    private String[] optionsLabels;
    private String[] optionsItems;
    private String[] touchHelpItems;
    /**
     * Path passed to the latest openFile call. It is null until a book is opened, and the bookmark
     * and close-book actions check for that.
     */
    private String currentPath;

    /**
     * Builds only the list screen at first. The other screens are created by initScreens, either
     * right away or after the first-run language choice. The constructor ends by starting the
     * paint and command thread.
     */
    public MainCanvas(ValleDor midlet) {
        // Passing false keeps key events flowing to keyPressed, which forwards them to the current
        // screen, in addition to the polled key states.
        super(false);
        this.midlet = midlet;

        setFullScreenMode(true);
        graphics = this.getGraphics();
        width = getWidth();
        height = getHeight();

        // The return value is not kept; only pointer-motion support is recorded, in a static field
        // on ValleDor.
        this.hasPointerEvents();
        ValleDor.touchMode = this.hasPointerMotionEvents();

        // Runs before needsNewRecord is tested and before initScreens builds translated labels, so
        // both see the loaded settings.
        midlet.loadSettings();

        // Initialize the reusable list screen (used for dynamic list menus)
        listScreen = new ListMenu(0, 0, width, height);
        // Before initScreens runs, this list is the only screen that exists. It starts out as the
        // first-run language picker, and its choice comes back as CMD_LANGUAGE_CONFIRM.
        listScreen.title = "Ngôn ngữ";
        listScreen.items = languageNames;
        listScreen.style = 1;
        listScreen.selectCommand = CMD_LANGUAGE_CONFIRM;

        // Register built-in screens
        screens = new FontConfig[SCREEN_COUNT];
        history = new IntPairBuffer(32);
        // Only these two slots are filled at this point. Every other slot stays null until
        // initScreens runs.
        screens[SCREEN_LANGUAGE_INTRO] = listScreen;
        screens[SCREEN_LIST] = listScreen;

        // Determine starting screen
        if (ValleDor.needsNewRecord) {
            currentScreen = SCREEN_LANGUAGE_INTRO;
        } else {
            initScreens();
            currentScreen = SCREEN_START_MENU;
        }

        // layout comes before show so the first screen is measured before it is shown; the paint
        // thread starts only afterwards, so it never sees an unset screen.
        screens[currentScreen].layout();
        screens[currentScreen].show();
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Creates every screen except listScreen and stores each one in the screens array. All labels
     * pass through ValleDor.translate, so this is run again after loadStrings whenever the UI
     * language changes. Each run replaces the previous screen objects. The order of each items
     * array must match the index branches that run() uses for that menu.
     */
    private void initScreens() {
        // Hint popup screen
        hintScreen = new HintScreen(0, 0, width, height, CMD_SHOW_START_MENU);

        // Startup menu items
        optionsItems = new String[]{
            ValleDor.translate("Trình duyệt"),
            ValleDor.translate("Lịch sử"),
            ValleDor.translate("Danh sách"),
            ValleDor.translate("Cài đặt"),
            ValleDor.translate("Vấn đề"),
            ValleDor.translate("Thoát")
        };

        // Create startup menu
        optionsScreen = new ListMenu(0, 0, width, height);
        optionsScreen.title = "ValleDor";
        optionsScreen.items = optionsItems;
        optionsScreen.style = 1;
        optionsScreen.selectCommand = CMD_START_MENU_SELECT;

        // Create file browser
        browser = new FileBrowser(midlet, 0, 0, width, height);
        // The browser's left soft key produces CMD_OPEN_MAIN_MENU, which run() turns into the
        // browser options popup.
        browser.setLeftSoftKey(ValleDor.translate("Tùy chọn"), CMD_OPEN_MAIN_MENU);
        // Gives the browser a reference back to this canvas.
        browser.listener = this;

        // Create progress screen
        progress = new ProgressScreen(0, 0, width, height);
        // The reading view reports this command to open the reading options popup.
        progress.actionCode = CMD_OPEN_READ_MENU;

        // Main options menu
        mainMenu = new PopupList(0, 0, width, height);
        // Positions 0 to 8 correspond to the sel branches under CMD_MAIN_MENU_SELECT in run().
        mainMenu.items = new String[]{
            ValleDor.translate("SetAsHome"),
            ValleDor.translate("Trang chủ"),
            ValleDor.translate("Gốc"),
            ValleDor.translate("Lịch sử"),
            ValleDor.translate("Danh sách"),
            ValleDor.translate("Cài đặt"),
            ValleDor.translate("Trình đơn chính"),
            ValleDor.translate("Trở về"),
            ValleDor.translate("Thoát")
        };
        mainMenu.leftCommand = CMD_MAIN_MENU_SELECT;
        // On each popup, the right command is CMD_BACK, which pops history back to whatever screen
        // opened the popup.
        mainMenu.rightCommand = CMD_BACK;

        // Reading options menu
        readMenu = new PopupList(0, 0, width, height);
        // Positions 0 to 5 correspond to the sel branches under CMD_READ_MENU_SELECT.
        readMenu.items = new String[]{
            ValleDor.translate("Jump To"),
            ValleDor.translate("Màu Scheme"),
            ValleDor.translate("Kích cỡ văn bản"),
            ValleDor.translate("Thêm danh sách"),
            ValleDor.translate("Đóng sách"),
            ValleDor.translate("Trở về")
        };
        readMenu.leftCommand = CMD_READ_MENU_SELECT;
        readMenu.rightCommand = CMD_BACK;

        // Bookmark options menu
        bookmarkMenu = new PopupList(0, 0, width, height);
        // Positions 0 to 3 correspond to the sel branches under CMD_BOOKMARK_MENU_SELECT.
        bookmarkMenu.items = new String[]{
            ValleDor.translate("Đọc"),
            ValleDor.translate("Xóa"),
            ValleDor.translate("Xóa tất cả"),
            ValleDor.translate("Trở về")
        };
        bookmarkMenu.leftCommand = CMD_BOOKMARK_MENU_SELECT;
        bookmarkMenu.rightCommand = CMD_BACK;

        // History options menu
        historyMenu = new PopupList(0, 0, width, height);
        // Positions 0 to 2 correspond to the sel branches under CMD_HISTORY_MENU_SELECT.
        historyMenu.items = new String[]{
            ValleDor.translate("Đọc"),
            ValleDor.translate("ClearHist"),
            ValleDor.translate("Trở về")
        };
        historyMenu.leftCommand = CMD_HISTORY_MENU_SELECT;
        historyMenu.rightCommand = CMD_BACK;

        // Jump option labels
        optionsLabels = new String[]{
            ValleDor.translate("JumpOpt1"),
            ValleDor.translate("JumpOpt2"),
            ValleDor.translate("JumpOpt3"),
            ValleDor.translate("JumpOpt4"),
            ValleDor.translate("JumpOpt5"),
            ValleDor.translate("JumpOpt6")
        };

        // Jump-to dialog (bottom-anchored list)
        confirmScreen = new ListMenu(0, height >> 1, width, height >> 1, width, height);
        // The title is filled in with the current percentage when the dialog is opened from the
        // reading menu.
        confirmScreen.title = "";
        confirmScreen.items = optionsLabels;
        confirmScreen.style = 0;
        confirmScreen.selectCommand = CMD_JUMP_SELECT;
        // The soft keys produce CMD_YES, which keeps the new position, and CMD_NO, which restores
        // the saved line.
        confirmScreen.setLeftSoftKey(ValleDor.translate("Xác nhận"), CMD_YES);
        confirmScreen.setRightSoftKey(ValleDor.translate("Hủy bỏ"), CMD_NO);

        // Text viewer
        viewer = new TextViewer(0, 0, width, height);

        // Settings menu items
        settingsItems = new String[]{
            ValleDor.translate("Mã hóa"),
            ValleDor.translate("Chọn ngôn ngữ"),
            ValleDor.translate("Ngôn ngữ văn bản"),
            ValleDor.translate("Màu Scheme"),
            ValleDor.translate("Kích cỡ chữ"),
            ValleDor.translate(" Các phím mềm"),
            ValleDor.translate("Di chuyển chế độ")
        };

        // Language choice labels
        languageChoices = new String[]{
            ValleDor.translate("Tiếng Anh"),
            ValleDor.translate("Tiếng Trung Quốc")
        };

        // Touch help labels
        touchHelpItems = new String[]{
            ValleDor.translate("Nhấn vào đây để di chuyển"),
            ValleDor.translate("Kéo để di chuyển")
        };

        // Screen shown while a book is being loaded
        loadingScreen = new ShuttleBar(0, 0, width, height);

        // Register screens
        screens[SCREEN_HINT] = hintScreen;
        // Every ID except SCREEN_LANGUAGE_INTRO and SCREEN_LIST is assigned here, and those two
        // were set in the constructor. After this runs, every slot is therefore filled.
        screens[SCREEN_START_MENU] = optionsScreen;
        screens[SCREEN_MAIN_MENU] = mainMenu;
        screens[SCREEN_READ_MENU] = readMenu;
        screens[SCREEN_BROWSER] = browser;
        screens[SCREEN_PROGRESS] = progress;
        screens[SCREEN_VIEWER] = viewer;
        screens[SCREEN_SETTINGS] = listScreen;
        screens[SCREEN_LANGUAGE_PICK] = listScreen;
        screens[SCREEN_TEXT_LANGUAGE] = listScreen;
        screens[SCREEN_ENCODING] = listScreen;
        screens[SCREEN_TOUCH_HELP] = listScreen;
        screens[SCREEN_SHUTTLE] = loadingScreen;
        screens[SCREEN_CONFIRM] = confirmScreen;
        screens[SCREEN_BOOKMARKS] = listScreen;
        screens[SCREEN_HISTORY] = listScreen;
        screens[SCREEN_BOOKMARK_MENU] = bookmarkMenu;
        screens[SCREEN_HISTORY_MENU] = historyMenu;
    }

    /**
     * Returns the paint thread. stopCanvas sets the field to null, so this can return null after
     * the canvas has been stopped.
     */
    public final Thread getThread() {
        return thread;
    }

    /**
     * Show a reusable list screen with given title and items.
     */
    private void showListScreen(int screenId, String title, String[] items, int selectCommand, int backCommand) {
        // Only the history and bookmark lists are opened through here. setScreen refreshes their
        // items again, and it keeps the title and select command set here.
        listScreen.title = title;
        listScreen.items = items;
        listScreen.selectCommand = selectCommand;
        listScreen.setRightSoftKey(ValleDor.translate("Trở về"), backCommand);
        navigateTo(screenId);
    }

    /**
     * Load text content into the viewer and show it.
     */
    public final void showText(String content, int kind, int backCommand) {
        // The new content is shown from position 0. navigateTo pushes the calling screen, so
        // backCommand (usually CMD_BACK) returns to it.
        viewer.textView.setText(content.toCharArray(), 0);
        viewer.setSoftKeys(kind, backCommand);
        navigateTo(SCREEN_VIEWER);
    }

    /**
     * Set the current screen and update associated data.
     */
    final void setScreen(int screenId, int scrollPos, boolean pushHistory) {
        // Saved before the switch so the outgoing screen can be pushed onto history later in this
        // method.
        int prevScreen = currentScreen;
        // hide runs on the outgoing screen before the switch, so a screen shared under several
        // IDs is hidden once before being set up again.
        screens[currentScreen].hide();
        currentScreen = screenId;

        // Configure list screen content based on which screen is active
        if (currentScreen == SCREEN_SETTINGS) {
            listScreen.title = ValleDor.translate("Cài đặt");
            listScreen.items = settingsItems;
            listScreen.selectCommand = CMD_SETTINGS_SELECT;
            listScreen.setRightSoftKey(ValleDor.translate("Trở về"), CMD_BACK);
        } else if (currentScreen == SCREEN_PROGRESS) {
            // the reading view needs no list set up
        } else if (currentScreen == SCREEN_TEXT_LANGUAGE) {
            listScreen.title = ValleDor.translate("Ngôn ngữ văn bản");
            listScreen.items = languageNames;
            listScreen.selectCommand = CMD_SET_TEXT_LANGUAGE;
            listScreen.setRightSoftKey(ValleDor.translate("Trở về"), CMD_BACK);
        } else if (currentScreen == SCREEN_LANGUAGE_PICK) {
            listScreen.title = ValleDor.translate("Chọn ngôn ngữ");
            listScreen.items = languageChoices;
            listScreen.selectCommand = CMD_SET_LANGUAGE;
            listScreen.setRightSoftKey(ValleDor.translate("Trở về"), CMD_BACK);
        } else if (currentScreen == SCREEN_ENCODING) {
            listScreen.title = ValleDor.translate("Mã hóa");
            listScreen.items = TextDecoder.ENCODING_NAMES;
            listScreen.selectCommand = CMD_SET_ENCODING;
            listScreen.setRightSoftKey(ValleDor.translate("Trở về"), CMD_BACK);
        } else if (currentScreen == SCREEN_TOUCH_HELP) {
            listScreen.title = ValleDor.translate("Touchscreen");
            listScreen.items = touchHelpItems;
            listScreen.selectCommand = CMD_SET_TOUCH_MODE;
            listScreen.setRightSoftKey(ValleDor.translate("Trở về"), CMD_BACK);
        } else if (currentScreen == SCREEN_HISTORY) {
            // For history and bookmarks only the items are rebuilt, from the current lists. The
            // title and select command set by showListScreen remain in place, since the popup
            // opened from this list is a separate object. Returning from it therefore shows the
            // updated labels under the same title.
            String[] labels = historyLabels();
            listScreen.items = labels;
            listScreen.layout();
            listScreen.setVisible(true);
        } else if (currentScreen == SCREEN_BOOKMARKS) {
            String[] labels = bookmarkLabels();
            listScreen.items = labels;
            listScreen.layout();
            listScreen.setVisible(true);
        }

        // Save scroll position to history
        if (pushHistory && prevScreen >= 0) {
            if (screens[prevScreen] instanceof ListMenu) {
                int selIdx = ((ListMenu) screens[prevScreen]).getSelectedIndex();
                history.push(prevScreen, selIdx);
            } else {
                history.push(prevScreen, -1);
            }
        }

        // layout and show run after the list fields are filled, so a reused ListMenu measures
        // the new items rather than the previous screen's.
        screens[currentScreen].layout();
        screens[currentScreen].show();
        // Only ListMenu screens are scrolled, and only when a row was given. The -1 passed by
        // navigateTo and by pops of non-list screens leaves the position as layout set it.
        if (scrollPos >= 0 && screens[currentScreen] instanceof ListMenu) {
            ((ListMenu) screens[currentScreen]).scrollTo(scrollPos);
        }
    }

    /**
     * Navigate to a screen; the setting pickers start on the current value.
     */
    private void navigateTo(int screenId) {
        // Pickers open on the current setting. For example, an encoding of 5 scrolls the encoding
        // list to row 5. Every navigation through here pushes the current screen onto history.
        if (screenId == SCREEN_TEXT_LANGUAGE) {
            setScreen(screenId, ValleDor.textLanguage, true);
        } else if (screenId == SCREEN_LANGUAGE_PICK) {
            setScreen(screenId, ValleDor.language, true);
        } else if (screenId == SCREEN_ENCODING) {
            setScreen(screenId, ValleDor.encoding, true);
        } else if (screenId == SCREEN_TOUCH_HELP) {
            setScreen(screenId, ValleDor.touchScrollMode, true);
        } else {
            setScreen(screenId, -1, true);
        }
    }

    /**
     * Raw key codes and their MIDP game actions both go to whichever screen is current, so each
     * screen can handle either.
     */
    public final void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        screens[currentScreen].onKeyPressed(keyCode, gameAction);
    }

    public final void pointerPressed(int x, int y) {
        screens[currentScreen].onPointerPressed(x, y);
    }

    public final void pointerReleased(int x, int y) {
        screens[currentScreen].onPointerReleased(x, y);
    }

    public final void pointerDragged(int x, int y) {
        screens[currentScreen].onPointerDragged(x, y);
    }

    /**
     * Called when the canvas becomes visible again. Full-screen mode is reapplied and the current
     * screen is shown once more.
     */
    public final void showNotify() {
        setFullScreenMode(true);
        screens[currentScreen].show();
    }

    /**
     * Main loop: paints the current screen and handles its commands.
     */
    public final void run() {
        // Each frame runs four steps in order: paint, flush, poll key states, then take and
        // dispatch at most one command.
        long lastTime;
        while (!stopped) {
            lastTime = System.currentTimeMillis();

            // Painting happens before input is polled, so a screen switch made by the dispatch
            // below is first drawn on the next frame.
            screens[currentScreen].paint(graphics);
            flushGraphics();
            screens[currentScreen].onKeyStates(getKeyStates());

            // takeAction yields the command the current screen produced. A value matching none of
            // the CMD_ constants falls through every branch and does nothing.
            int command = screens[currentScreen].takeAction();
            // The intro picker sets the UI language and copies it to textLanguage; encoding is set
            // to 0 or 5 depending on that choice. Strings are loaded before initScreens so the new
            // labels use them.
            if (command == CMD_LANGUAGE_CONFIRM) {
                // Language selected in intro screen
                ValleDor.language = listScreen.getSelectedIndex();
                ValleDor.textLanguage = ValleDor.language;
                if (ValleDor.language == 0) {
                    ValleDor.encoding = 0;
                } else {
                    ValleDor.encoding = 5;
                }
                // Strings are loaded before initScreens so the labels built there come from the
                // newly chosen language.
                midlet.loadStrings();
                initScreens();
                navigateTo(SCREEN_HINT);
            } else if (command == CMD_SHOW_START_MENU) {
                navigateTo(SCREEN_START_MENU);
            } else if (command == CMD_START_MENU_SELECT) {
                int sel = optionsScreen.getSelectedIndex();
                if (sel == 0) {
                    // Open file browser
                    try {
                        // If no saved location can be restored, the browser falls back to the list
                        // of roots. The browser screen is entered only after its contents are set,
                        // so it is laid out with them.
                        if (!browser.restoreLocation()) {
                            browser.showRoots();
                        }
                        navigateTo(SCREEN_BROWSER);
                    } catch (IOException e) {
                        // File access failures are reported through the text viewer, and Back
                        // returns to the start menu.
                        showText(ValleDor.translate("IOException"), 0, CMD_BACK);
                    } catch (SecurityException e) {
                        showText(ValleDor.translate("SecurityException"), 0, CMD_BACK);
                    }
                } else if (sel == 1) {
                    showHistory();
                } else if (sel == 2) {
                    showBookmarks();
                } else if (sel == 3) {
                    navigateTo(SCREEN_SETTINGS);
                } else if (sel == 4) {
                    // Show the about text
                    try {
                        // The about text is read as UTF-16 little-endian from a bundled resource.
                        // Language 0 selects the English file, and any other value selects the
                        // Chinese one.
                        char[] content = TextDecoder.readUnicode16LE(this.getClass().getResourceAsStream(
                            ValleDor.language == 0 ? "/docs/about_en.txt" : "/docs/about_cn.txt"));
                        showText(new String(content), 0, CMD_BACK);
                    } catch (IOException e) {
                        // Kind 1 is the value used for error messages throughout this class.
                        showText(ValleDor.translate("Lỗi"), 1, CMD_BACK);
                    }
                } else if (sel == 5) {
                    exitApp();
                }
            } else if (command == CMD_OPEN_MAIN_MENU) {
                navigateTo(SCREEN_MAIN_MENU);
            } else if (command == CMD_OPEN_READ_MENU) {
                navigateTo(SCREEN_READ_MENU);
            } else if (command == CMD_MAIN_MENU_SELECT) {
                int sel = mainMenu.getSelectedIndex();
                if (sel == 0) {
                    // Remember the current folder as home
                    if (browser.atRoots) {
                        // "roots" records that home is the root list rather than a folder URL.
                        ValleDor.homeLocation = "roots";
                    } else {
                        ValleDor.homeLocation = browser.connection.getURL();
                    }
                    // The message uses CMD_DONE, whose two pops go from the viewer back to this
                    // popup and then back to the browser that opened it.
                    showText(ValleDor.translate("Hoàn thành"), 0, CMD_DONE);
                } else if (sel == 1) {
                    // No history entry is pushed, so the popup is swapped for the browser instead
                    // of being stacked under it. The browser is switched to first, and its
                    // location is loaded after that.
                    setScreen(SCREEN_BROWSER, -1, false);
                    try {
                        if (!browser.restoreLocation()) {
                            browser.showRoots();
                        }
                    } catch (IOException e) {
                        showText(ValleDor.translate("IOException"), 0, CMD_BACK);
                    } catch (SecurityException e) {
                        showText(ValleDor.translate("SecurityException"), 0, CMD_BACK);
                    }
                } else if (sel == 2) {
                    setScreen(SCREEN_BROWSER, -1, false);
                    browser.showRoots();
                } else if (sel == 3) {
                    // Leaving the popup first means the list that opens next pushes the browser,
                    // so Back from the list returns to the browser and not to this popup.
                    popHistory();
                    showHistory();
                } else if (sel == 4) {
                    popHistory();
                    showBookmarks();
                } else if (sel == 5) {
                    setScreen(SCREEN_SETTINGS, -1, false);
                } else if (sel == 6) {
                    setScreen(SCREEN_START_MENU, -1, false);
                } else if (sel == 7) {
                    setScreen(SCREEN_BROWSER, -1, false);
                } else if (sel == 8) {
                    exitApp();
                }
            } else if (command == CMD_READ_MENU_SELECT) {
                int sel = readMenu.getSelectedIndex();
                if (sel == 0) {
                    // Swapped in without a push, so the entry the reading view pushed when the
                    // menu opened is what CMD_YES and CMD_NO return to.
                    setScreen(SCREEN_CONFIRM, -1, false);
                    confirmScreen.title = ValleDor.translate("Hiện tại") + " " + progress.getProgressPercent() + "%";
                    // Save current progress
                    if (!progress.hasSavedLine) {
                        progress.savedLineIndex = progress.lineIndex;
                        progress.hasSavedLine = true;
                    }
                } else if (sel == 1) {
                    changeColorScheme();
                } else if (sel == 2) {
                    popHistory();
                    // The reading view is restored first, then the loading screen is entered on
                    // top of it. TextUtil is started on its own thread with this canvas.
                    navigateTo(SCREEN_SHUTTLE);
                    new TextUtil(this).start();
                } else if (sel == 3) {
                    // Add to bookmark list
                    if (currentPath != null) {
                        // The entry captures the path, the current line text, offset and length,
                        // and the encoding and text language in effect, so that reopening it can
                        // restore all of them.
                        BookEntry entry = new BookEntry(currentPath,
                                progress.getCurrentLineText(), progress.getCurrentOffset(),
                                ValleDor.encoding, ValleDor.textLanguage, progress.getTextLength());
                        if (ValleDor.bookmarkList.add(entry)) {
                            // Popping before the message means the viewer's Back returns to the
                            // reading view rather than to the popup.
                            popHistory();
                            showText(ValleDor.translate("Thêm danh sách hoàn thành"), 0, CMD_BACK);
                        } else {
                            popHistory();
                            showText(ValleDor.translate("Lỗi thêm danh sách"), 1, CMD_BACK);
                        }
                    } else {
                        popHistory();
                        showText(ValleDor.translate("Lỗi thêm danh sách"), 1, CMD_BACK);
                    }
                } else if (sel == 4) {
                    // Close book
                    if (currentPath != null) {
                        BookEntry entry = new BookEntry(currentPath,
                                progress.getCurrentLineText(), progress.getCurrentOffset(),
                                ValleDor.encoding, ValleDor.textLanguage, progress.getTextLength());
                        // The book is recorded in the recent list before the reading state is
                        // cleared by progress.clear below.
                        ValleDor.recentList.add(entry);
                    }
                    // The first pop leaves the reading menu for the reading view. The second
                    // leaves the reading view for whatever screen was pushed before it.
                    popHistory();
                    popHistory();
                    progress.clear();
                } else if (sel == 5) {
                    popHistory();
                }
            } else if (command == CMD_SETTINGS_SELECT) {
                // Settings menu selection handling
                int sel = listScreen.getSelectedIndex();
                if (sel == 0) {
                    navigateTo(SCREEN_ENCODING);
                } else if (sel == 1) {
                    navigateTo(SCREEN_LANGUAGE_PICK);
                } else if (sel == 2) {
                    navigateTo(SCREEN_TEXT_LANGUAGE);
                } else if (sel == 3) {
                    changeColorScheme();
                } else if (sel == 4) {
                    // Cycle zoom level
                    if (ValleDor.zoomLevel < 2) {
                        // Zoom cycles through 0, 1, 2 and back to 0.
                        ValleDor.zoomLevel++;
                    } else {
                        ValleDor.zoomLevel = 0;
                    }
                    FontConfig.setFontSizes(ValleDor.zoomLevel);
                    // Fonts change size, so the settings list is laid out again. scrollTo then
                    // puts the selection back on the font-size row, which is row 4.
                    screens[currentScreen].layout();
                    screens[currentScreen].setVisible(true);
                    listScreen.scrollTo(4);
                } else if (sel == 5) {
                    // Show the hint screen, returning here afterwards
                    hintScreen.startValue = CMD_BACK;
                    // Settings no longer sends the hint screen on to the start menu.
                    navigateTo(SCREEN_HINT);
                } else if (sel == 6) {
                    navigateTo(SCREEN_TOUCH_HELP);
                }
            } else if (command == CMD_BACK) {
                popHistory();
            } else if (command == CMD_DONE) {
                // Go back two levels
                popHistory();
                popHistory();
            } else if (command == CMD_SET_TEXT_LANGUAGE) {
                ValleDor.textLanguage = listScreen.getSelectedIndex();
                popHistory();
            } else if (command == CMD_SET_LANGUAGE) {
                ValleDor.language = listScreen.getSelectedIndex();
                midlet.loadStrings();
                // The connection is closed before initScreens replaces the browser with a new
                // object.
                browser.closeConnection();
                initScreens();
                // The pop returns to SCREEN_SETTINGS. Because setScreen reloads settingsItems, the
                // list already shows the rebuilt labels in the new language.
                popHistory();
            } else if (command == CMD_SET_TOUCH_MODE) {
                ValleDor.touchScrollMode = listScreen.getSelectedIndex();
                popHistory();
            } else if (command == CMD_NO) {
                // Cancel the jump
                progress.restoreLineIndex();
                popHistory();
            } else if (command == CMD_JUMP_SELECT) {
                // Jumps apply only when the text has more lines than fit on one page.
                if (progress.getLineCount() > progress.linesPerPage) {
                    int sel = confirmScreen.getSelectedIndex();
                    int before = progress.lineIndex;
                    if (sel == 0) {
                        progress.seekToPercent(0);
                    } else if (sel == 1) {
                        // A percent step can land on the same line in a short text. For example,
                        // at 37% in a book where 1% is less than one line, seeking to 36% leaves
                        // lineIndex unchanged, and prevLine then moves it by one line.
                        progress.seekToPercent(progress.getProgressPercent() - 1);
                        // Step at least once if the percent jump did not move
                        if (progress.lineIndex == before) {
                            progress.prevLine();
                        }
                    } else if (sel == 2) {
                        progress.seekToPercent(progress.getProgressPercent() - 10);
                        if (progress.lineIndex == before) {
                            progress.prevPage();
                        }
                    } else if (sel == 3) {
                        progress.seekToPercent(progress.getProgressPercent() + 1);
                        if (progress.lineIndex == before) {
                            progress.nextLine();
                        }
                    } else if (sel == 4) {
                        progress.seekToPercent(progress.getProgressPercent() + 10);
                        if (progress.lineIndex == before) {
                            progress.nextPage();
                        }
                    } else if (sel == 5) {
                        progress.seekToPercent(100);
                    }
                    // The dialog stays open, so its title is updated with the new percentage after
                    // every jump.
                    confirmScreen.title = ValleDor.translate("Hiện tại") + " " + progress.getProgressPercent() + "%";
                    progress.setVisible(true);
                    confirmScreen.setVisible(true);
                    // The dialog covers only the lower half of the screen. The reading view is
                    // therefore painted here directly, and the next frame draws the dialog over
                    // it.
                    progress.paint(graphics);
                }
            } else if (command == CMD_YES) {
                // Keep the new position
                progress.hasSavedLine = false;
                popHistory();
            } else if (command == CMD_BOOKMARK_SELECTED) {
                // An empty list still shows one placeholder row, so the popup opens only when
                // there is a real entry to act on.
                if (ValleDor.bookmarkList.items.size() > 0) {
                    navigateTo(SCREEN_BOOKMARK_MENU);
                }
            } else if (command == CMD_HISTORY_SELECTED) {
                if (ValleDor.recentList.items.size() > 0) {
                    navigateTo(SCREEN_HISTORY_MENU);
                }
            } else if (command == CMD_BOOKMARK_MENU_SELECT) {
                int sel = bookmarkMenu.getSelectedIndex();
                // listScreen still holds the bookmark list's selection, because the popup is a
                // different object.
                int selMore = listScreen.getSelectedIndex();
                if (sel == 0) {
                    // Read selected book
                    BookEntry entry = ValleDor.bookmarkList.get(selMore);
                    // The popup is left first, so openFile pushes the bookmark list and Back from
                    // loading returns there.
                    popHistory();
                    // The stored text language and encoding are set before the file opens, so the
                    // loader reads with the settings that were saved with the entry.
                    ValleDor.textLanguage = entry.textLanguage;
                    ValleDor.encoding = entry.encoding;
                    openFile(entry.path, entry.offset);
                } else if (sel == 1) {
                    // Delete selected bookmark
                    int idx = selMore;
                    RecentList list = ValleDor.bookmarkList;
                    // The index is checked against the current size before anything is removed.
                    // The labels are rebuilt at once, and setScreen rebuilds them again after the
                    // pop.
                    if (idx >= 0 && idx < list.items.size()) {
                        list.items.removeElementAt(idx);
                    }
                    String[] labels = bookmarkLabels();
                    listScreen.items = labels;
                    listScreen.layout();
                    listScreen.setVisible(true);
                    popHistory();
                } else if (sel == 2) {
                    // Clear all bookmarks
                    ValleDor.bookmarkList.items.removeAllElements();
                    String[] labels = bookmarkLabels();
                    listScreen.items = labels;
                    listScreen.layout();
                    listScreen.setVisible(true);
                    popHistory();
                } else if (sel == 3) {
                    popHistory();
                }
            } else if (command == CMD_HISTORY_MENU_SELECT) {
                int sel = historyMenu.getSelectedIndex();
                int selMore = listScreen.getSelectedIndex();
                if (sel == 0) {
                    // Read selected history entry
                    BookEntry entry = ValleDor.recentList.get(selMore);
                    popHistory();
                    // The same steps as reading a bookmark, applied to the recent list.
                    ValleDor.textLanguage = entry.textLanguage;
                    ValleDor.encoding = entry.encoding;
                    openFile(entry.path, entry.offset);
                } else if (sel == 1) {
                    // Clear history
                    ValleDor.recentList.items.removeAllElements();
                    String[] labels = historyLabels();
                    listScreen.items = labels;
                    listScreen.layout();
                    listScreen.setVisible(true);
                    popHistory();
                } else if (sel == 2) {
                    popHistory();
                }
            } else if (command == CMD_SET_ENCODING) {
                // The chosen row number is stored directly as the encoding index. It matches
                // TextDecoder.ENCODING_NAMES, which the list shows.
                ValleDor.encoding = listScreen.getSelectedIndex();
                popHistory();
            }

            // Frame pacing: aim for 100 ms per frame, otherwise sleep 10 ms
            if (!stopped) {
                // A frame that took 30 ms sleeps for another 70 ms, and one that took 120 ms
                // sleeps only 10 ms. This gives at most about ten frames a second while still
                // yielding every frame. The sleep is skipped once the canvas has been stopped.
                long elapsed = System.currentTimeMillis() - lastTime;
                try {
                    if (elapsed < 100L) {
                        Thread.sleep(100L - elapsed);
                    } else {
                        Thread.sleep(10L);
                    }
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Show the loading screen and load the file in the background.
     */
    public final void openFile(String path, int startOffset) {
        // The loading screen is entered, which pushes the caller, before the loader thread starts.
        // currentPath is set first, so a later bookmark or close-book action records this file.
        navigateTo(SCREEN_SHUTTLE);
        currentPath = path;
        new LoaderThread(this, path, startOffset).start();
    }

    /**
     * Cycle through color schemes.
     */
    private void changeColorScheme() {
        // The scheme index wraps to 0 after the last entry in SoftKeys.COLOR_TABLE.
        if (ValleDor.pageStyle < SoftKeys.COLOR_TABLE.length - 1) {
            ValleDor.pageStyle++;
        } else {
            ValleDor.pageStyle = 0;
        }
        FontConfig.setPalette(ValleDor.pageStyle);
        screens[currentScreen].setVisible(true);
    }

    private void showBookmarks() {
        String[] labels = bookmarkLabels();
        showListScreen(SCREEN_BOOKMARKS, ValleDor.translate("Danh sách"), labels, CMD_BOOKMARK_SELECTED, CMD_BACK);
    }

    private void exitApp() {
        // Passes true to the MIDlet's destroyApp.
        midlet.destroyApp(true);
    }

    public final void stopCanvas() {
        // Closes the browser connection and clears the reading view before run() stops. run()
        // exits after finishing its current frame and skips the closing sleep.
        browser.closeConnection();
        progress.clear();
        stopped = true;
        thread = null;
    }

    private void showHistory() {
        String[] labels = historyLabels();
        showListScreen(SCREEN_HISTORY, ValleDor.translate("Lịch sử"), labels, CMD_HISTORY_SELECTED, CMD_BACK);
    }

    /**
     * Pop one entry from history and set it as current screen.
     */
    private void popHistory() {
        int[] entry;
        if (history.lastIndex >= 0) {
            entry = new int[]{history.keys[history.lastIndex], history.values[history.lastIndex]};
            history.lastIndex--;
        } else {
            entry = null;
        }
        setScreen(entry[0], entry[1], false);
    }

    /**
     * Build bookmark menu labels from the bookmark list.
     */
    private static String[] bookmarkLabels() {
        String[] labels;
        RecentList list = ValleDor.bookmarkList;
        int count = list.items.size();
        if (count > 0) {
            labels = new String[count];
            for (int i = 0; i < count; i++) {
                BookEntry e = ValleDor.bookmarkList.get(i);
                labels[i] = new StringBuffer().append(ValleDor.baseName(e.path)).
                    append(" ").append(e.getPercent()).
                    append("% ").append(e.lineText).toString();
            }
        } else {
            // An empty list gets a single placeholder row. Callers therefore check the list size
            // before treating a selected row as an entry.
            labels = new String[1];
            labels[0] = ValleDor.translate("NoBookmark");
        }
        return labels;
    }

    /**
     * Build history menu labels from recent list.
     */
    private static String[] historyLabels() {
        String[] labels;
        RecentList list = ValleDor.recentList;
        int count = list.items.size();
        if (count > 0) {
            labels = new String[count];
            for (int i = 0; i < count; i++) {
                BookEntry e = ValleDor.recentList.get(i);
                labels[i] = new StringBuffer().append(ValleDor.baseName(e.path)).
                    append(" ").append(e.getPercent()).
                    append("% ").append(e.lineText).toString();
            }
        } else {
            labels = new String[1];
            labels[0] = ValleDor.translate("NoHistory");
        }
        return labels;
    }

    /**
     * Static accessor that gives other classes in the package the private reading view of a given
     * canvas.
     */
    static ProgressScreen getProgress(MainCanvas canvas) {
        return canvas.progress;
    }

    /**
     * Static access to popHistory for other classes in the package.
     */
    static void goBack(MainCanvas canvas) {
        canvas.popHistory();
    }
}
