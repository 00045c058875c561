/*
 * Sets everything up once: startApp returns at once on any later call, so a resume after a pause
 * does not restart the game. The tables load before the saved progress, since load and newGame
 * build heroes from them, and a failed load falls back to a new game. The canvas is shown before
 * start reads its size. quit and the system's destroy both stop the loop thread and close the
 * music player.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: starts the game on the map, restoring the saved game or starting a new one, plays
 * the background music while playMusic, and quits.
 */
public final class GameMIDlet extends MIDlet {
	public static GameMIDlet self;
	public boolean debug;
	/** Cut image strips into frames once instead of drawing regions every frame. */
	public boolean cutImg = true;
	/**
	 * allowMusic turns music off altogether; playMusic is the toggle from the system menu.
	 */
	public boolean allowMusic = true;
	public boolean playMusic = true;
	private Game game;
	private Player player;

	protected void startApp() {
		if (game != null) {
			return;
		}
		self = this;
		game = new Game();
		GameData.loadData();
		try {
			if (!GameData.load()) {
				GameData.newGame();
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("load: ").append(e).toString());
			GameData.newGame();
		}
		Game.scene = new ShopScene(1);
		Display.getDisplay(this).setCurrent(game);
		game.start();
		startMusic();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		game.stop();
		stopMusic();
	}

	public final void quit() {
		destroyApp(true);
		notifyDestroyed();
	}

	/**
	 * Starts the looping background music when it is on; false when the phone refused to play it.
	 */
	public final boolean startMusic() {
		if (!allowMusic || !playMusic) {
			return true;
		}
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream("/music/bg.mid"), "audio/midi");
			player.setLoopCount(-1);
			player.start();
			return true;
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("music: ").append(e).toString());
			return false;
		}
	}

	public final void stopMusic() {
		if (player != null) {
			player.close();
			player = null;
		}
	}
}
