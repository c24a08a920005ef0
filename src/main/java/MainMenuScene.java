/*
 * Runs the main menu screen. It builds its menus once in createMenu, some only when Settings
 * allows them, and keeps one currentScene. On each update it advances the animations and passes
 * the pending key to at most one handler, chosen by that scene. Painting is split three ways:
 * paintBackground draws 2D effects, paintForeground renders M3G content (the zooming intro
 * textures, a rotating level terrain or a rotating model), and paintOverlay draws the header,
 * widgets, HUD and error text. Most menu switches go through showMenu; game start is deferred
 * through loadPending until the closing transition ends, and the online section is a small state
 * machine held in loadState.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Transform;

public final class MainMenuScene extends BaseScreen {

    /**
     * Scale applied to the textures in renderScene and updateZoom. It rests at 0.4, and
     * drawPreviewScene puts that value back after each frame it draws.
     */
    private float zoom = 0f;
    /**
     * The two intro textures, indexed by mode, so SCENE_AMAZON and SCENE_SUBMENU must stay 0 and
     * 1.
     */
    private Texture[] sceneTextures = null;
    /**
     * Terrain shown in the level and online previews. It is set to null before each reload so the
     * old texture can be collected before the new one is allocated.
     */
    private Texture sceneTexture = null;
    /**
     * Chooses which of sceneTextures renderScene draws, and which zoom formula and switch
     * thresholds updateZoom uses.
     */
    private int mode = SCENE_AMAZON;
    /**
     * Static and shared: it is created once in loadTextures and recoloured by several paths before
     * they clear the 3D view.
     */
    public static Background background = null;
    /**
     * Static scratch transform that is reset with setIdentity at the start of every render path.
     */
    public static Transform transform = null;
    /**
     * True while the intro zoom runs. It blocks root menu input, and paintOverlay skips painting
     * while it is true and the root menu is not opened.
     */
    private boolean animating = false;
    /**
     * +1 zooms in toward zoomLimit; -1 zooms back out. finishZoom sets it to -1, and the zoom-out
     * end sets it back to 1.
     */
    private int zoomDirection = 1;
    /**
     * Zoom at which finishZoom fires. beginZoom recomputes it as 1372 divided by the screen
     * height, so a 320-pixel screen gives about 4.29.
     */
    private float zoomLimit = 5f;
    /**
     * Offsets for the second intro texture, taken from the campaign scroll position in beginZoom
     * and multiplied by zoom when applied.
     */
    private float offsetX = 0f;
    private float offsetY = 0f;
    private final static int SCENE_AMAZON = 0;
    private final static int SCENE_SUBMENU = 1;
    private Image logoImage = null;
    public MenuItem playButton = null;
    public MenuItem bluetoothButton = null;
    public MenuItem helpButton = null;
    public MenuItem passwordButton = null;
    public MenuItem multiplayerButton = null;
    public MenuItem creditsButton = null;
    public Menu optionsMenu = null;
    public Menu settingsMenu = null;
    public MenuItem optionsButton = null;
    public MenuItem resetSettingsButton = null;
    public MenuItem musicButton = null;
    public MenuItem vibrateButton = null;
    public MenuItem settingsOkButton = null;
    public MenuItem settingsCancelButton = null;
    public Menu helpMenu = null;
    public MessageBox helpView = null;
    public Menu onlineMenu = null;
    public MenuItem onlineHostButton = null;
    public MenuItem onlineJoinButton = null;
    public Menu levelMenu = null;
    public OptionList levelList = null;
    public OptionList levelCountList = null;
    public DrawItem levelSelectorList = null;
    public static ModelPart models = null;
    public OptionList difficultyList = null;
    public OptionList modelList = null;
    public DrawItem musicOptionList = null;
    public StatGauge statGaugeOne = null;
    public StatGauge statGaugeTwo = null;
    public StatGauge statGaugeThree = null;
    public StatGauge statGaugeFour = null;
    public DrawItem colorList = null;
    /**
     * Set when the model choice is confirmed. update then waits for the closing transition before
     * it starts the game.
     */
    private boolean loadPending = false;
    /**
     * Spin in degrees about Z for both previews. It grows by 20 per second and wraps past 360.
     */
    private float rotationAngle = 60f;
    /**
     * While true, paintOverlay draws no menu widgets and no HUD. It is set once a game or overlay
     * start has been handed to mainframe.
     */
    private boolean busy = false;
    /**
     * Text id shown centred by paintOverlay while showError is true. The next softkey clears it.
     */
    private int errorCode = 0;
    private boolean showError = false;
    /**
     * Chooses where confirm and back lead from the level and model menus, and which ResourceLoader
     * fields update fills in.
     */
    private int menuAction = ACTION_HOST_GAME;
    private final static int ACTION_HOST_GAME = 0;
    private final static int ACTION_JOIN_GAME = 1;
    private final static int ACTION_CAMPAIGN_TEST = 2;
    /**
     * Maps a position in levelList to a campaign level index. It holds at most 30 entries, the
     * size allocated in createLevelMenu.
     */
    private int[] levelIndexes = null;
    private int levelCount = 0;
    public Menu nameMenu = null;
    public TextInput nameInput = null;
    public Menu passwordMenu = null;
    public TextInput passwordInput = null;
    public Menu onlineLobbyMenu = null;
    public MenuItem onlineHostItem = null;
    public MenuItem onlineJoinItem = null;
    public MenuItem onlineSearchItem = null;
    private boolean showMenuBackground = true;
    public Menu loginMenu = null;
    public OptionList loginList = null;
    private int loginState = LOGIN_START;
    private final static int LOGIN_START = 0;
    private final static int LOGIN_SERVERS = 1;
    private final static int LOGIN_OPTIONS = 2;
    private int onlineMode = ONLINE_TARGET;
    private final static int ONLINE_TARGET = 0;
    private final static int ONLINE_SERVER = 1;
    private final static int ONLINE_INFO = 2;
    private final static int ONLINE_OPTIONS = 3;
    private NetworkClient loginData = null;
    private boolean fromBackMenu = false;
    public Menu gameMenu = null;
    public MenuItem pauseResumeButton = null;
    public MenuItem pauseRestartButton = null;
    public MenuItem confirmButton = null;
    public MenuItem onlineInfoButton = null;
    public MenuItem pauseCancelButton = null;
    public Menu modelMenu = null;
    private MenuEffects effects = null;
    private boolean tutorialShown = false;
    // Indexes of the unlocked models, in the order shown in modelList
    private int selectedModels[] = {0, 0, 0, 0, 0};
    /**
     * Number of valid entries at the front of selectedModels. showMenu rebuilds it each time the
     * model menu opens.
     */
    private int selectedCount = 0;
    /**
     * Location text built in two parts by handleLoginMenu: the entry name, then a space and the
     * child entry name.
     */
    private String location = "";
    /**
     * Online save data. It is reused from SessionStore.current when present, otherwise created and
     * restored in enterOnlineMenu.
     */
    private TourScreen saveData = null;
    /**
     * Online menu state ordered LOAD_INIT < LOAD_SAVE_MENU < LOAD_SAVE < LOAD_LEVEL. Several
     * checks compare with < and >=, so this order matters.
     */
    private int loadState = LOAD_INIT;
    private final static int LOAD_SAVE_MENU = 0;
    private final static int LOAD_SAVE = 1;
    private final static int LOAD_LEVEL = 2;
    private final static int LOAD_INIT = -1;
    public Menu loadingMenu = null;
    public MessageBox messageBox = null;
    public ScoreTable saveListing = null;
    /**
     * Set by requestOnlineMenu and cleared in update after enterOnlineMenu runs. While it is set,
     * all three paint methods return early.
     */
    private boolean onlineMenuRequested = false;
    /**
     * Passed from the options menu to the confirm menu: 0 means reset settings, 1 means clear
     * campaign progress.
     */
    public int selectedOption = 0;

    public MainMenuScene(Mainframe mainframe) {
        // Assigned before init runs.
        this.mainframe = mainframe;
        init();
    }

    public final void init() {
        // createMenu must run before showMenu(rootMenu), because rootMenu and every other menu are
        // built there.
        createMenu();
        showMenu(rootMenu);
        // Creates background and transform, which every M3G paint path uses.
        loadTextures();
        try {
            logoImage = Image.createImage(ResourceLoader.open("/images/lg.png"));
        }
        catch(IOException exception) {
        }
        // Effects are updated in update and painted in paintBackground, only on scenes not
        // excluded there.
        effects = new MenuEffects();
    }

    private void drawPreviewModel() {
        // Rotating preview of the selected model. It pushes the model 2.5 units back, turns it 180
        // degrees about Y, tilts it 60 degrees about X, then spins it by rotationAngle about Z.
        mainframe.viewManager.clear(background);
        transform.setIdentity();
        transform.postTranslate(0f, 0.2f, -2.5f);
        transform.postRotate(180f, 0f, 1f, 0f);
        transform.postRotate(60f, 1f, 0f, 0f);
        transform.postRotate(rotationAngle, 0f, 0f, 1f);
        transform.postScale(1f, 1f, 1f);
        // The list position goes through selectedModels to get the real model index. For example,
        // with models 0, 2 and 3 unlocked, list position 1 renders model 2.
        mainframe.viewManager.render(models.getModel(selectedModels[modelList.selectedIndex]).node, transform);
    }

    public final void paintForeground() {
        // The frame before a deferred enterOnlineMenu draws nothing.
        if(onlineMenuRequested) {
            return;
        }
        // The online menu shows the terrain preview only once a save is loaded (LOAD_SAVE or
        // LOAD_LEVEL). While the prompt is open (LOAD_SAVE_MENU) it falls through to the intro
        // render.
        if((currentScene == gameMenu && loadState >= LOAD_SAVE) || currentScene == levelMenu) {
            drawPreviewScene();
            return;
        }
        if(currentScene == modelMenu) {
            drawPreviewModel();
            return;
        }
        // The loading view is an opaque message box and needs no 3D layer.
        if(currentScene == loadingMenu) {
            return;
        }
        renderScene();
    }

    private void drawPreviewScene() {
        mainframe.viewManager.clear(background);
        // The online preview uses a dark grey clear colour, while the level menu uses black.
        background.setColor(currentScene == gameMenu ? 0x232323 : 0);
        transform.setIdentity();
        float angle = -45f;
        if(currentScene == gameMenu) {
            angle = -60f;
            zoom = 0.8f;
            // Lifts the terrain by the width's shortfall from 320. A width of 240 gives (320 -
            // 240) / 320 = 0.25, so the translation is -0.25 in Y.
            float y = (320 - DrawingUtil.width) / 320f;
            transform.postTranslate(0f, -y, -2.5f);
        }
        else {
            zoom = 0.6f;
            transform.postTranslate(0f, 0.9f, -2.5f);
        }
        if(mode == SCENE_SUBMENU) {
            // The campaign offset is applied only if the intro ended on the second texture,
            // matching renderScene.
            transform.postTranslate(offsetX * zoom, offsetY * zoom + 0.1f, 0f);
        }
        transform.postRotate(angle, 1f, 0f, 0f);
        transform.postRotate(rotationAngle, 0f, 0f, 1f);
        // Z scale 0 flattens the terrain mesh onto a plane.
        transform.postScale(zoom, zoom, 0f);
        if(sceneTexture != null) {
            sceneTexture.render(mainframe.viewManager, transform);
        }
        else {
            // When the texture is null on the online menu, this frame draws nothing and loads the
            // terrain of the current save, so the next frame shows it. The level menu relies on
            // loadLevelTexture instead.
            if(currentScene == gameMenu) {
                try {
                    sceneTexture = new Texture(ResourceLoader.loadTerrain(saveData.getLevelPath(), "/images/ts2.png", true));
                }
                catch(IOException exception) {
                }
            }
        }
        // Restores the intro rest zoom, because zoom is shared with updateZoom and renderScene.
        zoom = 0.4f;
    }

    public final void resetMenu() {
        // Drops any pending game start and re-enables widget painting. It sets currentScene
        // directly, with no closing transition.
        loadPending = false;
        currentScene = rootMenu;
        busy = false;
    }

    public final void paintBackground(Graphics graphics) {
        // These scenes draw their own full-screen 3D or opaque content, so the 2D effects layer is
        // skipped.
        if(onlineMenuRequested || currentScene == levelMenu || currentScene == modelMenu || currentScene == gameMenu || currentScene == loadingMenu || currentScene == nameMenu || currentScene == onlineLobbyMenu) {
            return;
        }
        effects.paint(graphics);
    }

    private void paintOnlinePanel(Graphics graphics) {
        if(loadState >= LOAD_SAVE) {
            // Save details are drawn only once a save is loaded.
            saveData.paint(graphics, models);
        }
        // The HUD sits 30 pixels above the bottom of the clip: 28 for its height plus 2.
        HudOverlay.drawHud(graphics, 0, graphics.getClipHeight() - 28 - 2);
    }

    public final void paintOverlay(Graphics graphics) {
        if(onlineMenuRequested) {
            return;
        }
        // Nothing is painted while a switch into the online menu is pending.
        if(pendingScene != gameMenu) {
            if(currentScene == gameMenu) {
                paintOnlinePanel(graphics);
                // Only LOAD_LEVEL shows the game menu items. In the other states the panel drawn
                // above is the whole overlay.
                if(loadState < LOAD_LEVEL) {
                    return;
                }
            }
            currentScene.prepare(0);
            if(animating && !rootMenu.opened) {
                return;
            }
            // The header slides with the root menu, moving twice as far as its slideOffset.
            int offset = (int) (-rootMenu.slideOffset * 2f);
            if(showMenuBackground) {
                if(currentScene != gameMenu && currentScene != loadingMenu) {
                    // A 27-pixel gradient bar with a dividing line under it. The logo is
                    // right-aligned with a 3-pixel margin and sits 2 pixels below the bar's top.
                    DrawingUtil.fillGradient(graphics, 0, offset, graphics.getClipWidth(), 27, 0x999999, 0x333333, true);
                    graphics.setColor(0x555555);
                    graphics.drawLine(0, 27 + offset, graphics.getClipWidth(), 27 + offset);
                    graphics.drawImage(logoImage, graphics.getClipWidth() - logoImage.getWidth() - 3, offset + 1 + 1, Graphics.LEFT | Graphics.TOP);
                }
            }
            if(!busy) {
                currentScene.paint(graphics, 0, 0);
                // The root menu has no HUD strip. Every other menu gets one under its items.
                if(currentScene != rootMenu) {
                    HudOverlay.drawHud(graphics, 0, graphics.getClipHeight() - 28 - 2);
                }
            }
            if(showError) {
                // Centres the error text horizontally. It is placed 8 pixels above the vertical
                // middle.
                DrawingUtil.font.drawString(graphics, DrawingUtil.getText(errorCode), (graphics.getClipWidth() - DrawingUtil.font.stringWidth(DrawingUtil.getText(errorCode))) / 2, graphics.getClipHeight() / 2 - 8);
            }
        }
    }

    public final void handleCommand(int softkey) {
        // Any softkey dismisses the error message before normal handling runs.
        if(showError) {
            showError = false;
        }
        super.handleCommand(softkey);
    }

    public final void handleRootMenu() {
        if(animating) {
            return;
        }
        // Key -11 is consumed here so it has no effect on the root menu.
        if(DrawingUtil.toKeyCode(keyCode) == -11) {
            clearKey(0);
            return;
        }
        // The checks are tried in this order: quit, campaign, play, multiplayer, password, help.
        // multiplayerButton and passwordButton exist only when createMenu added them, hence the
        // null checks.
        if(rootMenu.handleKey(keyCode)) {
            if(quitButton.selected) {
                clearKey(0);
                quitButton.activate();
                mainframe.exit();
            }
            else {
                if(campaignButton.selected) {
                    clearKey(0);
                    campaignButton.activate();
                    showMenu(backMenu);
                }
                else {
                    if(playButton.selected) {
                        clearKey(0);
                        playButton.activate();
                        // Play starts the intro zoom. updateZoom later calls finishZoom, which
                        // hands control to mainframe.enterCampaign.
                        beginZoom();
                    }
                    else {
                        if(multiplayerButton != null && multiplayerButton.selected) {
                            // Unlike the other items, this branch leaves clearKey and activate to
                            // enterOnlineMenu.
                            enterOnlineMenu();
                        }
                        else {
                            if(passwordButton != null && passwordButton.selected) {
                                clearKey(0);
                                passwordButton.activate();
                                showPasswordMenu();
                            }
                            else {
                                if(helpButton.selected) {
                                    clearKey(0);
                                    helpButton.activate();
                                    // The help text is built on each visit and released again in
                                    // handleHelpMenu.
                                    helpView.setContent(new TextPage("/ui/help.txt", DrawingUtil.width - 15));
                                    showMenu(helpMenu);
                                }
                            }
                        }
                    }
                }
            }
            // Checked apart from the chain above. It clears the preview texture and the background
            // colour first, then probes for the JSR-82 class.
            if(bluetoothButton != null && bluetoothButton.selected) {
                sceneTexture = null;
                background.setColor(0);
                clearKey(0);
                bluetoothButton.activate();
                try {
                    Class.forName("javax.bluetooth.LocalDevice");
                }
                catch(Exception e) {
                    // The Bluetooth API class cannot be loaded, so the screen stays on the root
                    // menu and shows error text 122 until the next softkey.
                    errorCode = 122;
                    showError = true;
                    return;
                }
                showMenu(onlineMenu);
            }
        }
    }

    public final void startZoom() {
        // Public entry to beginZoom for callers outside this class.
        beginZoom();
    }

    public final void showMenu(Menu menu) {
        // The model list is rebuilt from the unlocked models on every visit, and selectedModels is
        // refilled to match. A model unlocked since the last visit therefore appears at once.
        if(menu == modelMenu) {
            modelList.clear();
            selectedCount = 0;
            for(int i = 0; i < 5; i++) {
                if(mainframe.campaign.isModelUnlocked(i)) {
                    modelList.addOption(models.getName(i));
                    selectedModels[selectedCount] = i;
                    selectedCount++;
                }
            }
        }
        // With no current scene, the menu is shown at once. Otherwise the new menu waits in
        // pendingScene while the current one plays its closing transition.
        if(currentScene == null) {
            currentScene = menu;
            ((MenuGroup) rootMenu).showItems();
        }
        else {
            pendingScene = menu;
            currentScene.startClosing();
        }
    }

    public final void update(float timeDelta) {
        try {
            // Runs the enterOnlineMenu that requestOnlineMenu asked for, here on the next update.
            // paintForeground and paintOverlay skip the frame that comes before it.
            if(onlineMenuRequested) {
                enterOnlineMenu();
                onlineMenuRequested = false;
            }
            // The game starts only after the model menu's closing transition has finished, so the
            // menu is never cut off mid-animation.
            if(loadPending) {
                if(currentScene.isTransitionDone()) {
                    if(currentScene == modelMenu) {
                        if(menuAction == ACTION_HOST_GAME) {
                            // levelIndexes turns the level list position into a campaign level
                            // index.
                            ResourceLoader.levelFile = mainframe.campaign.getLevelFile(levelIndexes[levelList.selectedIndex]);
                            // Stage options are labelled 1 to n, so position 0 becomes stage 1.
                            ResourceLoader.stage = levelCountList.selectedIndex + 1;
                            // Theme options were added as 76 + theme in fillStageLists, so
                            // subtracting 76 recovers the theme. For example, id 79 gives theme 3.
                            ResourceLoader.theme = ((Label) levelSelectorList.getItem(levelSelectorList.selectedIndex)).textId - 76;
                            ResourceLoader.model = selectedModels[modelList.selectedIndex];
                            mainframe.startResults(true);
                            // The flag is cleared and painting stops, so the start request is made
                            // only once.
                            loadPending = false;
                            busy = true;
                            return;
                        }
                        else {
                            if(menuAction == ACTION_JOIN_GAME) {
                                // Joining needs only the model. The host supplies the level
                                // settings.
                                ResourceLoader.model = selectedModels[modelList.selectedIndex];
                                mainframe.startResults(false);
                                loadPending = false;
                                busy = true;
                                return;
                            }
                            else {
                                if(menuAction == ACTION_CAMPAIGN_TEST) {
                                    // The campaign test fills every field the host path fills,
                                    // plus difficulty and light colour from the last two lists.
                                    ResourceLoader.levelFile = mainframe.campaign.getLevelFile(levelIndexes[levelList.selectedIndex]);
                                    ResourceLoader.stage = levelCountList.selectedIndex + 1;
                                    ResourceLoader.theme = ((Label) levelSelectorList.getItem(levelSelectorList.selectedIndex)).textId - 76;
                                    ResourceLoader.model = selectedModels[modelList.selectedIndex];
                                    ResourceLoader.difficulty = difficultyList.selectedIndex;
                                    ResourceLoader.lightColor = colorList.selectedIndex;
                                    mainframe.stopCampaign();
                                    loadPending = false;
                                    busy = true;
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            // The preview scenes spin the terrain or model. The online menu spins it only once it
            // is past the save prompt.
            if(currentScene == levelMenu || currentScene == modelMenu || (currentScene == gameMenu && loadState > LOAD_SAVE_MENU)) {
                if(saveData != null) {
                    saveData.updateAnimation(timeDelta);
                }
                // At 20 degrees per second, a 0.05 s frame adds 1 degree.
                rotationAngle += 20f * timeDelta;
                if(rotationAngle > 360f) {
                    rotationAngle -= 360f;
                }
            }
            else {
                // This holds for both intro modes, so the intro zoom and effects advance on every
                // other scene.
                if(mode >= SCENE_AMAZON) {
                    updateZoom(timeDelta);
                    effects.update(timeDelta, zoom);
                }
            }
            // The base update runs after the local animations and before input dispatch.
            super.update(timeDelta);
            if(!tutorialShown) {
                // On the first visit to the password menu, once its opening transition is ready,
                // the music is reset and tracks 11 and 13 play. This happens once per instance.
                if(currentScene == passwordMenu && passwordMenu.isReady()) {
                    MusicSettings.reset(false);
                    MusicSettings.play(11);
                    MusicSettings.play(13);
                    tutorialShown = true;
                }
            }
            if(currentScene == levelMenu) {
                // The level menu shows the confirm icon in the left softkey slot, -6.
                HudOverlay.getInstance().setLeftSlot(HudOverlay.speedIcon, -6);
            }
            else {
                if(currentScene == loadingMenu || currentScene == helpMenu) {
                    HudOverlay.getInstance().setLeftSlot(null, -6);
                }
            }
            // Each handler below returns immediately, so at most one menu handles a key per
            // update. The root and back menus are not dispatched here.
            if(inputAvailable) {
                if(currentScene == loginMenu) {
                    handleLoginMenu();
                    return;
                }
                else {
                    if(currentScene == nameMenu) {
                        handleNameMenu();
                        return;
                    }
                    else {
                        if(currentScene == onlineLobbyMenu) {
                            handleLobbyMenu();
                            return;
                        }
                        else {
                            if(currentScene == settingsMenu) {
                                handleSettingsMenu();
                                return;
                            }
                            else {
                                if(currentScene == helpMenu) {
                                    handleHelpMenu();
                                    return;
                                }
                                else {
                                    if(currentScene == onlineMenu) {
                                        handleBluetoothMenu();
                                        return;
                                    }
                                    else {
                                        if(currentScene == levelMenu) {
                                            handleLevelMenu();
                                            return;
                                        }
                                        else {
                                            if(currentScene == modelMenu) {
                                                handleModelMenu();
                                                return;
                                            }
                                            else {
                                                if(currentScene == passwordMenu) {
                                                    handlePasswordMenu();
                                                    return;
                                                }
                                                else {
                                                    if(currentScene == gameMenu) {
                                                        handleGameMenu();
                                                        return;
                                                    }
                                                    else {
                                                        if(currentScene == optionsMenu) {
                                                            handleOptionsMenu();
                                                            return;
                                                        }
                                                        else {
                                                            if(currentScene == loadingMenu) {
                                                                handleLoadingMenu();
                                                                return;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void handleGameMenu() {
        // Key -11 walks the states. At the prompt, an expired save moves to LOAD_SAVE and anything
        // else returns to the root. Otherwise it toggles between LOAD_SAVE and LOAD_LEVEL.
        if(DrawingUtil.toKeyCode(keyCode) == -11) {
            if(loadState == LOAD_SAVE_MENU) {
                clearKey(0);
                if(saveData.isExpired()) {
                    loadState = LOAD_SAVE;
                }
                else {
                    showMenu(rootMenu);
                }
                MusicSettings.start(false);
                return;
            }
            else {
                if(loadState == LOAD_SAVE) {
                    // The key is not cleared, so the LOAD_LEVEL block below sees this same key in
                    // this call.
                    loadState = LOAD_LEVEL;
                }
                else {
                    if(loadState == LOAD_LEVEL) {
                        loadState = LOAD_SAVE;
                    }
                }
            }
        }
        // These blocks are separate ifs, not else-ifs, so their order matters. A state set by a
        // later block is not reprocessed in this call, while a state set by an earlier one is.
        if(loadState == LOAD_SAVE) {
            if(DrawingUtil.toKeyCode(keyCode) == -5 || DrawingUtil.toKeyCode(keyCode) == -6 || DrawingUtil.toGameAction(keyCode) == 8) {
                // Confirm stores the save as the session save, queues the selected tier as the
                // next game state and starts the overlay. busy then stops menu painting.
                SessionStore.current = saveData;
                GameState.nextState = saveData.getSelectedTier();
                mainframe.startOverlay();
                loadPending = false;
                busy = true;
            }
            else {
                // Game actions 2 and 5 step the save to its previous or next item. The terrain is
                // then reloaded for the new level path.
                if(DrawingUtil.toGameAction(keyCode) == 2 || DrawingUtil.toGameAction(keyCode) == 5) {
                    if(DrawingUtil.toGameAction(keyCode) == 2) {
                        saveData.previousItem();
                    }
                    else {
                        if(DrawingUtil.toGameAction(keyCode) == 5) {
                            saveData.nextItem();
                        }
                    }
                    try {
                        sceneTexture = null;
                        // The old texture is dropped and collected before the new one is
                        // allocated, which keeps peak memory to one texture.
                        System.gc();
                        sceneTexture = new Texture(ResourceLoader.loadTerrain(saveData.getLevelPath(), "/images/ts2.png", true));
                    }
                    catch(IOException exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
        if(loadState == LOAD_SAVE_MENU) {
            if(DrawingUtil.toKeyCode(keyCode) == -5 || DrawingUtil.toKeyCode(keyCode) == -6 || DrawingUtil.toGameAction(keyCode) == 8) {
                clearKey(0);
                // Status 0 loads the save, 1 goes back to the root, 2 enters LOAD_SAVE without
                // loading terrain, and 3 goes back to the root. Each plays its own track. Any
                // other value changes nothing.
                int state = saveData.fetchStatus();
                if(state == 0) {
                    loadState = LOAD_SAVE;
                    try {
                        sceneTexture = null;
                        System.gc();
                        sceneTexture = new Texture(ResourceLoader.loadTerrain(saveData.getLevelPath(), "/images/ts2.png", true));
                    }
                    catch(IOException exception) {
                        exception.printStackTrace();
                    }
                    // The track played depends on the status: 22 for 0, 9 for 1, 21 for 2, 40 for
                    // 3.
                    MusicSettings.play(22);
                    MusicSettings.start(false);
                }
                else {
                    if(state == 1) {
                        showMenu(rootMenu);
                        MusicSettings.play(9);
                        MusicSettings.start(false);
                    }
                    else {
                        if(state == 2) {
                            loadState = LOAD_SAVE;
                            MusicSettings.play(21);
                            MusicSettings.start(false);
                        }
                        else {
                            if(state == 3) {
                                showMenu(rootMenu);
                                MusicSettings.play(40);
                                MusicSettings.start(false);
                            }
                        }
                    }
                }
            }
        }
        if(loadState == LOAD_LEVEL) {
            // The game menu widgets handle the key only in LOAD_LEVEL.
            if(gameMenu.handleKey(keyCode)) {
                if(pauseCancelButton.selected) {
                    clearKey(0);
                    pauseCancelButton.activate();
                    showMenu(rootMenu);
                    // Cancel leaves for the root but sets LOAD_SAVE, so the next entry skips the
                    // prompt.
                    loadState = LOAD_SAVE;
                    return;
                }
                else {
                    if(confirmButton.selected) {
                        clearKey(0);
                        confirmButton.activate();
                        loadingMenu.setTitle(166);
                        // The score table is built once and cached in saveListing for later
                        // visits.
                        if(saveListing == null) {
                            saveListing = new ScoreTable(DrawingUtil.width - 15, saveData);
                        }
                        messageBox.setContent(saveListing, true);
                        showMenu(loadingMenu);
                        return;
                    }
                    else {
                        if(onlineInfoButton.selected) {
                            clearKey(0);
                            onlineInfoButton.activate();
                            loadingMenu.setTitle(52);
                            messageBox.setContent(new TextPage("/ui/online.txt", DrawingUtil.width - 15));
                            showMenu(loadingMenu);
                            return;
                        }
                        else {
                            if(pauseResumeButton.selected) {
                                clearKey(0);
                                pauseResumeButton.activate();
                                // An upload status of 0 rebuilds the cached score table and
                                // releases the message content, then plays track 23. Status 3
                                // plays 24, status 2 plays 25, and any other value plays 9.
                                int state = saveData.uploadProgress();
                                int track;
                                if(state == 0) {
                                    saveListing = new ScoreTable(DrawingUtil.width - 15, saveData);
                                    messageBox.setContent(null);
                                    System.gc();
                                    track = 23;
                                }
                                else {
                                    track = state == 3 ? 24 : state == 2 ? 25 : 9;
                                }
                                MusicSettings.play(track);
                                MusicSettings.start(false);
                                return;
                            }
                            else {
                                if(pauseRestartButton.selected) {
                                    clearKey(0);
                                    pauseRestartButton.activate();
                                    int state = saveData.fetchStatus();
                                    // LOAD_SAVE is set before the status is checked, so even a
                                    // status that ends in the early return leaves the menu in
                                    // LOAD_SAVE.
                                    loadState = LOAD_SAVE;
                                    int track;
                                    if(state == 0) {
                                        loadState = LOAD_SAVE;
                                        try {
                                            sceneTexture = null;
                                            System.gc();
                                            sceneTexture = new Texture(ResourceLoader.loadTerrain(saveData.getLevelPath(), "/images/ts2.png", true));
                                        }
                                        catch(IOException exception) {
                                            exception.printStackTrace();
                                        }
                                        track = 22;
                                    }
                                    else {
                                        if(state == 1) {
                                            track = 9;
                                        }
                                        else {
                                            if(state == 2) {
                                                track = 21;
                                            }
                                            else {
                                                // A status outside 0 to 3 returns without playing
                                                // any track.
                                                if(state != 3) {
                                                    return;
                                                }
                                                track = 40;
                                            }
                                        }
                                    }
                                    MusicSettings.play(track);
                                    MusicSettings.start(false);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public final void resumeOnlineMenu() {
        // Returns straight to the loaded online view with the session save. It sets currentScene
        // directly, with no transition.
        saveData = SessionStore.current;
        try {
            sceneTexture = null;
            System.gc();
            sceneTexture = new Texture(ResourceLoader.loadTerrain(saveData.getLevelPath(), "/images/ts2.png", true));
        }
        catch(IOException exception) {
            exception.printStackTrace();
        }
        currentScene = gameMenu;
        loadState = LOAD_SAVE;
    }

    public final void createBackMenu() {
        // The base menu is built first. The resume, options and credits items are then added, in
        // display order, around the shared items.
        super.createBackMenu();
        resumeButton = new MenuItem(null, 0, 0, 100, DrawingUtil.font);
        backMenu.add(resumeButton, (byte) 0);
        addBackMenuItems();
        optionsButton = new MenuItem(null, 0, 0, 54, DrawingUtil.font);
        backMenu.add(optionsButton, (byte) 0);
        creditsButton = new MenuItem(null, 0, 0, 154, DrawingUtil.font);
        backMenu.add(creditsButton, (byte) 0);
        // The reset confirmation menu is built here, because it is reached from the options menu
        // under this back menu.
        createSettingsMenuItems();
    }

    private void createMenu() {
        // Layout 1 is applied to the root group, while its title label is added with layout byte 0
        // and the buttons with 1.
        rootMenu = new MenuGroup(null, 0, 0, screenWidth, screenHeight, 11, true);
        rootMenu.setLayout((byte) 1);
        rootMenu.add(new Label(null, 0, 0, 0, DrawingUtil.font), (byte) 0);
        rootMenu.add(new Spacer(3), (byte) 1);
        playButton = new RootMenuItem(null, 0, 0, 54, DrawingUtil.font);
        rootMenu.add(playButton, (byte) 1);
        // The multiplayer, Bluetooth and password items exist only when Settings enables them.
        // Their fields stay null otherwise, which the root handler checks for.
        if(Settings.isOnlineEnabled()) {
            multiplayerButton = new RootMenuItem(null, 0, 0, 157, DrawingUtil.font);
            rootMenu.add(multiplayerButton, (byte) 1);
        }
        if(Settings.isBluetoothEnabled()) {
            bluetoothButton = new RootMenuItem(null, 0, 0, 106, DrawingUtil.font);
            rootMenu.add(bluetoothButton, (byte) 1);
        }
        if(!Settings.isUnlocked()) {
            passwordButton = new RootMenuItem(null, 0, 0, 155, DrawingUtil.font);
            rootMenu.add(passwordButton, (byte) 1);
            // The password menu is built only while the game is locked, alongside its root item.
            createPasswordMenuButtons();
        }
        campaignButton = new RootMenuItem(null, 0, 0, 2, DrawingUtil.font);
        rootMenu.add(campaignButton, (byte) 1);
        helpButton = new RootMenuItem(null, 0, 0, 52, DrawingUtil.font);
        rootMenu.add(helpButton, (byte) 1);
        quitButton = new RootMenuItem(null, 0, 0, 3, DrawingUtil.font);
        rootMenu.add(quitButton, (byte) 1);
        // Every sub-menu is built here up front. The name, lobby and login-list menus are the
        // exception and are built later, on demand.
        createBackMenu();
        createSettingsMenu();
        createOnlineMenu();
        createLevelMenu();
        createModelMenu();
        createLoadingMenu();
        createGameMenu();
        createOptionsMenu();
    }

    private void fillLevelList() {
        // Lists only the levels the campaign makes available, recording each one's real index. For
        // example, with levels 0 and 2 available, list entries 0 and 1 map to levels 0 and 2.
        levelList.clear();
        levelCount = 0;
        CampaignMap campaign = mainframe.campaign;
        for(int i = 0; i < campaign.count; i++) {
            if(campaign.isLevelAvailable(i)) {
                levelList.addOption(campaign.getLevelName(i));
                levelIndexes[levelCount] = i;
                levelCount++;
            }
        }
    }

    private void fillStageLists() {
        // Rebuilds the theme list for the selected level. Each theme the level has is stored as
        // text id 76 + theme number.
        levelSelectorList.clear();
        CampaignMap campaign = mainframe.campaign;
        for(int i = 0; i < 5; i++) {
            if(campaign.hasTheme(levelIndexes[levelList.selectedIndex], i)) {
                levelSelectorList.addOption(76 + i);
            }
        }
        // The theme selection resets to the first entry. handleLevelMenu restores the previous
        // theme afterwards when it can.
        levelSelectorList.selectedIndex = 0;
        int levels = campaign.getStageCount(levelIndexes[levelList.selectedIndex]);
        // The stage list is rebuilt only when the count changes, so a level with the same number
        // of stages keeps the chosen stage.
        if(levels != levelCountList.count) {
            levelCountList.clear();
            for(int i = 1; i <= levels; i++) {
                // The options are the strings "1" to levels. For example, 3 stages give "1", "2",
                // "3".
                levelCountList.addOption(new StringBuffer().append("").append(i).toString());
            }
            levelCountList.selectedIndex = 0;
        }
    }

    private void createGameMenu() {
        gameMenu = new Menu(null, 0, 0, screenWidth, screenHeight, 9, true);
        gameMenu.add(new Label(null, 0, 0, 157, DrawingUtil.font), (byte) 2);
        gameMenu.add(new Spacer(3), (byte) 0);
        pauseResumeButton = new MenuItem(gameMenu, 0, 0, 158, DrawingUtil.font);
        gameMenu.add(pauseResumeButton, (byte) 0);
        pauseRestartButton = new MenuItem(gameMenu, 0, 0, 167, DrawingUtil.font);
        gameMenu.add(pauseRestartButton, (byte) 0);
        confirmButton = new MenuItem(gameMenu, 0, 0, 166, DrawingUtil.font);
        gameMenu.add(confirmButton, (byte) 0);
        onlineInfoButton = new MenuItem(gameMenu, 0, 0, 52, DrawingUtil.font);
        gameMenu.add(onlineInfoButton, (byte) 0);
        pauseCancelButton = new MenuItem(gameMenu, 0, 0, 159, DrawingUtil.font);
        gameMenu.add(pauseCancelButton, (byte) 0);
        // The loading view is built with the game menu because it shows that menu's score table
        // and info text.
        loadingMenu = new Menu(null, 0, 0, screenWidth, screenHeight, 3, true);
        loadingMenu.add(new Label(null, 0, 0, 166, DrawingUtil.font), (byte) 0);
        loadingMenu.add(new Spacer(3), (byte) 0);
        // The message box fills the screen width and leaves 20 pixels of height for the title.
        messageBox = new MessageBox(loadingMenu, 0, 0, DrawingUtil.width, DrawingUtil.height - 20);
        loadingMenu.add(messageBox, (byte) 0);
        loadingMenu.contentRatio = 1f;
        loadingMenu.opaque = true;
    }

    private void createOptionsMenu() {
        optionsMenu = new Menu(null, 0, 0, screenWidth, screenHeight, 9, true);
        optionsMenu.add(new Label(null, 0, 0, 54, DrawingUtil.font), (byte) 2);
        optionsMenu.add(new Spacer(3), (byte) 0);
        musicButton = new MenuItem(optionsMenu, 0, 0, 186, DrawingUtil.font);
        // Both buttons are always constructed but are added to the menu only when the game is
        // unlocked.
        vibrateButton = new MenuItem(optionsMenu, 0, 0, 187, DrawingUtil.font);
        if(Settings.isUnlocked()) {
            optionsMenu.add(musicButton, (byte) 0);
            optionsMenu.add(vibrateButton, (byte) 0);
        }
        resetSettingsButton = new MenuItem(optionsMenu, 0, 0, 99, DrawingUtil.font);
        optionsMenu.add(resetSettingsButton, (byte) 0);
        optionsMenu.add(new Spacer(3), (byte) 0);
        musicOptionList = new DrawItem(optionsMenu, 0, 0, 199);
        musicOptionList.addOption(134);
        musicOptionList.addOption(136);
        optionsMenu.add(musicOptionList, (byte) 0);
        // The selection starts from the stored sound option and is written back when leaving the
        // options menu with key -11.
        musicOptionList.selectedIndex = Settings.getSoundOption();
    }

    private void createLevelMenu() {
        levelMenu = new Menu(null, 0, 0, screenWidth, screenHeight, 9, true);
        // The ratio is 7/15. The level menu leaves room above its items for the terrain preview.
        levelMenu.contentRatio = 0.46666667f;
        levelMenu.add(new Label(null, 0, 0, 113, DrawingUtil.font), (byte) 0);
        levelMenu.add(new Spacer(3), (byte) 0);
        levelList = new OptionList(levelMenu, 30, 60, 119);
        levelList.cyclic = true;
        levelMenu.add(levelList, (byte) 1);
        // Holds at most 30 level entries for fillLevelList.
        levelIndexes = new int[30];
        levelCount = 0;
        levelCountList = new OptionList(levelMenu, 10, 60, 120);
        levelCountList.cyclic = true;
        levelMenu.add(levelCountList, (byte) 1);
        levelSelectorList = new DrawItem(levelMenu, 10, 121);
        levelSelectorList.cyclic = true;
        levelMenu.add(levelSelectorList, (byte) 1);
        difficultyList = new OptionList(levelMenu, 10, 60, 133);
        // The difficulty options are labelled "0" to "3". The selected position is passed on as
        // the difficulty.
        difficultyList.addOption("0");
        difficultyList.addOption("1");
        difficultyList.addOption("2");
        difficultyList.addOption("3");
        difficultyList.cyclic = true;
        levelMenu.add(difficultyList, (byte) 1);
        // The four colour options' positions are passed on as ResourceLoader.lightColor.
        colorList = new DrawItem(levelMenu, 10, 138);
        colorList.addOption(134);
        colorList.addOption(135);
        colorList.addOption(136);
        colorList.addOption(137);
        colorList.cyclic = true;
        colorList.selectedIndex = 0;
        levelMenu.add(colorList, (byte) 1);
    }

    private void createModelMenu() {
        // The model set is static and shared, and is also used by the online save panel.
        // releaseModels frees it.
        models = new ModelPart();
        modelMenu = new Menu(null, 0, 0, screenWidth, screenHeight, 9, true);
        modelMenu.add(new Label(null, 0, 0, 125, DrawingUtil.font), (byte) 0);
        modelMenu.add(new Spacer(3), (byte) 0);
        modelList = new OptionList(modelMenu, 5, 60, 126);
        modelList.cyclic = true;
        modelMenu.add(modelList, (byte) 1);
        // The four gauges are filled by updateStatGauges from the selected model.
        statGaugeOne = new StatGauge(modelMenu, 127);
        modelMenu.add(statGaugeOne, (byte) 1);
        statGaugeTwo = new StatGauge(modelMenu, 128);
        modelMenu.add(statGaugeTwo, (byte) 1);
        statGaugeThree = new StatGauge(modelMenu, 129);
        modelMenu.add(statGaugeThree, (byte) 1);
        statGaugeFour = new StatGauge(modelMenu, 130);
        modelMenu.add(statGaugeFour, (byte) 1);
    }

    public final void releaseModels() {
        // Frees the shared models and asks for a collection. Every path that renders or reads
        // models expects them to still be available.
        models.release();
        System.gc();
    }

    private void createSettingsMenu() {
        // Builds the help view. Its message box starts empty and gets a text page each time help
        // is opened.
        helpMenu = new Menu(null, 0, 0, screenWidth, screenHeight, 9, true);
        helpMenu.add(new Label(null, 0, 0, 52, DrawingUtil.font), (byte) 0);
        helpMenu.add(new Spacer(3), (byte) 0);
        helpView = new MessageBox(helpMenu, 0, 0, DrawingUtil.width, DrawingUtil.height - 20);
        helpMenu.contentRatio = 1f;
        helpMenu.add(helpView, (byte) 0);
    }

    private void createOnlineMenu() {
        // Builds the Bluetooth host and join menu. Its title uses text id 106, the same as the
        // root item that opens it.
        onlineMenu = new Menu(null, 0, 0, screenWidth, screenHeight, 9, true);
        onlineMenu.add(new Label(null, 0, 0, 106, DrawingUtil.font), (byte) 2);
        onlineMenu.add(new Spacer(3), (byte) 0);
        onlineHostButton = new MenuItem(onlineMenu, 0, 0, 107, DrawingUtil.font);
        onlineMenu.add(onlineHostButton, (byte) 0);
        onlineJoinButton = new MenuItem(onlineMenu, 0, 0, 108, DrawingUtil.font);
        onlineMenu.add(onlineJoinButton, (byte) 0);
    }

    // Zooms through the two intro backgrounds, switching between them at fixed zoom levels
    private void updateZoom(float timeDelta) {
        if(!animating) {
            return;
        }
        // Speed scales with the frame time, so a 0.1 s frame gives 0.3.
        float speed = timeDelta * 3f;
        if(mode == SCENE_AMAZON) {
            if(zoomDirection == 1) {
                // Growth speeds up as zoom rises. From 0.4 with speed 0.3 it adds 0.4 × 0.3 × 0.7
                // / 0.5 = 0.168.
                zoom += zoom * speed * (zoom + 0.3f) / 0.5f;
            }
            else {
                // Zooming out caps the factor at 5, so the shrink stays bounded while zoom is
                // above 5.
                zoom -= zoom * speed * ((zoom > 5f ? 5f : zoom) + 0.1f) / 1f;
            }
        }
        else {
            if(mode == SCENE_SUBMENU) {
                // Moves toward zoomLimit and slows as it nears it. From 1.8 with a limit of 4.29,
                // the factor is (4.29 - 1.8 + 0.8) / 3, about 1.1.
                zoom += zoomDirection * zoom * speed * ((zoomLimit - zoom + 0.8f) / 3f);
            }
        }
        if(mode == SCENE_AMAZON) {
            // Passing 9.2 on the first texture switches to the second texture at 1.8. The reverse
            // switch below uses the same pair of values.
            if(zoom > 9.2f) {
                zoom = 1.8f;
                mode = SCENE_SUBMENU;
            }
            else {
                // Zooming out ends at 0.4. The direction resets to in and the root items are shown
                // again.
                if(zoom < 0.4f) {
                    zoom = 0.4f;
                    zoomDirection = 1;
                    animating = false;
                    ((MenuGroup) rootMenu).showItems();
                }
            }
        }
        if(mode == SCENE_SUBMENU) {
            // With a screen taller than 762 pixels the limit falls below 1.8, so the first frame
            // on the second texture already finishes.
            if(zoom > zoomLimit) {
                finishZoom();
                return;
            }
            else {
                if(zoom < 1.8f) {
                    mode = SCENE_AMAZON;
                    zoom = 9.2f;
                }
            }
        }
    }

    /**
     * Pins the zoom at the limit and reverses the direction, so the next beginZoom zooms back
     * out. The mainframe is told only after animating is cleared.
     */
    public final void finishZoom() {
        zoom = zoomLimit;
        zoomDirection = -1;
        animating = false;
        mainframe.enterCampaign();
    }

    private void renderScene() {
        // With colour clearing off, this clear resets only the depth buffer and keeps what is
        // already in the colour buffer. Colour clearing is then turned back on for the other paths
        // that share the static background.
        background.setColorClearEnable(false);
        mainframe.viewManager.clear(background);
        background.setColorClearEnable(true);
        transform.setIdentity();
        transform.postTranslate(0f, -0.1f, -3f);
        // The campaign offset applies only to the second background, so that texture lines up with
        // the scroll position captured in beginZoom.
        if(mode == SCENE_SUBMENU) {
            transform.postTranslate(offsetX * zoom, offsetY * zoom + 0.1f, 0f);
        }
        transform.postRotate(0f, 1f, 0f, 0f);
        transform.postScale(zoom, zoom, 0f);
        // The texture for the current mode is drawn with the intro zoom as its X and Y scale.
        sceneTextures[mode].render(mainframe.viewManager, transform);
    }

    private void loadTextures() {
        try {
            // Both intro textures and the shared M3G objects are created here. An IOException
            // leaves the remaining fields unset.
            sceneTextures = new Texture[2];
            sceneTextures[SCENE_AMAZON] = new Texture("/tex/ea.jpg");
            sceneTextures[SCENE_SUBMENU] = new Texture("/tex/ms.jpg");
            background = new Background();
            background.setColor(0);
            transform = new Transform();
            mode = SCENE_AMAZON;
            zoom = 0.4f;
            animating = false;
        }
        catch(IOException exception) {
        }
    }

    private void beginZoom() {
        // Items are hidden only when zooming in. When zooming back out they stay hidden until
        // updateZoom shows them at 0.4.
        if(zoomDirection == 1) {
            ((MenuGroup) rootMenu).hideItems();
        }
        animating = true;
        // The limit is 1372 divided by the screen height. For example, a height of 320 gives about
        // 4.29.
        zoomLimit = 686 * 2f / DrawingUtil.height;
        // The scroll is taken as a fraction of the scrollable range, negated and shifted by 0.5.
        // Width 240, map width 480 and scrollX 120 give -0.5 - 0.5 = -1.0. A map the same size as
        // the screen gives 0 and avoids dividing by zero.
        offsetX = mainframe.campaign.getMapWidth() - DrawingUtil.width == 0 ? 0f : -((float) mainframe.campaign.scrollX / ((float) mainframe.campaign.getMapWidth() - (float) DrawingUtil.width)) - 0.5f;
        offsetY = mainframe.campaign.getMapHeight() - DrawingUtil.height == 0 ? 0f : -((float) mainframe.campaign.scrollY / ((float) mainframe.campaign.getMapHeight() - (float) DrawingUtil.height)) - 0.5f;
        // The result is scaled into scene units. Continuing the example, -1.0 × (-90 / 240) =
        // 0.375. For Y, -1.0 × (98 / 320) is about -0.306.
        offsetX *= -90f / DrawingUtil.width;
        offsetY *= 98f / DrawingUtil.height;
    }

    /**
     * Credits sets fromBackMenu before opening the location list, so back or a finished choice
     * there returns to the back menu instead of closing the application.
     */
    public final void handleBackMenu() {
        // The base class handles the shared back menu items first, then the items added in
        // createBackMenu are checked.
        super.handleBackMenu();
        if(resumeButton.selected) {
            clearKey(0);
            resumeButton.activate();
            // The pause menu is prepared before returning to parentMenu.
            preparePauseMenu();
            showMenu(parentMenu);
        }
        else {
            if(optionsButton.selected) {
                clearKey(0);
                optionsButton.activate();
                showMenu(optionsMenu);
            }
            else {
                if(creditsButton.selected) {
                    clearKey(0);
                    creditsButton.activate();
                    fromBackMenu = true;
                    showLocations();
                    // A failed list has already gone back to the root menu.
                    if(currentScene != rootMenu) {
                        showMenu(loginMenu);
                    }
                }
            }
        }
    }

    public final void showNameEntry() {
        // The name menu is rebuilt on every call, so the input starts from the stored player name.
        createNameMenu();
        // It is shown at once, with no closing transition, and the header bar is turned off.
        currentScene = nameMenu;
        nameMenu.open();
        showMenuBackground = false;
    }

    private void handleOptionsMenu() {
        // Leaving the options menu writes the chosen sound option and saves Settings.
        if(DrawingUtil.toKeyCode(keyCode) == -11) {
            clearKey(0);
            showMenu(backMenu);
            Settings.setSoundOption(musicOptionList.selectedIndex);
            Settings.save();
            return;
        }
        if(optionsMenu.handleKey(keyCode)) {
            if(resetSettingsButton.selected) {
                clearKey(0);
                resetSettingsButton.activate();
                // Reset and the vibrate item both lead to the same confirmation menu.
                // selectedOption tells it which action to run.
                selectedOption = 0;
                showMenu(settingsMenu);
            }
            else {
                if(musicButton.selected) {
                    clearKey(0);
                    musicButton.activate();
                    // The music item runs a campaign option directly and does not leave this menu.
                    CampaignMap.handleExtraOption();
                }
                else {
                    if(vibrateButton.selected) {
                        clearKey(0);
                        vibrateButton.activate();
                        selectedOption = 1;
                        showMenu(settingsMenu);
                    }
                }
            }
        }
    }

    private void createSettingsMenuItems() {
        // Builds the confirmation menu: title 99, a prompt label and OK and Cancel items.
        settingsMenu = new Menu(null, 0, 0, screenWidth, screenHeight, 9, true);
        settingsMenu.add(new Label(null, 0, 0, 99, DrawingUtil.font), (byte) 2);
        settingsMenu.add(new Spacer(3), (byte) 0);
        settingsMenu.add(new Label(null, 0, 0, 105, DrawingUtil.font), (byte) 0);
        settingsOkButton = new MenuItem(settingsMenu, 0, 0, 103, DrawingUtil.font);
        settingsMenu.add(settingsOkButton, (byte) 0);
        settingsCancelButton = new MenuItem(settingsMenu, 0, 0, 104, DrawingUtil.font);
        settingsMenu.add(settingsCancelButton, (byte) 0);
    }

    private void handleSettingsMenu() {
        if(DrawingUtil.toKeyCode(keyCode) == -11) {
            clearKey(0);
            showMenu(optionsMenu);
            return;
        }
        if(settingsMenu.handleKey(keyCode)) {
            if(settingsOkButton.selected) {
                clearKey(0);
                settingsOkButton.activate();
                // After OK the screen returns to the back menu. Option 0 resets settings and
                // option 1 clears campaign progress.
                showMenu(backMenu);
                if(selectedOption == 0) {
                    mainframe.resetSettings();
                }
                else {
                    if(selectedOption == 1) {
                        mainframe.campaign.clearProgress();
                    }
                }
            }
            else {
                if(settingsCancelButton.selected) {
                    clearKey(0);
                    settingsCancelButton.activate();
                    showMenu(optionsMenu);
                }
            }
        }
    }

    private void handleBluetoothMenu() {
        if(DrawingUtil.toKeyCode(keyCode) == -11) {
            clearKey(0);
            showMenu(rootMenu);
            return;
        }
        if(onlineMenu.handleKey(keyCode)) {
            if(onlineHostButton.selected) {
                clearKey(0);
                onlineHostButton.activate();
                // Hosting fills the level and theme lists, then loads the first level's preview
                // terrain.
                fillLevelList();
                fillStageLists();
                try {
                    loadLevelTexture();
                }
                catch(Exception e) {
                    // A failed texture load is only printed. The level menu still opens, and
                    // drawPreviewScene skips a null texture there.
                    e.printStackTrace();
                }
                menuAction = ACTION_HOST_GAME;
                // A level menu left closed is reset before it is reused.
                if(levelMenu.state == Menu.STATE_CLOSED) {
                    levelMenu.reset();
                }
                showMenu(levelMenu);
            }
            else {
                if(onlineJoinButton.selected) {
                    clearKey(0);
                    onlineJoinButton.activate();
                    menuAction = ACTION_JOIN_GAME;
                    // Joining skips level selection and goes straight to model choice.
                    showMenu(modelMenu);
                }
            }
        }
    }

    /**
     * Uses the first theme the selected level has: themes 0 and 1 share one image, and 2, 3 and 4
     * each have their own. A level with no theme keeps the first image.
     */
    private void loadLevelTexture() throws IOException {
        sceneTexture = null;
        System.gc();
        String image = "/images/tc.png";
        for(int i = 0; i < 5; i++) {
            if(mainframe.campaign.hasTheme(levelIndexes[levelList.selectedIndex], i)) {
                if(i == 0 || i == 1) {
                    image = "/images/tc.png";
                }
                else {
                    if(i == 2) {
                        image = "/images/tsn.png";
                    }
                    else {
                        if(i == 3) {
                            image = "/images/td.png";
                        }
                        else {
                            if(i == 4) {
                                image = "/images/tf.png";
                            }
                        }
                    }
                }
                break;
            }
        }
        // The level file is looked up under /levels/ and the chosen image is used for the terrain.
        sceneTexture = new Texture(ResourceLoader.loadTerrain(new StringBuffer().append("/levels/").append(mainframe.campaign.getLevelFile(levelIndexes[levelList.selectedIndex])).toString(), image, true));
    }

    private void handleLevelMenu() {
        if(DrawingUtil.toKeyCode(keyCode) == -11) {
            clearKey(0);
            // Back goes to the Bluetooth menu when hosting and to the root for a campaign test.
            // For a join the key is cleared and the screen stays.
            if(menuAction == ACTION_HOST_GAME) {
                showMenu(onlineMenu);
            }
            else {
                if(menuAction == ACTION_CAMPAIGN_TEST) {
                    showMenu(rootMenu);
                }
            }
            return;
        }
        // Confirm moves on to model choice. The lists keep their selections for update to read.
        if(DrawingUtil.toKeyCode(keyCode) == -5 || DrawingUtil.toKeyCode(keyCode) == -6 || DrawingUtil.toGameAction(keyCode) == 8) {
            clearKey(0);
            showMenu(modelMenu);
            return;
        }
        else {
            // The level, theme position and theme id are recorded before the key is handled, so a
            // level change can be detected and the old theme restored.
            int level = levelList.selectedIndex;
            int selector = levelSelectorList.selectedIndex;
            int currentLevel = ((Label) levelSelectorList.getItem(selector)).textId;
            if(levelMenu.handleKey(keyCode)) {
                if(level != levelList.selectedIndex) {
                    fillStageLists();
                    // Keep the previous theme selected when the new level offers it too
                    for(selector = 0; selector < levelSelectorList.count; selector++) {
                        // Theme ids are unique in the list (76 + theme, each added once), so at
                        // most one entry matches. With no match, position 0 from fillStageLists
                        // stays.
                        if(((Label) levelSelectorList.getItem(selector)).textId == currentLevel) {
                            levelSelectorList.selectedIndex = selector;
                        }
                    }
                    try {
                        loadLevelTexture();
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void handleHelpMenu() {
        if(DrawingUtil.toKeyCode(keyCode) == -11) {
            clearKey(0);
            showMenu(rootMenu);
            // The help text is dropped and collected on exit. handleRootMenu builds a new one on
            // the next visit.
            helpView.setContent(null);
            System.gc();
            return;
        }
        helpMenu.handleKey(keyCode);
    }

    private void handleLoadingMenu() {
        if(DrawingUtil.toKeyCode(keyCode) == -11) {
            clearKey(0);
            // Returns to the game menu at once, with no transition. The cached score table stays
            // in saveListing.
            currentScene = gameMenu;
            messageBox.setContent(null);
            return;
        }
        loadingMenu.handleKey(keyCode);
    }

    private void handleModelMenu() {
        if(DrawingUtil.toKeyCode(keyCode) == -11) {
            clearKey(0);
            // Back returns to the level menu for hosting and campaign tests, and to the Bluetooth
            // menu for joins.
            if(menuAction == ACTION_HOST_GAME || menuAction == ACTION_CAMPAIGN_TEST) {
                showMenu(levelMenu);
            }
            else {
                if(menuAction == ACTION_JOIN_GAME) {
                    showMenu(onlineMenu);
                }
                else {
                    return;
                }
            }
            return;
        }
        // The gauges are read before the key moves the selection, so they follow the model shown
        // from the next frame on.
        updateStatGauges();
        if(DrawingUtil.toKeyCode(keyCode) == -5 || DrawingUtil.toKeyCode(keyCode) == -6 || DrawingUtil.toGameAction(keyCode) == 8) {
            clearKey(0);
            // The model menu starts closing here. update starts the game once the transition is
            // done.
            currentScene.startClosing();
            loadPending = true;
            return;
        }
        modelMenu.handleKey(keyCode);
    }

    private void updateStatGauges() {
        statGaugeOne.value = models.getFirstStat(selectedModels[modelList.selectedIndex]);
        statGaugeTwo.value = models.getSecondStat(selectedModels[modelList.selectedIndex]);
        statGaugeThree.value = models.getThirdStat(selectedModels[modelList.selectedIndex]);
        statGaugeFour.value = models.getFourthStat(selectedModels[modelList.selectedIndex]);
    }

    private void createNameMenu() {
        nameMenu = new Menu(null, 0, 0, screenWidth, screenHeight, 9, true);
        nameMenu.add(new Label(null, 0, 0, 100, DrawingUtil.font), (byte) 2);
        nameMenu.add(new Spacer(3), (byte) 0);
        nameMenu.add(new Label(null, 0, 0, 101, DrawingUtil.font), (byte) 0);
        // Text input takes up to 16 characters at width 100.
        nameInput = new TextInput(nameMenu, 0, 0, 100, 16);
        nameMenu.add(nameInput, (byte) 0);
        loadPlayerName();
    }

    private void loadPlayerName() {
        nameInput.setText(Settings.playerName);
    }

    private void savePlayerName() {
        // Stores the entered name and saves Settings at once.
        Settings.playerName = nameInput.getText();
        Settings.save();
    }

    private void handleNameMenu() {
        // The key is passed to the input first, so typed characters reach the field before the
        // softkeys are checked.
        nameMenu.handleKey(keyCode);
        if(DrawingUtil.toKeyCode(keyCode) == -11) {
            clearKey(0);
            mainframe.exit();
            return;
        }
        // Confirm is accepted only when a name is entered. Saving moves on to mainframe.showHelp.
        if(DrawingUtil.toKeyCode(keyCode) == -6 || DrawingUtil.toKeyCode(keyCode) == -5) {
            if(nameInput.getText().length() > 0) {
                clearKey(0);
                savePlayerName();
                mainframe.showHelp();
                return;
            }
        }
        // The left slot shows the confirm icon only when text exists. The right slot shows its
        // icon only while the caret is past the start.
        HudOverlay.getInstance().setLeftSlot(nameInput.getText().length() > 0 ? HudOverlay.speedIcon : null, -6);
        HudOverlay.getInstance().setRightSlot((nameInput.caretPosition > 0 ? HudOverlay.timeIcon : null), -7);
    }

    private void createPasswordMenuButtons() {
        passwordMenu = new Menu(null, 0, 0, screenWidth, screenHeight, 9, true);
        passwordMenu.add(new Label(null, 0, 0, 155, DrawingUtil.font), (byte) 2);
        passwordMenu.add(new Spacer(3), (byte) 0);
        passwordMenu.add(new Label(null, 0, 0, 156, DrawingUtil.font), (byte) 0);
        passwordInput = new TextInput(passwordMenu, 0, 0, 100, 16);
        passwordMenu.add(passwordInput, (byte) 0);
    }

    private void handlePasswordMenu() {
        // The length is read before the key is handled. A -7 that deletes the last character
        // therefore does not leave the menu; only a -7 on a field that was already empty does.
        int textLength = passwordInput.getText().length();
        passwordMenu.handleKey(keyCode);
        if(DrawingUtil.toKeyCode(keyCode) == -11 || (DrawingUtil.toKeyCode(keyCode) == -7 && textLength == 0)) {
            clearKey(0);
            showMenu(rootMenu);
            return;
        }
        if(DrawingUtil.toKeyCode(keyCode) == -6 && passwordInput.getText().length() > 0) {
            clearKey(0);
            // A non-empty entry is passed to mainframe.handleSelection and the screen returns to
            // the root.
            mainframe.handleSelection(passwordInput.getText());
            showMenu(rootMenu);
            return;
        }
        HudOverlay.getInstance().setLeftSlot(passwordInput.getText().length() > 0 ? HudOverlay.speedIcon : null, -6);
        // Right softkey icon: one icon while the caret is past the start, none when text exists
        // with the caret at 0, and a third icon when the field is empty.
        HudOverlay.getInstance().setRightSlot((passwordInput.caretPosition > 0 ? HudOverlay.timeIcon : (passwordInput.getText().length() > 0 ? null : HudOverlay.lifeIcon)), -7);
    }

    /**
     * Shows the online game menu, choosing its first state. A pending save always gives the
     * prompt. A first entry (LOAD_INIT) or a return to the prompt either reuses the session save,
     * or checks a new or kept TourScreen. Entering from LOAD_SAVE or LOAD_LEVEL with nothing pending
     * keeps the current state.
     */
    private void enterOnlineMenu() {
        sceneTexture = null;
        background.setColor(0);
        // The check covers LOAD_INIT, the prompt state, and any state whose save has expired. For
        // example, LOAD_LEVEL with a live save skips it and keeps its state.
        if(loadState < LOAD_SAVE_MENU || loadState == LOAD_SAVE_MENU || (saveData != null && saveData.isExpired())) {
            if(saveData != null && saveData.isExpired()) {
                MusicSettings.play(20);
                MusicSettings.start(true);
                MusicSettings.setRepeat(false);
                loadState = LOAD_SAVE_MENU;
            }
            else {
                // A save already in the session is reused as is. Only a new or kept TourScreen is
                // restored and checked.
                if(SessionStore.current != null) {
                    saveData = SessionStore.current;
                }
                else {
                    if(saveData == null) {
                        saveData = new TourScreen();
                    }
                    if(!saveData.restoreTour()) {
                        // Restoring failed, so the prompt opens with track 19 playing once.
                        MusicSettings.play(19);
                        MusicSettings.start(true);
                        MusicSettings.setRepeat(false);
                        loadState = LOAD_SAVE_MENU;
                    }
                    else {
                        if(saveData.isExpired()) {
                            MusicSettings.play(20);
                            MusicSettings.start(true);
                            MusicSettings.setRepeat(false);
                            loadState = LOAD_SAVE_MENU;
                        }
                        else {
                            loadState = LOAD_SAVE;
                            try {
                                // A live restored save goes straight to LOAD_SAVE with its terrain
                                // loaded.
                                sceneTexture = new Texture(ResourceLoader.loadTerrain(saveData.getLevelPath(), "/images/ts2.png", true));
                            }
                            catch(IOException exception) {
                                exception.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        clearKey(0);
        multiplayerButton.activate();
        // The texture was cleared above, so drawPreviewScene reloads it on its first frame if no
        // terrain was loaded here.
        showMenu(gameMenu);
    }

    private void showPasswordMenu() {
        showMenu(passwordMenu);
    }

    public final void showRootMenu() {
        // Returns to the root at once and turns the header bar back on, after the name, lobby and
        // login screens turned it off.
        resetMenu();
        showMenuBackground = true;
    }

    private void createLoginList() {
        // A fresh lobby menu with three items. The show methods below relabel the first two.
        onlineLobbyMenu = new Menu(null, 0, 0, screenWidth, screenHeight, 9, true);
        onlineLobbyMenu.add(new Label(null, 0, 0, 141, DrawingUtil.font), (byte) 2);
        onlineLobbyMenu.add(new Spacer(3), (byte) 0);
        onlineHostItem = new MenuItem(onlineLobbyMenu, 0, 0, 142, DrawingUtil.font);
        onlineLobbyMenu.add(onlineHostItem, (byte) 0);
        onlineJoinItem = new MenuItem(onlineLobbyMenu, 0, 0, 143, DrawingUtil.font);
        onlineLobbyMenu.add(onlineJoinItem, (byte) 0);
        onlineSearchItem = new MenuItem(onlineLobbyMenu, 0, 0, 144, DrawingUtil.font);
        onlineLobbyMenu.add(onlineSearchItem, (byte) 0);
        // The first mode picks one of three game types.
        onlineMode = ONLINE_TARGET;
    }

    public final void showHostTypeChoice() {
        // Needs showGameTypeChoice to have built the lobby menu first. The same two items are
        // relabelled, and the third item is hidden.
        onlineLobbyMenu.setTitle(148);
        onlineLobbyMenu.hideExtraItems();
        onlineHostItem.textId = 149;
        onlineJoinItem.textId = 150;
        onlineMode = ONLINE_SERVER;
        onlineLobbyMenu.open();
    }

    public final void showProfileChoice() {
        // Relabels the same two items. In this mode they choose sound option 0 or 1.
        onlineLobbyMenu.setTitle(199);
        onlineHostItem.textId = 200;
        onlineJoinItem.textId = 201;
        onlineMode = ONLINE_OPTIONS;
        onlineLobbyMenu.open();
    }

    public final void showOnlineInfo() {
        onlineLobbyMenu.setTitle(151);
        onlineHostItem.textId = 152;
        onlineJoinItem.textId = 153;
        // Cancel is turned off on this choice. Its two items lead to the login list or back to
        // mainframe.
        onlineLobbyMenu.disableCancel();
        onlineMode = ONLINE_INFO;
        onlineLobbyMenu.open();
    }

    private void handleLobbyMenu() {
        // Key -11 in the lobby exits the application in every mode.
        if(DrawingUtil.toKeyCode(keyCode) == -11) {
            clearKey(0);
            mainframe.exit();
            return;
        }
        if(onlineLobbyMenu.handleKey(keyCode)) {
            if(onlineMode == ONLINE_TARGET) {
                if(onlineHostItem.selected) {
                    clearKey(0);
                    onlineHostItem.activate();
                    // Game type by item: the first item gives 2, the second 1, the third 0. The
                    // choice is saved before moving to mainframe.showOptions.
                    Settings.setGameType(2);
                    Settings.save();
                    mainframe.showOptions();
                    return;
                }
                else {
                    if(onlineJoinItem.selected) {
                        clearKey(0);
                        onlineJoinItem.activate();
                        Settings.setGameType(1);
                        Settings.save();
                        mainframe.showOptions();
                        return;
                    }
                    else {
                        if(onlineSearchItem.selected) {
                            clearKey(0);
                            onlineSearchItem.activate();
                            Settings.setGameType(0);
                            Settings.save();
                            mainframe.showOptions();
                            return;
                        }
                    }
                }
            }
            else {
                if(onlineMode == ONLINE_SERVER) {
                    if(onlineHostItem.selected) {
                        clearKey(0);
                        onlineHostItem.activate();
                        // Host type by item: the first item gives 2, the second 0.
                        Settings.setHostType(2);
                        Settings.save();
                        mainframe.showSettings();
                        return;
                    }
                    else {
                        if(onlineJoinItem.selected) {
                            clearKey(0);
                            onlineJoinItem.activate();
                            Settings.setHostType(0);
                            Settings.save();
                            mainframe.showSettings();
                            return;
                        }
                    }
                }
                else {
                    if(onlineMode == ONLINE_OPTIONS) {
                        if(onlineHostItem.selected) {
                            clearKey(0);
                            onlineHostItem.activate();
                            Settings.setSoundOption(0);
                            Settings.save();
                            // The options list is kept in step with the sound option just saved.
                            musicOptionList.selectedIndex = Settings.getSoundOption();
                            mainframe.showCredits();
                            return;
                        }
                        else {
                            if(onlineJoinItem.selected) {
                                clearKey(0);
                                onlineJoinItem.activate();
                                Settings.setSoundOption(1);
                                Settings.save();
                                musicOptionList.selectedIndex = Settings.getSoundOption();
                                mainframe.showCredits();
                                return;
                            }
                        }
                    }
                    else {
                        if(onlineMode == ONLINE_INFO) {
                            if(onlineHostItem.selected) {
                                clearKey(0);
                                onlineHostItem.activate();
                                showLoginMenu();
                                return;
                            }
                            else {
                                if(onlineJoinItem.selected) {
                                    clearKey(0);
                                    onlineJoinItem.activate();
                                    mainframe.restoreMenu();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public final void showGameTypeChoice() {
        createLoginList();
        // Opens the new lobby directly, with no transition, and hides the header bar.
        currentScene = onlineLobbyMenu;
        onlineLobbyMenu.open();
        showMenuBackground = false;
    }

    private void createLoadingMenu() {
        // Builds the login menu, despite the method's name. Its option list and NetworkClient are
        // added on first use by createLoginMenuList.
        loginMenu = new Menu(null, 0, 0, screenWidth, screenHeight, 9, true);
        loginMenu.add(new Label(null, 0, 0, 145, DrawingUtil.font), (byte) 0);
        loginMenu.add(new Spacer(3), (byte) 0);
    }

    private void createLoginMenuList() {
        // The list is cyclic and holds up to 100 options.
        loginList = new OptionList(loginMenu, 100, 60, 146);
        loginList.cyclic = true;
        loginMenu.add(loginList, (byte) 1);
        loginData = new NetworkClient();
    }

    private void onLocationFailed() {
        // Outside the back menu, a failure goes to mainframe.returnToMenu. From the back menu it
        // resets the music and goes to the root, which handleBackMenu checks for.
        if(!fromBackMenu) {
            mainframe.returnToMenu();
        }
        else {
            MusicSettings.reset(false);
            MusicSettings.play(9);
            showRootMenu();
        }
    }

    private void showLocations() {
        if(loginData == null) {
            createLoginMenuList();
        }
        // A null list counts as failure. On success the first level of entries is listed and
        // LOGIN_SERVERS is set.
        String[] list = loginData.getRootEntries();
        if(list == null) {
            onLocationFailed();
            return;
        }
        loginList.clear();
        loginList.setTitle(146);
        for(int i = 0; i < list.length; i++) {
            loginList.addOption(list[i]);
        }
        loginList.selectedIndex = 0;
        loginState = LOGIN_SERVERS;
    }

    private void showSubLocations() {
        // Lists the children of the selected first-level entry. Back returns to the first level.
        String[] list = loginData.getChildEntries(loginList.selectedIndex);
        if(list == null) {
            onLocationFailed();
            return;
        }
        loginList.clear();
        loginList.setTitle(147);
        for(int i = 0; i < list.length; i++) {
            loginList.addOption(list[i]);
        }
        loginList.selectedIndex = 0;
        loginState = LOGIN_OPTIONS;
    }

    private void showLoginMenu() {
        // The scene is set directly, and LOGIN_START makes the next input frame fetch the list.
        currentScene = loginMenu;
        showMenuBackground = false;
        loginState = LOGIN_START;
    }

    private void handleLoginMenu() {
        if(loginState == LOGIN_START) {
            showLocations();
            // Only the non-back-menu path opens the menu here. From the back menu, handleBackMenu
            // already fetched the list and started the transition.
            if(!fromBackMenu) {
                loginMenu.open();
            }
        }
        if(DrawingUtil.toKeyCode(keyCode) == -11) {
            clearKey(0);
            // Back on the first level leaves, to the back menu or by exiting. On the second level
            // it returns to the first.
            if(loginState == LOGIN_SERVERS) {
                if(fromBackMenu) {
                    showMenu(backMenu);
                }
                else {
                    mainframe.exit();
                }
            }
            else {
                if(loginState == LOGIN_OPTIONS) {
                    showLocations();
                }
            }
            return;
        }
        HudOverlay.getInstance().setLeftSlot(HudOverlay.speedIcon, -6);
        loginMenu.handleKey(keyCode);
        if(DrawingUtil.toKeyCode(keyCode) == -5 || DrawingUtil.toKeyCode(keyCode) == -6 || DrawingUtil.toGameAction(keyCode) == 8) {
            if(loginState == LOGIN_SERVERS) {
                // The entry name is read before showSubLocations replaces the list.
                location = loginData.getEntryName(loginList.selectedIndex);
                showSubLocations();
            }
            else {
                if(loginState == LOGIN_OPTIONS) {
                    // The child name is appended after a space. For example, entry "North" then
                    // child "East" gives "North East".
                    location = new StringBuffer().append(location).append(" ").append(loginData.getEntryName(loginList.selectedIndex)).toString();
                    // Only a leaf is saved. A non-leaf clears the text and is treated as a
                    // failure.
                    if(loginData.isLeaf(loginList.selectedIndex)) {
                        Settings.setLocation(location);
                        Settings.save();
                        if(fromBackMenu) {
                            showMenu(backMenu);
                            return;
                        }
                        else {
                            mainframe.restoreMenu();
                        }
                    }
                    else {
                        location = "";
                        onLocationFailed();
                    }
                    // The list is emptied after every second-level choice that does not return
                    // early.
                    loginList.clear();
                }
            }
        }
    }

    /**
     * The switch is deferred to the next update, which calls enterOnlineMenu.
     */
    public final void requestOnlineMenu() {
        onlineMenuRequested = true;
    }

    public final boolean handlePointer(int x, int y) {
        if(currentScene == rootMenu) {
            // Pointer zones on the root menu, for a 240 × 320 screen: bottom-left x < 30, y > 300
            // sends 1004; bottom-right x > 210, y > 290 sends 1003; bottom-centre 90 < x < 150, y
            // > 300 sends -201. They are tested in that order.
            if(x < 30 && y > DrawingUtil.height - 20) {
                handleCommand(1004);
                return true;
            }
            else {
                if(x > DrawingUtil.width - 30 && y > DrawingUtil.height - 30) {
                    handleCommand(1003);
                    return true;
                }
                else {
                    if(x > (DrawingUtil.width / 2) - 30 && x < (DrawingUtil.width / 2) + 30 && y > DrawingUtil.height - 20) {
                        handleCommand(-201);
                        return true;
                    }
                }
            }
            return false;
        }
        else {
            // Other scenes use the base pointer handling.
            return super.handlePointer(x, y);
        }
    }
}
