/*
 * Runs one race on screen. initRace builds the cars from a GameState (player, replay, ghost or
 * AI), puts them at the start and attaches the cameras to the player's body. Each update(float)
 * runs the countdown, player input, several physics and collision passes, lap finishes and
 * cameras. render() then draws backdrop, track, cars and cockpit. The key and pointer handlers
 * only set keyPressed, steerAmount and pointerBrake, which update reads on the next frame, and the
 * updated flag tells render whether an update ran since the last frame.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class RaceScreen extends GameScreen {

    /**
     * Set by chooseBackdrop, which runs again from refreshSettings when the difficulty setting
     * changes.
     */
    private Backdrop backdrop = null;

    private Car playerCar = null;

    private Track track = null;

    /**
     * Either an entry of cameras or, once the player finishes, finishCamera.
     */
    private CameraBase activeCamera = null;

    /**
     * Static, so every RaceScreen shares these camera objects and their state; initRace resets
     * chaseCamera and attaches both cameras to the new player car.
     */
    private static CameraBase chaseCamera = new ChaseCamera();

    private static OrbitCamera orbitCamera = new OrbitCamera();

    /**
     * Takes over the chase camera's state when the player finishes, so the view continues from
     * where the chase camera was.
     */
    private static ChaseCamera finishCamera = new ChaseCamera();

    private WeatherEffect weatherEffect = null;

    /**
     * Index 0 is the chase camera and index 1 the orbit camera; Settings stores the camera mode as
     * 1 - cameraIndex.
     */
    private CameraBase[] cameras = { chaseCamera, orbitCamera };

    private int cameraIndex = 0;

    /**
     * Subtracted from the current time in paintEffects to count frames per second.
     */
    private long startTime = 0;

    private int framesThisSecond = 0;

    private int lastSecond = 0;

    /**
     * Indexes 0 to 4 are used here: accelerate, brake, steer left, steer right and camera switch.
     * Key handlers set and clear them, and update also clears index 4 after it switches cameras.
     */
    public boolean[] keyPressed = new boolean[10];

    private Car[] cars = null;

    /**
     * Seconds since the race started, added to by update; below 3.0 the cars get zero physics
     * time.
     */
    public float countdown = 0;

    /**
     * Becomes true the frame the player's finish is handled, so finishRace runs once and frame
     * counting stops.
     */
    private boolean finished = false;

    /**
     * Compared with the current settings in refreshSettings; a change reloads the track and marks
     * all cars dirty.
     */
    private boolean cachedHighQuality = false;

    private boolean cachedLighting = false;

    private int lastDifficulty = 0;

    /**
     * 0 before the first accepted update, 1 during the countdown, 2 racing, 3 once the player car
     * has finished; passed to Sound.setPhase every frame.
     */
    private int racePhase = 0;

    private boolean updated = false;

    private GameState raceConfig = null;

    /**
     * Element 1 drives tilt steering in update; elements 0 and 1 go to the cameras' applyTilt.
     */
    private int[] steerInput = { 0, 0, 0 };

    private DeviceInfo platformInfo = null;

    public boolean playerCrashed = false;

    /**
     * -1 while the pointer is held in the brake zone, 0 otherwise.
     */
    private float pointerBrake = 0;

    /**
     * Pointer steering from -1 (left) to 1 (right).
     */
    private float steerAmount = 0;

    public RaceScreen(Mainframe manager, GameState config) {
        // Assigned before initRace, which reads mainframe's width and height to size the weather
        // effect.
        super.mainframe = manager;
        raceConfig = config;
        initRace();
    }

    private void initRace() {
        // Asset and car loading sits between Sound.prepare and Sound.ready.
        Sound.prepare();
        platformInfo = new DeviceInfo();
        chaseCamera.reset();
        cameraIndex = 0;
        activeCamera = cameras[cameraIndex];
        chooseBackdrop();
        track = raceConfig.track;
        // The track is reset before the cars are built, because each car receives it.
        track.reset();
        cars = new Car[raceConfig.carCount];
        for (int i = 0; i < raceConfig.carCount; i++) {
            // The player slot gets a ReplayCar in replay mode, the ghost slot a GhostCar, and
            // every other slot an AiCar with the shared AI skill.
            if (i == raceConfig.playerIndex) {
                if (!raceConfig.replayMode) {
                    cars[i] = new Car(Assets.shared, "/cars/" + raceConfig.carName(i), i, track, raceConfig.carSetup(i));
                } else {
                    cars[i] = new ReplayCar(Assets.shared, "/cars/" + raceConfig.carName(i), i, track, raceConfig.carSetup(i));
                }
            } else if (i == raceConfig.ghostIndex()) {
                cars[i] = new GhostCar(Assets.shared, "/cars/" + raceConfig.carName(i), i, track, raceConfig.carSetup(i));
            } else {
                cars[i] = new AiCar(Assets.shared, "/cars/" + raceConfig.carName(i), i, track, raceConfig.carSetup(i));
                cars[i].setSkill(GameState.aiSkill);
            }
        }
        playerCar = cars[raceConfig.playerIndex];
        for (int i = 0; i < raceConfig.carCount; i++) {
            // All cars get the same spawn point: the track start, or in replay mode the point one
            // step ahead of it.
            Vector3 spawn;
            if (!raceConfig.replayMode) {
                spawn = track.pointAt(track.startX, track.startY);
            } else {
                spawn = track.pointAt(track.nextX(track.startX, track.startY, 1), track
                        .nextY(track.startX, track.startY, 1));
            }
            cars[i].placeAt(spawn.getX(), spawn.getY(), spawn.getZ(), raceConfig);
            if (raceConfig.replayMode) {
                cars[i].initReplay();
            }
        }
        for (int i = 0; i < cameras.length; i++) {
            cameras[i].attach(playerCar.body);
        }
        cachedHighQuality = Settings.isHighQuality();
        cachedLighting = Settings.isLightingOn();
        try {
            // Weather 1 builds rain, 2 builds snow; any other value leaves weatherEffect null.
            if (Settings.weather == 1) {
                weatherEffect = new RainEffect(20, mainframe.getWidth(), mainframe
                        .getHeight());
            } else if (Settings.weather == 2) {
                weatherEffect = new WeatherEffect("/images/snow", 20, mainframe.getWidth(),
                        mainframe.getHeight());
            }
        } catch (IOException e) {
        }
        Sound.ready();
    }

    public final void dispose() {
        // Drops the references to the race objects; render and update can't run after this.
        Sound.release();
        weatherEffect = null;
        backdrop = null;
        track = null;
        playerCar = null;
        for (int i = 0; i < raceConfig.carCount; i++) {
            cars[i] = null;
        }
        cars = null;
    }

    private void chooseBackdrop() {
        lastDifficulty = Settings.difficulty;
        // Difficulty below 2 uses the sky backdrop only on capable devices; 2 and above always use
        // it.
        if (Settings.difficulty < 2) {
            if (DeviceInfo.isCapable()) {
                backdrop = new SkyBackdrop();
            } else {
                backdrop = new BasicBackdrop();
            }
        } else {
            backdrop = new SkyBackdrop();
        }
    }

    public final void render() {
        try {
            // update() sets updated to true. So cars get a zero-time tick here only when no update
            // ran since the last render, or on every render when a ghost car exists.
            if (!updated || raceConfig.ghostIndex() >= 0) {
                for (int i = 0; i < raceConfig.carCount; i++) {
                    cars[i].tick(0, raceConfig);
                }
            }
            // The backdrop is drawn before the view matrix is set, then track and cars, then the
            // cockpit on top when the camera sits in the car.
            Renderer viewRenderer = mainframe.viewManager;
            backdrop.renderBackdrop(viewRenderer, activeCamera);
            viewRenderer.setView(activeCamera.matrix);
            track.render(viewRenderer, activeCamera, cars);
            if (activeCamera.isInCar()) {
                playerCar.prepareCockpit();
                viewRenderer.draw(playerCar.cockpit);
            }
            // Cleared so that a render with no update before it gives the cars a zero-time tick.
            updated = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void paintEffects(Graphics g) {
        if (Settings.effectsEnabled
                && (Settings.weather == 1 || Settings.weather == 2)) {
            // Weather is drawn over the finished 3D frame.
            weatherEffect.draw(g);
        }
        if (finished) {
            return;
        }
        long currentTime = System.currentTimeMillis() - startTime;
        // Seconds wrap at 60. The counter resets when the second number grows, so a step from 59
        // to 0 gives a negative difference and no reset on that frame.
        int currentSecond = (int) ((currentTime / 1000) % 60);
        framesThisSecond++;
        if (currentSecond - lastSecond > 0) {
            framesThisSecond = 0;
        }
        lastSecond = currentSecond;
    }

    public final boolean isViewOnTrack() {
        // Asks the track whether the active camera's look vector sees it.
        return track.isVisible(activeCamera.lookVector);
    }

    public final void setCountdown(float cd) {
        // Values of 3 or more are always taken; below that the countdown can only move back. With
        // countdown at 1.5, 2.0 is ignored and 0.5 or 4.0 is taken.
        if (cd >= 3.0f || cd < countdown) {
            countdown = cd;
        }
    }

    public final boolean isCountdownOver() {
        if (countdown >= 3.0f) {
            return true;
        }
        return false;
    }

    public final void update(float elapsed) {
        try {
            // frameTime keeps the real frame time, while elapsed becomes zero during the
            // countdown.
            float frameTime = elapsed;
            // A long frame is dropped entirely: over 0.2 s in fast mode or on low-end devices,
            // otherwise over 0.5 s. A 0.3 s frame is skipped on a low-end device.
            if (frameTime > (Settings.fastMode
                    || Settings.isLowEnd() ? 0.2f : 0.5f)) {
                return;
            }
            if (racePhase == 0) {
                racePhase = 1;
            }
            if (Settings.effectsEnabled
                    && (Settings.weather == 1 || Settings.weather == 2)) {
                weatherEffect.update(frameTime, playerCar.body.speed,
                        activeCamera.getYaw());
            }
            playerCrashed = false;
            countdown += frameTime;
            if (countdown < 6.1f) {
                // The byte cast truncates, so 2.7 s shows step 2. After 6.1 s the step stops
                // changing.
                raceConfig.raceInfo.countdownStep = (byte) countdown;
            }
            // During the first three seconds only the camera moves
            if (countdown < 3.0f) {
                // Physics get zero time here, while frameTime keeps the real frame time for
                // the camera and the replay car.
                elapsed = 0;
                updateCamera(frameTime);
            } else {
                // Runs once, on the first frame after the countdown while the phase is still 1.
                if (racePhase == 1 && raceConfig.replayMode) {
                    cars[0].beginReplay();
                }
                racePhase = 2;
            }
            if (playerCar.finished) {
                racePhase = 3;
            }
            Sound.setPhase(racePhase);
            track.update(playerCar.body);
            for (int i = 0; i < raceConfig.carCount; i++) {
                // Only cars still short of the lap count think. In replay mode cars[0] thinks with
                // the real frame time during the countdown and not at all afterwards.
                if (cars[i].lap < raceConfig.laps) {
                    if (raceConfig.replayMode && i == 0) {
                        if (countdown < 3.0f) {
                            cars[i].think(frameTime);
                        }
                    } else {
                        cars[i].think(elapsed);
                    }
                }
            }
            if (!playerCar.finished) {
                // Each press switches cameras once, because the flag is cleared here, and the new
                // mode is saved at once.
                if (keyPressed[4]) {
                    cameraIndex = (cameraIndex + 1)
                            % cameras.length;
                    activeCamera = cameras[cameraIndex];
                    keyPressed[4] = false;
                    Settings.setCameraMode(1 - cameraIndex);
                    Settings.save();
                }
                if (keyPressed[2]) {
                    playerCar.steerLeft(elapsed);
                }
                if (keyPressed[3]) {
                    playerCar.steerRight(elapsed);
                }
                // Pointer steering is scaled by how far from the centre the pointer is.
                if (steerAmount > 0) {
                    playerCar.steerRight(elapsed * steerAmount);
                } else if (steerAmount < 0) {
                    playerCar.steerLeft(-elapsed * steerAmount);
                }
                if (Settings.tiltMode() > 0) {
                    // Mode 1 divides by 1000, other modes by 600; the result is capped at 1.1 and
                    // then loses 0.1 as a dead zone, giving 0 to 1. With mode 2 and steerInput[1]
                    // = -550: 0.917 - 0.1 = 0.817, applied to the left.
                    float amt = Math.abs((float) steerInput[1]
                            / (Settings.tiltMode() == 1 ? 1000
                                    : 600));
                    if (amt > 1.1f) {
                        amt = 1.1f;
                    }
                    if ((amt -= 0.1f) < 0) {
                        amt = 0;
                    }
                    if (steerInput[1] < 0) {
                        playerCar.tiltLeft(amt);
                    }
                    if (steerInput[1] > 0) {
                        playerCar.tiltRight(amt);
                    }
                }
                boolean throttling;
                // With the accelerate key up, the car still accelerates only when keyFor(0) is
                // Integer.MAX_VALUE, the brake key is up, and the pointer brake is not held while
                // the car is slow (speed ≤ 0.1) or reversing.
                if (!keyPressed[0]
                        && (keyPressed[1]
                                || Settings.keyFor(0) != Integer.MAX_VALUE
                                || !(pointerBrake >= 0)
                                && (!(playerCar.body.speed > 0.1f) || playerCar.body.reversing))) {
                    throttling = false;
                } else {
                    playerCar.accelerate(elapsed);
                    throttling = true;
                }
                Sound.setAccelerating(throttling);
                boolean braking = keyPressed[1] || pointerBrake < 0;
                if (braking) {
                    if (pointerBrake < 0) {
                        // Brake strength scales with -pointerBrake, which is 1 for the pointer
                        // brake zone.
                        playerCar.brake(-pointerBrake * elapsed);
                    } else {
                        playerCar.brake(elapsed);
                    }
                }
                Sound.setBraking(braking);
            }
            // Replay mode during the countdown moves cars with the real frame time, so the replay
            // car moves; otherwise elapsed is used, which is zero during the countdown.
            for (int i = 0; i < raceConfig.carCount; i++) {
                if (!raceConfig.replayMode
                        || countdown >= 3.0f) {
                    cars[i].move(elapsed);
                    cars[i].resolve(elapsed);
                } else {
                    cars[i].move(frameTime);
                    cars[i].resolve(frameTime);
                }
            }
            // Only cars[0] refreshes its bounds before the first collision pass; all cars do so
            // after constraining.
            for (int i = 0; i < 1; i++) {
                cars[i].updateBounds(elapsed);
            }
            // Each pair is tested once. For three cars the order is (1,2), (0,1), (0,2). Vibration
            // fires only when the player car is the lower index of the pair.
            for (int stayer = raceConfig.carCount - 2; stayer >= 0; --stayer) {
                for (int mover = stayer + 1; mover < raceConfig.carCount; ++mover) {
                    if (cars[stayer].collide(cars[mover], true)) {
                        if (stayer == raceConfig.playerIndex) {
                            playerCrashed = true;
                            Sound.vibrate(50 * Settings.vibrationLevel());
                        }
                        cars[stayer].resolve(elapsed);
                        cars[mover].resolve(elapsed);
                    }
                }
            }
            // Uses the same time choice as the move and resolve pass above.
            for (int i = 0; i < raceConfig.carCount; i++) {
                if (!raceConfig.replayMode
                        || countdown >= 3.0f) {
                    cars[i].constrain(elapsed);
                } else {
                    cars[i].constrain(frameTime);
                }
            }
            // A crashed player car gets another resolve and constrain step in the same frame.
            if (cars[raceConfig.playerIndex].crashed) {
                playerCrashed = true;
                Sound.vibrate(50 * Settings.vibrationLevel());
                cars[raceConfig.playerIndex].resolve(elapsed);
                cars[raceConfig.playerIndex].constrain(elapsed);
            }
            for (int i = 0; i < raceConfig.carCount; i++) {
                cars[i].updateBounds(elapsed);
            }
            // Second pair pass with the flag false; its result is not used.
            for (int stayer = raceConfig.carCount - 2; stayer >= 0; --stayer) {
                for (int mover = stayer + 1; mover < raceConfig.carCount; ++mover) {
                    cars[stayer].collide(cars[mover], false);
                }
            }
            // Crashed cars call recover, always with elapsed, instead of advancing.
            for (int i = 0; i < raceConfig.carCount; i++) {
                if (!cars[i].crashed) {
                    if (!raceConfig.replayMode
                            || countdown >= 3.0f) {
                        cars[i].advance(elapsed);
                    } else {
                        cars[i].advance(frameTime);
                    }
                } else {
                    if (i == raceConfig.playerIndex) {
                        playerCrashed = true;
                    }
                    cars[i].recover(elapsed);
                }
            }
            // Engine sound takes speed as a percentage of the engine's top speed.
            Sound.setEngineSpeed((playerCar.body.speed / playerCar
                    .engine().maxSpeed()) * 100);
            Sound.setSkidding(!playerCar.finished
                    && playerCar.body.speed > 0.3f
                    && Math.abs(playerCar.body.lateralSpeed) > 0.2f);
            // When both cars of a pair are crashed and the lower index is not respawning, the
            // higher index gives way.
            for (int stayer = 0; stayer < raceConfig.carCount - 1; ++stayer) {
                for (int mover = stayer + 1; mover < raceConfig.carCount; ++mover) {
                    if (cars[stayer].crashed
                            && cars[mover].crashed) {
                        if (!cars[stayer].isRespawning()) {
                            cars[mover].giveWay();
                        }
                    }
                }
            }
            // Truncated to whole milliseconds, so 0.0333 s gives 33; during the countdown it is 0.
            final int millis = (int) (elapsed * 1000.0f);
            for (int i = 0; i < raceConfig.carCount; i++) {
                cars[i].tick(millis, raceConfig);
                if (cars[i].lap >= raceConfig.laps) {
                    // recordFinish is checked against finished and finish() follows it, so it is
                    // called while the car's finished flag is still false.
                    if (!cars[i].finished) {
                        raceConfig.recordFinish(i);
                    }
                    cars[i].finish();
                }
            }
            if (!finished) {
                if (cars[raceConfig.playerIndex].finished) {
                    // The chase camera's state is copied only when switching, so later frames keep
                    // moving the finish camera on from there.
                    if (activeCamera != finishCamera) {
                        finishCamera.copyFrom(chaseCamera);
                        activeCamera = finishCamera;
                    }
                    updateCamera(elapsed);
                    finished = true;
                    raceConfig.finishRace();
                }
            }
            updated = true;
            // After the finish only the active camera follows the car, and the per-camera updates
            // below are skipped.
            if (playerCar.finished) {
                updateCamera(elapsed);
                return;
            }
            if (playerCar.lap >= raceConfig.laps) {
                return;
            }
            // Both cameras follow the car each frame, so the one switched to is already current;
            // tilt is applied only on capable devices.
            cameras[0].update(playerCar.body, elapsed);
            if (DeviceInfo.isCapable()) {
                cameras[0].applyTilt(steerInput[0], steerInput[1]);
            }
            cameras[1].update(playerCar.body, elapsed);
            if (DeviceInfo.isCapable()) {
                cameras[1].applyTilt(steerInput[0], steerInput[1]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final Car getCar(int index) {
        return cars[index];
    }

    private void updateCamera(float elapsed) {
        activeCamera.update(playerCar.body, elapsed);
    }

    // Besides the configured keys, 'q', 'a', 'n' and 'm' are accepted on QWERTY keypads
    public final void onKeyPressed(int keyCode) {
        // A key matches an action by its game action or by its raw code equal to
        // Settings.keyFor(n). When inputMode is 2 or more, GAME_A accelerates and GAME_B brakes in
        // orientation 3, and the two swap in orientation 1. One key can set several flags.
        if (mainframe.getGameAction(keyCode) == Settings
                .keyFor(0)
                || keyCode == Settings.keyFor(0)
                || keyCode == 113
                || Settings
                        .inputMode() >= 2
                && (mainframe.getGameAction(keyCode) == Canvas.GAME_A
                        && Settings
                                .orientation() == 3 || mainframe
                        .getGameAction(keyCode) == Canvas.GAME_B
                        && Settings
                                .orientation() == 1)) {
            keyPressed[0] = true;
        }
        if (mainframe.getGameAction(keyCode) == Settings
                .keyFor(1)
                || keyCode == Settings.keyFor(1)
                || keyCode == 97
                || Settings
                        .inputMode() >= 2
                && (mainframe.getGameAction(keyCode) == Canvas.GAME_A
                        && Settings
                                .orientation() == 1 || mainframe
                        .getGameAction(keyCode) == Canvas.GAME_B
                        && Settings
                                .orientation() == 3)) {
            keyPressed[1] = true;
        }
        if (mainframe.getGameAction(keyCode) == Settings
                .keyFor(2)
                || keyCode == Settings.keyFor(2)
                || keyCode == 110) {
            keyPressed[2] = true;
        }
        if (mainframe.getGameAction(keyCode) == Settings
                .keyFor(3)
                || keyCode == Settings.keyFor(3)
                || keyCode == 109) {
            keyPressed[3] = true;
        }
        if (mainframe.getGameAction(keyCode) == Settings
                .keyFor(4)
                || keyCode == Settings.keyFor(4)) {
            keyPressed[4] = true;
        }
    }

    public final void onKeyReleased(int keyCode) {
        // Uses the same tests as onKeyPressed, so a release clears the flags its press set as long
        // as the settings did not change in between.
        if (mainframe.getGameAction(keyCode) == Settings
                .keyFor(0)
                || keyCode == Settings.keyFor(0)
                || keyCode == 113
                || Settings
                        .inputMode() >= 2
                && (mainframe.getGameAction(keyCode) == Canvas.GAME_A
                        && Settings
                                .orientation() == 3 || mainframe
                        .getGameAction(keyCode) == Canvas.GAME_B
                        && Settings
                                .orientation() == 1)) {
            keyPressed[0] = false;
        }
        if (mainframe.getGameAction(keyCode) == Settings
                .keyFor(1)
                || keyCode == Settings.keyFor(1)
                || keyCode == 97
                || Settings
                        .inputMode() >= 2
                && (mainframe.getGameAction(keyCode) == Canvas.GAME_A
                        && Settings
                                .orientation() == 1 || mainframe
                        .getGameAction(keyCode) == Canvas.GAME_B
                        && Settings
                                .orientation() == 3)) {
            keyPressed[1] = false;
        }
        if (mainframe.getGameAction(keyCode) == Settings
                .keyFor(2)
                || keyCode == Settings.keyFor(2)
                || keyCode == 110) {
            keyPressed[2] = false;
        }
        if (mainframe.getGameAction(keyCode) == Settings
                .keyFor(3)
                || keyCode == Settings.keyFor(3)
                || keyCode == 109) {
            keyPressed[3] = false;
        }
        if (mainframe.getGameAction(keyCode) == Settings
                .keyFor(4)
                || keyCode == Settings.keyFor(4)) {
            keyPressed[4] = false;
        }
    }

    public final void onShow() {
        // Called when the screen returns, so settings changed in a menu take effect before racing
        // resumes.
        refreshSettings();
    }

    public final void refreshSettings() {
        if (lastDifficulty != Settings.difficulty) {
            chooseBackdrop();
        }
        // Camera mode 1 picks the chase camera and 0 the orbit camera; any other value keeps the
        // current index.
        if (Settings.getCameraMode() == 1) {
            cameraIndex = 0;
        } else if (Settings.getCameraMode() == 0) {
            cameraIndex = 1;
        }
        activeCamera = cameras[cameraIndex];
        try {
            if (cachedHighQuality != Settings.isHighQuality()
                    || cachedLighting != Settings.isLightingOn()) {
                track.reload(Assets.shared);
                for (int i = 0; i < raceConfig.carCount; i++) {
                    cars[i].setDirty(true);
                }
                cachedHighQuality = Settings.isHighQuality();
                cachedLighting = Settings.isLightingOn();
            }
            // Cars reload assets every time; only a quality or lighting change reloads the track.
            for (int i = 0; i < raceConfig.carCount; i++) {
                cars[i].reload(Assets.shared);
            }
            Sound.resume();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void onHide() {
        // Paired with Sound.resume in refreshSettings, which onShow calls.
        Sound.pause();
    }

    public final void onPointerPressed(int x, int y) {
        if (Settings.orientation() == 0) {
            // Pointer offset from the screen centre, scaled by 1.5. With width 240 and x = 200:
            // 1.5 × 80 / 240 = 0.5, a half turn to the right. Touches in the bottom third also
            // brake.
            steerAmount = 1.5f * (x - DrawingUtil.width / 2) / DrawingUtil.width;
            if (y > 2 * DrawingUtil.height / 3) {
                pointerBrake = -1;
            }
        } else if (Settings.orientation() == 1) {
            // Sideways layout: steering follows y, and the left third of the screen brakes.
            steerAmount = 1.5f * (y - DrawingUtil.height / 2) / DrawingUtil.height;
            if (x < DrawingUtil.width / 3) {
                pointerBrake = -1;
            }
        } else if (Settings.orientation() == 3) {
            // The opposite sideways layout: y is mirrored, and the right third brakes.
            steerAmount = 1.5f * (DrawingUtil.height / 2 - y) / DrawingUtil.height;
            if (x > 2 * DrawingUtil.width / 3) {
                pointerBrake = -1;
            }
        }
        // Clamped to the -1..1 range that update expects.
        if (steerAmount > 1) {
            steerAmount = 1;
        }
        if (steerAmount < -1) {
            steerAmount = -1;
        }
    }

    public final void onPointerReleased(int x, int y) {
        // Letting go stops pointer braking and pointer steering together.
        pointerBrake = 0;
        steerAmount = 0;
    }
}
