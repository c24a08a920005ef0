/*
 * Runs the game on a canvas with its own thread. init sets up drawing, the renderer, the timer and
 * an intro scene, then starts a thread that runs run(). That loop calls updateFrame and then
 * renderFrame plus flushGraphics until running goes false, and then exits the app. The scene field
 * is the active Scene: it is updated, painted and handed input, though OverlayManager takes input
 * first and pauses scene updates while it is visible. The transition methods swap scene between
 * menuScene, campaign and state. Before a swap they often null scene and sleep 100 ms, set busy to
 * drop key presses, and read keepMenu and quitting to decide how much of the menu and campaign to
 * tear down.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Transform;

public class Mainframe extends GameCanvas implements Runnable {

	public Mainframe() {
		super(false);
	}

	/**
	 * Read by the run loop on each pass; stopRunning clears it, and the loop ends after the pass
	 * in progress.
	 */
	public boolean running;

	public Renderer viewManager;
	private FrameTimer frameTimer;
	private GameState state;
	public Scene menuScene;
	private Scene scene;

	private Thread gameThread;

	/**
	 * Set during teardowns. run skips painting for the pass in which it is seen and then clears
	 * it.
	 */
	private boolean skipRender;

	public Graphics g;
	public CampaignMap campaign;
	/**
	 * keepMenu keeps the current menu and campaign alive across a state switch, quitting skips
	 * result evaluation in switchState, and busy makes keyPressed ignore input.
	 */
	private boolean keepMenu, quitting, busy;

	/**
	 * Kind of the last state started: 0 from loadGameState, 1 from startResults, 2 from
	 * startSubState, 3 from startOverlay; switchState and runTransition branch on it.
	 */
	private int m_iState;
	/**
	 * When above zero, renderFrame draws a centred box holding text entry 182 + sb.
	 */
	public static volatile int sb;

	/**
	 * Paints in a fixed order: scene background, the 3D view, scene foreground, overlay update,
	 * pending overlay, scene overlay, visible overlay, then the sb box. Scene painting is skipped
	 * while the overlay is both visible and paused.
	 */
	private void renderFrame() {
		if ((scene != null) && ((OverlayManager.isVisible()) == false || OverlayManager
				.isPaused() == false)) {
			scene.paintBackground(g);
		}

		try {
			// DrawingUtil.maxClipHeight only ever grows here, keeping the tallest clip seen.
			if (this.g.getClipHeight() > DrawingUtil.maxClipHeight) {
				DrawingUtil.maxClipHeight = this.g.getClipHeight();
			}

			viewManager.render(g);

			if (scene != null && (!OverlayManager.isVisible() || OverlayManager.isPaused() == false)) {
				scene.paintForeground();
			}

			if (OverlayManager.isVisible()) {
				OverlayManager.updateOverlay();
			}
		} catch (Exception e) {
			logError(e);
		} finally {
			// endFrame runs even when rendering throws, so the renderer's frame is always closed.
			viewManager.endFrame();
		}

		// A pending overlay is painted under the scene overlay, while a visible one is painted
		// after it, on top.
		if ((OverlayManager.isVisible() == false) && (OverlayManager.hasPending())) {
			OverlayManager.paint(g);
		}

		Scene current = scene;
		if ((current != null)
				&& ((OverlayManager.isVisible() == false || OverlayManager
						.isPaused() == false))) {
			current.paintOverlay(g);
		}

		if (OverlayManager.isVisible()) {
			OverlayManager.paint(g);
		}

		// The box is 100 by 10 pixels, centred on the clip. On a 240 by 320 clip it sits at (70,
		// 153), and the text is centred across the width at y 155.
		if (sb > 0) {
			this.g.setColor(0x777777);
			this.g.fillRect(g.getClipWidth() / 2 - 50, g.getClipHeight() / 2
					- 7, 100, 10);

			this.g.setColor(0x555555);
			this.g.drawRect(g.getClipWidth() / 2 - 50, g.getClipHeight() / 2
					- 7, 100, 10);

			byte[] s = DrawingUtil.text(182 + sb);

			DrawingUtil.font.draw(
					g,
					s,
					(g.getClipWidth() - DrawingUtil.font
							.width(s)) / 2,
					(g.getClipHeight() / 2 - 5));
		}

	}

	/**
	 * Draws and flushes one frame straight away from the calling thread; switchState uses it to
	 * show result overlays while the game thread sees a null scene.
	 */
	public static void paintAndFlush() {
		KORa.m_pCanvas.renderFrame();
		KORa.m_pCanvas.flushGraphics();
	}

	public void run() {
		// The Graphics is taken on the game thread before the loop, and renderFrame depends on it.
		g = getGraphics();
		while (running) {
			try {
				this.frameTimer.reset();

				this.updateFrame();

				if (skipRender == false) {
					this.renderFrame();
					this.flushGraphics();
				}

				// Clearing the flag after every pass means it suppresses at most one render.
				skipRender = false;

				// The 1 ms sleep and the yield hand time to other threads on each pass.
				Thread.sleep(1);
				Thread.yield();
			} catch (InterruptedException e) {
				logError(e);
			}
		}
		// exit runs once the loop ends and calls KORa.die, which ends the MIDlet.
		exit();
	}

	private static void logError(Exception e) {
		System.out.println(e.getMessage());
		System.out.println(e);
		e.printStackTrace();
	}

	public void sizeChanged(int width, int height) {
		viewManager.resize(width, height);
	}

	/**
	 * viewManager must exist before sizeChanged, which calls resize on it, and frameTimer must
	 * exist before the thread starts, because run resets it at once.
	 */
	public final void init() {
		this.running = true;

		DrawingUtil.setup(this);

		this.viewManager = new Renderer();

		setFullScreenMode(true);

		sizeChanged(getWidth(), getHeight());
		DrawingUtil.setSize(getWidth(), getHeight());

		this.frameTimer = new FrameTimer();

		this.scene = new IntroScene(this);

		this.gameThread = new Thread(this);
		this.gameThread.start();
	}

	public final void stopCampaign() {
		if (campaign != null) {
			this.campaign.stop();
			OverlayManager.show(26);
		}
	}

	public void keyPressed(int keyCode) {
		// keyPressed drops input during transitions; keyReleased has no such check.
		if (this.busy == true) {
			return;
		}

		if (OverlayManager.isVisible()) {
			OverlayManager.onKeyPressed(keyCode);
			return;
		}

		if (scene != null) {
			scene.onKeyPressed(keyCode);
		}
	}

	public void keyReleased(int keyCode) {
		if (OverlayManager.isVisible()) {
			OverlayManager.onKeyReleased(keyCode);
			return;
		}

		if (scene != null) {
			scene.onKeyReleased(keyCode);
		}
	}

	/**
	 * The timer ticks once per pass. The scene update is skipped while an overlay is visible, but
	 * the overlay itself is updated on every pass.
	 */
	public final void updateFrame() {
		float deltaTime = this.frameTimer.tick();

		if (scene != null && OverlayManager.isVisible() == false) {
			scene.update(deltaTime);
		}

		OverlayManager.update(deltaTime);
	}

	public final void stopRunning() {
		this.running = false;
	}

	public final void exit() {
		stopRunning();
		KORa.die();
	}

	/**
	 * skipRender is set before the campaign becomes the scene, so the pass in progress does not
	 * paint it; the timer reset follows the switch.
	 */
	public final void enterCampaign() {
		this.menuScene.hide();
		skipRender = true;
		this.campaign.show();
		this.scene = campaign;
		frameTimer.reset();
	}

	public final void loadGameState() {
		try {
			this.m_iState = 0;

			// With scene null, the game thread's null checks skip the scene during the 100 ms
			// wait.
			this.scene = null;
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}

			this.menuScene.hide();
			skipRender = true;

			// keepMenu is set only inside runTransition and completeLevel. In those paths the
			// existing menu and campaign are kept. Otherwise both are released and the menu
			// becomes a BaseScreen.
			if (this.keepMenu == false) {
				this.campaign.release();
				this.menuScene.dispose();
				this.menuScene = null;

				if (Settings.gcSkipped == false) {
					System.gc();
				}
				this.menuScene = new BaseScreen(this);
			}

			// Values 0 to 6 pick the state class; any other value leaves state as it was before
			// start is called.
			if (GameState.nextState == 0) {
				state = new TitleCardState(this);
			} else if (GameState.nextState == 1) {
				state = new GameState(this);
			} else if (GameState.nextState == 2) {
				state = new ChallengeState(this);
			} else if (GameState.nextState == 3) {
				state = new StatsState(this);
			} else if (GameState.nextState == 4) {
				state = new LevelLoader(this);
			} else if (GameState.nextState == 5) {
				state = new BriefingState(this);
			} else if (GameState.nextState == 6) {
				state = new CreditsState(this);
			}

			this.state.start();

			skipRender = false;
			this.frameTimer.reset();

			this.scene = state;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void resetInput() {
		OverlayManager.reset();
		OverlayManager.setActive(true);
	}

	public final void startBonus() {
		this.scene = new BonusScene(this);
	}

	/**
	 * createMenu replaces both the menu and the campaign. Without a profile, overlay entries 0 and
	 * 1 are shown and the menu opens name entry.
	 */
	public final void startNewGame() {
		try {
			createMenu();

			if (Settings.hasProfile() == false) {
				OverlayManager.clear();

				OverlayManager.show(0);
				OverlayManager.show(1);

				OverlayManager.setActive(true);

				((MainMenuScene) this.menuScene).showNameEntry();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each of these show methods queues overlay entries and moves the menu to a sub-menu. The cast
	 * needs menuScene to be a MainMenuScene at that moment.
	 */
	public final void showHelp() {
		OverlayManager.show(2);
		OverlayManager.show(3);

		((MainMenuScene) this.menuScene).showGameTypeChoice();
	}

	public final void showOptions() {
		OverlayManager.show(4);

		((MainMenuScene) this.menuScene).showHostTypeChoice();
	}

	public final void showSettings() {
		OverlayManager.show(45);

		((MainMenuScene) this.menuScene).showProfileChoice();
	}

	public final void showCredits() {
		OverlayManager.show(5);
		OverlayManager.show(6);
		OverlayManager.show(7);
		OverlayManager.show(8);

		((MainMenuScene) this.menuScene).showOnlineInfo();
	}

	/**
	 * Without a profile it marks the intro as seen and saves. Without a saved game it disposes the
	 * menu and rebuilds both the menu and the campaign through createMenu.
	 */
	public final void restoreMenu() {
		OverlayManager.show(10);
		OverlayManager.closeAll();
		((MainMenuScene) this.menuScene).showRootMenu();

		if (Settings.hasProfile() == false) {
			Settings.setIntroSeen(true);
			Settings.save();
		}

		if (Settings.hasSavedGame() == false) {
			this.menuScene.dispose();
			this.menuScene = null;

			System.gc();

			createMenu();
		}
	}

	public final void returnToMenu() {
		OverlayManager.show(9);
		restoreMenu();
	}

	public final void createMenu() {
		this.menuScene = new MainMenuScene(this);
		this.scene = menuScene;

		createCampaign();
	}

	public final void createCampaign() {
		this.campaign = new CampaignMap(this, "/campaign/campaign");
	}

	/**
	 * The menu is hidden and the stored state is made current and shown again.
	 */
	public final void resumeState() {
		menuScene.hide();

		this.scene = this.state;
		this.scene.show();
	}

	/**
	 * m_iState 1 restores the results screen. States 0, 2 and 3 tear down the current state and
	 * reload the same kind. keepMenu stays set across the switch, so switchState and the loaders
	 * skip their own menu teardown.
	 */
	public final void runTransition() {
		try {
			this.busy = true;

			if (this.m_iState == 1) {
				((ResultsScene) this.state).restoreResults();
			} else if (this.m_iState == 0 || this.m_iState == 2
					|| this.m_iState == 3) {
				this.keepMenu = true;

				switchState();

				if (this.m_iState == 0) {
					loadGameState();
				} else if (this.m_iState == 2) {
					startSubState();
				} else if (this.m_iState == 3) {
					startOverlay();
				}

				// keepMenu is cleared only after the loader has run, so switchState and the loader
				// both see it set.
				this.keepMenu = false;
			}

			this.busy = false;
		} catch (Exception e) {
			// Both flags are reset on failure too, so a thrown exception does not leave key
			// presses blocked.
			this.keepMenu = false;
			this.busy = false;
			e.printStackTrace();
		}
	}

	public final void completeLevel() {
		// keepMenu is left set on return until runTransition or restartGame clears it. The casts
		// below need a BaseScreen menu and a ResultsScene state.
		this.busy = true;
		this.keepMenu = true;

		this.scene = null;
		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}

		((BaseScreen) this.menuScene).pendingState = null;

		((ResultsScene) this.state).finishResults();

		if (Settings.gcSkipped == false) {
			System.gc();
		}

		this.frameTimer.reset();

		this.scene = state;
		this.busy = false;
	}

	/**
	 * With quitting set, switchState still stops state and, unless keepMenu is set, rebuilds the
	 * menu.
	 */
	public final void rebuildState() {
		// quitting makes switchState skip campaign evaluation and SessionStore.current.applyResult.
		this.quitting = true;

		switchState();

		this.quitting = false;
	}

	/**
	 * m_iState 1 goes to resetToMenu instead. With keepMenu set, scene is left null for the
	 * caller to replace.
	 */
	public final void switchState() {
		// Set before anything else, so it also holds on the resetToMenu branch.
		GameState.finishing = 21;

		this.busy = true;

		if (this.m_iState == 1) {
			resetToMenu();
			return;
		}

		this.scene = null;
		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}

		((BaseScreen) menuScene).pendingState = null;

		// 0 means nothing to show. A positive value is shown as that overlay entry, and -1, -2 and
		// -3 each show menu models.
		int iStatus = 0;

		// Results are applied only on a normal exit, when neither keepMenu nor quitting is set.
		if (this.keepMenu == false && this.quitting == false) {
			if (this.m_iState == 0) {
				iStatus = this.campaign.evaluate(this.state);
			} else if (this.m_iState == 3) {
				SessionStore.current.applyResult(this.state);
			}
		}

		// Every path past the results check stops the state, even when the menu is kept.
		this.state.stop();

		// With keepMenu set, nothing below runs and scene stays null for the caller to replace.
		if (this.keepMenu == false) {
			this.menuScene.dispose();
			this.menuScene = null;

			System.gc();

			this.campaign.reset();
			this.menuScene = new MainMenuScene(this);

			if (this.m_iState == 0) {
				((MainMenuScene) this.menuScene).finishZoom();

				if (iStatus != 0) {
					if (iStatus > 0) {
						OverlayManager.show(iStatus);
					} else {
						// Each negative status builds a transform that moves the model 0.55 down
						// and 2.4 to 2.6 back, turns it 180 degrees about Y and 90 about X, then
						// turns it by a status-specific angle about Z. Status -1 uses model 0 for
						// two entries, -2 model 2 for two and -3 model 3 for one. Other negative
						// values show nothing but still paint.
						Transform T = null;

						if (iStatus == -1) {
							T = new Transform();
							T.setIdentity();
							T.postTranslate(0, -0.55f, -2.6f);
							T.postRotate(180.0f, 0, 1, 0);
							T.postRotate(90, 1, 0, 0);
							T.postRotate(300.0f, 0, 0, 1);

							OverlayManager.showModel(47,
									MainMenuScene.models.getModel(0),
									T);
							OverlayManager.showModel(
									48,
									MainMenuScene.models.getModel(0),
									T);
						} else if (iStatus == -2) {
							T = new Transform();
							T.setIdentity();
							T.postTranslate(0, -0.55f, -2.4f);
							T.postRotate(180.0f, 0, 1, 0);
							T.postRotate(90, 1, 0, 0);
							T.postRotate(235.0f, 0, 0, 1);

							OverlayManager.showModel(39,
									MainMenuScene.models.getModel(2),
									T);
							OverlayManager.showModel(42,
									MainMenuScene.models.getModel(2),
									T);
						} else if (iStatus == -3) {
							T = new Transform();
							T.setIdentity();
							T.postTranslate(0, -0.55f, -2.5f);
							T.postRotate(180.0f, 0, 1, 0);
							T.postRotate(90, 1, 0, 0);
							T.postRotate(125.0f, 0, 0, 1);

							OverlayManager.showModel(43,
									MainMenuScene.models.getModel(3),
									T);
						}
					}

					// The frame is painted here because scene stays null until the next line.
					paintAndFlush();
				}

				this.scene = this.campaign;
			} else if (this.m_iState == 3) {
				((MainMenuScene) this.menuScene).resumeOnlineMenu();
				this.scene = menuScene;
			} else {
				this.scene = menuScene;
			}
		}

		this.busy = false;
	}

	/**
	 * Unlike switchState, this always disposes and rebuilds the menu and never evaluates results.
	 */
	public final void resetToMenu() {
		this.busy = true;

		this.scene = null;
		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}

		((BaseScreen) menuScene).pendingState = null;
		state.stop();
		menuScene.dispose();
		menuScene = null;
		System.gc();

		menuScene = new MainMenuScene(this);
		campaign.reset();

		scene = menuScene;
		this.busy = false;
	}

	/**
	 * The menu becomes current before the state is stopped, and there is no null-and-wait step
	 * here.
	 */
	public final void leaveState() {
		((BaseScreen) menuScene).pendingState = null;

		((MainMenuScene) this.menuScene).resetMenu();

		this.scene = menuScene;

		this.state.stop();

		System.gc();
	}

	/**
	 * pendingState records the state on the menu; the other transitions reset it to null.
	 */
	public final void resumeGame() {
		this.scene.hide();

		((BaseScreen) menuScene).pendingState = state;

		this.scene = menuScene;
		this.scene.show();
	}

	public final void resumeMenu() {
		this.scene.hide();

		this.scene = menuScene;
		this.scene.show();
	}

	/**
	 * With keepMenu set, showContent is called on the new HelpState before start.
	 */
	public final void startSubState() {
		this.m_iState = 2;

		this.scene = null;

		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}

		menuScene.hide();
		skipRender = true;

		if (this.keepMenu == false) {
			this.campaign.release();
			this.menuScene.dispose();
			this.menuScene = null;

			if (Settings.gcSkipped == false) {
				System.gc();
			}
			this.menuScene = new BaseScreen(this);
		}

		state = new HelpState(this);

		// The content is only opened when the existing menu was kept.
		if (this.keepMenu) {
			((HelpState) this.state).showContent();
		}

		state.start();
		skipRender = false;
		frameTimer.reset();

		scene = state;
	}

	/**
	 * No wait and no menu teardown happen here; the menu and campaign stay as they are.
	 */
	public final void startResults(boolean host) {
		this.m_iState = 1;

		this.scene = null;

		state = new ResultsScene(this, host);
		state.start();

		skipRender = false;
		frameTimer.reset();

		scene = state;
	}

	/**
	 * nextState 0 and 1 become TransitionState with that argument, and 2 becomes a cutscene; any
	 * other value leaves state unchanged before start.
	 */
	public final void startOverlay() {
		this.m_iState = 3;

		this.scene = null;

		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}

		if (this.keepMenu == false) {
			this.campaign.release();
			this.menuScene.dispose();
			this.menuScene = null;

			if (Settings.gcSkipped == false) {
				System.gc();
			}

			this.menuScene = new BaseScreen(this);
		}

		if (GameState.nextState == 0) {
			state = new TransitionState(this, 0);
		} else if (GameState.nextState == 1) {
			state = new TransitionState(this, 1);
		} else if (GameState.nextState == 2) {
			state = new CutsceneState(this);
		}

		state.start();

		skipRender = false;
		frameTimer.reset();

		scene = state;
	}

	/**
	 * Only tears down the menu and campaign and clears keepMenu. It never sets scene.
	 */
	public final void restartGame() {
		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}

		if (this.keepMenu == false) {
			this.menuScene.hide();
			skipRender = true;

			this.campaign.release();
			this.menuScene.dispose();
			this.menuScene = null;

			if (Settings.gcSkipped == false) {
				System.gc();
			}
			this.menuScene = new BaseScreen(this);
		}

		this.keepMenu = false;
	}

	/**
	 * The menu is rebuilt without the 100 ms wait used by other transitions.
	 */
	public final void resetMenu() {
		this.scene = null;

		this.menuScene.dispose();
		this.menuScene = null;

		if (Settings.gcSkipped == false) {
			System.gc();
		}

		this.menuScene = new MainMenuScene(this);
		this.scene = this.menuScene;
	}

	/**
	 * The options menu's sound list is kept in step with the value put back.
	 */
	public final void resetSettings() {
		Settings.reset();
		((MainMenuScene) this.menuScene).musicOptionList.selectedIndex = Settings.getSoundOption();
	}

	/**
	 * Only a valid name rebuilds the menu, saves the campaign and shows the root menu; otherwise
	 * nothing changes.
	 */
	public final void handleSelection(String s0) {
		if (Settings.isValidName(s0)) {
			resetMenu();

			this.campaign.save();

			((MainMenuScene) this.menuScene).showRootMenu();
		}
	}

	/**
	 * Drags reach the scene even while an overlay is visible, unlike presses and releases.
	 */
	public void pointerDragged(int x, int y) {
		if (scene != null) {
			this.scene.onPointerDragged(x, y);
		}
	}

	public void pointerPressed(int x, int y) {
		if (OverlayManager.isVisible()) {
			OverlayManager.onPointerPressed(x, y);
			return;
		}

		if (this.scene != null) {
			this.scene.onPointerPressed(x, y);
		}
	}

	public void pointerReleased(int x, int y) {
		if (OverlayManager.isVisible()) {
			// The overlay gets the release without coordinates.
			OverlayManager.onPointerReleased();
			return;
		}

		if (this.scene != null) {
			this.scene.onPointerReleased(x, y);
		}
	}

}
