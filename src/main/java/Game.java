/*
 * Runs the game thread and routes painting and key input. start records the canvas size in
 * GameData before the loop thread begins, so Game.scene must already be set by then. Each tick,
 * each paint and each key event synchronize on the canvas, so a scene switch made by
 * SceneManager.update never lands halfway through a paint or a key.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas and the game loop: about ten frames a second it counts the frame, lets
 * SceneManager switch scenes and repaints the scene, the open screen and the soft-key labels.
 */
public final class Game extends Canvas implements Runnable {
	public static Scene scene;
	/** The open menu or town-service screen; null on the map. */
	public static GameScreen screen;
	private boolean running;

	public Game() {
		setFullScreenMode(true);
	}

	public final void start() {
		GameData.screenWidth = (short) getWidth();
		GameData.screenHeight = (short) getHeight();
		running = true;
		new Thread(this).start();
	}

	public final void stop() {
		running = false;
	}

	public void run() {
		while (running) {
			synchronized (this) {
				scene.frameCount++;
				SceneManager.update();
			}
			repaint();
			// Waits for the paint to finish before sleeping, so each tick is drawn once.
			serviceRepaints();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				running = false;
			}
		}
	}

	protected synchronized void paint(Graphics graphics) {
		scene.paint(graphics);
		if (screen != null) {
			screen.paint(graphics);
		}
		SceneManager.paintSoftKeys(graphics);
	}

	/**
	 * The soft keys are passed on as they are, every other key as its game action.
	 */
	public synchronized void keyPressed(int keyCode) {
		GameState.keyPressed(((keyCode == Constants.menuKey) || (keyCode == Constants.cancelKey)) ? keyCode : getGameAction(keyCode));
	}
}
