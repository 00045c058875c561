/*
 * Used by Game, which paints the labels after everything else each frame and calls update once per
 * tick, and by GameState, which resets the labels when a screen closes.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The soft-key labels, and the scene switch that the world asks for.
 */
public final class SceneManager {
	/** 1 on the map, 2 at the menu root, 3 inside a screen, whose own bottom bar takes the labels' place. */
	public static byte softKeys = 1;
	/**
	 * Row softKeys - 1 holds the left and right label, so softKeys must stay 1 to 3; row 3 draws
	 * nothing.
	 */
	private static final String[][] labels = { { "菜单", "" }, { "确定", "关闭" }, { "", "" } };

	public static void setSoftKeys(int set) {
		softKeys = (byte) set;
	}

	public static void paintSoftKeys(Graphics graphics) {
		Utils.drawOutlinedString(graphics, labels[(softKeys - 1)][0], 2, GameData.screenHeight, 0xFFFFFF, 0, Graphics.BOTTOM | Graphics.LEFT);
		Utils.drawOutlinedString(graphics, labels[(softKeys - 1)][1], GameData.screenWidth - 2, GameData.screenHeight, 0xFFFFFF, 0,
				Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Called each frame: when the world is in state 3, the scene numbered GameState.pendingScene
	 * replaces the current one and the menu closes.
	 */
	public static void update() {
		// The switch also needs a pending scene number above 0, which is cleared afterwards so it
		// happens only once.
		if ((Game.scene.world.state == 3) && (GameState.pendingScene > 0)) {
			Game.scene = new ShopScene(GameState.pendingScene);
			GameState.pendingScene = 0;
			GameState.closeScreen();
		}
	}
}
