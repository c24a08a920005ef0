import javax.microedition.lcdui.Graphics;

/**
 * BaseScreen is the menu screen. As itself it is the in-game pause menu: resume, restart and quit.
 * MainMenuScene builds the main menu on it. A key press is handed to the menus for exactly one
 * update: keyCode holds it while inputAvailable is true.
 */
public class BaseScreen extends Scene {

    public Mainframe mainframe = null;
    public Menu rootMenu = null;
    public Menu backMenu = null;
    public Menu currentScene = null;
    public Menu pendingScene = null;
    public Menu parentMenu = null;
    public MenuItem resumeButton = null;
    public MenuItem quitButton = null;
    public MenuItem campaignButton = null;
    public MenuItem restartButton = null;
    public MenuItem exitButton = null;
    public int keyCode = 0;
    public boolean inputAvailable = false;
    public int screenWidth = 0;
    public int screenHeight = 0;
    public GameState pendingState = null;
    private int pressedKey = 0;

    public BaseScreen() {
        screenWidth = DrawingUtil.width;
        screenHeight = DrawingUtil.height;
    }

    public BaseScreen(Mainframe mainframe) {
        this();
        this.mainframe = mainframe;
        createBackMenu();
        resumeButton = new MenuItem(backMenu, 0, 0, 100, DrawingUtil.font);
        backMenu.add(resumeButton, (byte) 0);
        addBackMenuItems();
        rootMenu = backMenu;
        parentMenu = backMenu;
    }

    public void createBackMenu() {
        backMenu = new Menu(null, 0, 0, screenWidth, screenHeight, 9, true);
        backMenu.add(new Label(null, 0, 0, 2, DrawingUtil.font), (byte) 2);
        backMenu.add(new Spacer(3), (byte) 0);
        parentMenu = rootMenu;
    }

    /**
     * Restart and quit act only while a game is paused behind the menu.
     */
    public void addBackMenuItems() {
        restartButton = new MenuItem(backMenu, 0, 0, 167, DrawingUtil.font);
        backMenu.add(restartButton, (byte) 0);
        exitButton = new MenuItem(backMenu, 0, 0, 3, DrawingUtil.font);
        backMenu.add(exitButton, (byte) 0);
    }

    public void showMenu(Menu menu) {
        if (currentScene == null) {
            currentScene = menu;
            menu.open();
        } else {
            pendingScene = menu;
            currentScene.startClosing();
        }
    }

    /**
     * Called with the key that confirmed an item of the back menu.
     */
    public void handleBackMenu() {
        if (pendingState == null) {
            return;
        }
        if (resumeButton.selected) {
            clearKey(0);
            resumeButton.activate();
            mainframe.resumeState();
        } else if (restartButton.selected) {
            clearKey(0);
            restartButton.activate();
            mainframe.runTransition();
        } else if (exitButton.selected) {
            clearKey(0);
            exitButton.activate();
            mainframe.rebuildState();
        }
    }

    public void handleRootMenu() {
    }

    public void preparePauseMenu() {
        backMenu.reset();
    }

    public void clearKey(int k) {
        keyCode = k;
        inputAvailable = false;
    }

    /**
     * Commands 1004 and 1003 are the left and right softkeys and -201 is select.
     */
    public void handleCommand(int command) {
        press(command == 1004 ? -6 : command == 1003 ? -7 : command == -201 ? -5 : command);
    }

    /**
     * Keys arrive on the event thread and are taken on the loop's thread.
     */
    private synchronized void press(int k) {
        pressedKey = k;
    }

    private synchronized int takeKey() {
        int k = pressedKey;
        pressedKey = 0;
        return k;
    }

    /**
     * The menu screen has no tap zones of its own.
     */
    public boolean handlePointer(int x, int y) {
        return false;
    }

    public void update(float dt) {
        int k = takeKey();
        inputAvailable = k != 0;
        if (inputAvailable) {
            keyCode = k;
        }
        if (currentScene == null) {
            return;
        }
        currentScene.update(dt);
        if (pendingScene != null) {
            inputAvailable = false;
            if (currentScene.isTransitionDone()) {
                currentScene = pendingScene;
                pendingScene = null;
                currentScene.open();
            }
            return;
        }
        if (!inputAvailable) {
            return;
        }
        if (currentScene == rootMenu && rootMenu != backMenu) {
            handleRootMenu();
        } else if (currentScene == backMenu) {
            if (DrawingUtil.toKeyCode(keyCode) == -11) {
                clearKey(0);
                if (pendingState != null) {
                    mainframe.resumeState();
                } else {
                    showMenu(parentMenu);
                }
            } else if (backMenu.handleKey(keyCode)) {
                handleBackMenu();
            }
        }
    }

    public void paintBackground(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
    }

    public void paintOverlay(Graphics g) {
        if (currentScene != null) {
            currentScene.prepare(0);
            currentScene.paint(g, 0, 0);
            HudOverlay.drawHud(g, 0, g.getClipHeight() - 28 - 2);
        }
    }

    public void show() {
        if (pendingState != null) {
            currentScene = backMenu;
            pendingScene = null;
            backMenu.open();
        }
    }

    public void onKeyPressed(int k) {
        press(k);
    }

    public void onPointerPressed(int x, int y) {
        handlePointer(x, y);
    }

}// end class BaseScreen
