/*
 * Drives the game from JUnit. start boots MicroEmulator headless once per JVM, and on every call
 * resets to a new game on the scene-1 map with SMS payment refused. press feeds key codes to
 * Game.keyPressed, pausing before each key until the screen accepts input.
 */
import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts the game once in MicroEmulator without a window (RMS in memory) and presses its keys.
 */
public final class GamePhone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, MENU = -6, BACK = -7;
	private static Game game;

	/**
	 * The running game, back on the map of scene 1 with a new game's data.
	 */
	public static Game start() throws InterruptedException {
		if (game == null) {
			Headless.main(new String[] { "--appclassloader", "system", "GameMIDlet" });
			// Polls every 50 ms until the MIDlet exists and its current displayable is the Game.
			while ((GameMIDlet.self == null) || !(Display.getDisplay(GameMIDlet.self).getCurrent() instanceof Game)) {
				Thread.sleep(50);
			}
			game = (Game) Display.getDisplay(GameMIDlet.self).getCurrent();
		}
		// The reset runs while holding the game's monitor; wait releases it between its 50 ms
		// checks for a running SMS send.
		synchronized (game) {
			while (SmsSender.sending) {
				game.wait(50);
			}
			GameData.newGame();
			GameState.closeScreen();
			Game.scene = new ShopScene(1);
			// SMS sends fail unless a test sets this flag.
			org.microemu.cldc.sms.Connection.paid = false;
		}
		return game;
	}

	/**
	 * Presses the keys in turn, each once the screen takes keys again.
	 */
	public static void press(int... keys) throws InterruptedException {
		for (int i = 0; i < keys.length; i++) {
			waitForInput();
			game.keyPressed(keys[i]);
		}
	}

	/**
	 * Waits while a message shows or an SMS is being sent.
	 */
	public static void waitForInput() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (((Game.screen != null) && !Game.screen.inputEnabled) || SmsSender.sending) {
			if (System.currentTimeMillis() > end) {
				// Gives up after 10 s, so a stuck screen fails the test instead of hanging it.
				throw new IllegalStateException("the screen took no key for 10 s");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Opens the map entry with the given label.
	 */
	public static GameScreen openFromMap(String label) throws InterruptedException {
		int entry = 0;
		// An unknown label runs past the array and throws.
		while (!ShopScene.labels[entry].equals(label)) {
			entry++;
		}
		while (((ShopScene) Game.scene).cursor != entry) {
			press(((ShopScene) Game.scene).cursor < entry ? DOWN : UP);
		}
		press(FIRE);
		// Null after 剧情推进, which changes the chapter without opening a screen.
		return Game.screen;
	}
}
