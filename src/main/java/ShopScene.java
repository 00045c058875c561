/*
 * Draws the map's entry list with the cursor row in yellow, and on openEntry turns the chosen row
 * into a configured GameScreen that becomes Game.screen. The state and shop kind come from
 * entries, which is index-aligned with labels. The last label has no row in entries and advances
 * GameData.chapter instead of opening a screen.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the map engine, which is not part of this code. It draws the scene number and a
 * list of what the map's people offer; UP/DOWN pick, FIRE opens the entry, the left soft key
 * opens the pause menu.
 */
public final class ShopScene extends Scene {
	public static final String[] labels = { "道具店", "典当道具", "兵器铺", "典当装备", "雇佣", "解雇", "合成", "短信商店", "等级上限", "剧情推进" };
	/** Per entry: the screen state, then its shop type or subType. The last entry has none. */
	private static final byte[][] entries = { { 10, 1 }, { 10, 2 }, { 10, 3 }, { 10, 4 }, { 11, 1 }, { 11, 2 }, { 12, 0 }, { 13, 1 },
			{ 14, 0 } };
	public short offsetX;
	public short offsetY;
	public byte cursor;

	public ShopScene(int number) {
		this.number = (byte) number;
	}

	public void paint(Graphics graphics) {
		graphics.setColor(0x305030);
		graphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
		graphics.setColor(0xFFFFFF);
		graphics.drawString(new StringBuffer().append("场景").append(number).append("  第").append(GameData.chapter).append("章").toString(),
				5, 2, 20);
		// Row k sits one font height below row k-1, with the title at y 2 above row 0; anchor 20
		// is TOP|LEFT.
		for (int k = 0; k < labels.length; k++) {
			graphics.setColor(k == cursor ? 0xFFFF00 : 0xFFFFFF);
			graphics.drawString(labels[k], 20, 4 + (k + 1) * Utils.font.getHeight(), 20);
		}
		graphics.drawString(">", 8, 4 + (cursor + 1) * Utils.font.getHeight(), 20);
	}

	/**
	 * Opens the screen of the entry under the cursor; the story entry moves the chapter on, and
	 * at chapter 3 makes character 25 hireable.
	 */
	public final void openEntry() {
		// labels has one more element than entries, so the cursor equals entries.length only on
		// the last label, 剧情推进.
		if (cursor == entries.length) {
			// The chapter stops at 4, and 25 is appended only on the step from 2 to 3, so it is
			// added once.
			if (GameData.chapter < 4) {
				GameData.chapter++;
				if (GameData.chapter == 3) {
					GameData.unlockedIds = Utils.append(GameData.unlockedIds, (byte) 25);
				}
			}
			return;
		}
		GameScreen screen = new GameScreen();
		screen.heroes = GameData.partyMembers;
		screen.screenState = entries[cursor][0];
		screen.shopType = entries[cursor][1];
		screen.subType = entries[cursor][1];
		screen.shopId = number;
		screen.title = labels[cursor];
		screen.visible = true;
		SceneManager.setSoftKeys(3);
		screen.enterState();
		// Only states 10 (the four buy and pawn entries) and 13 (短信商店) load a shop list here.
		if ((screen.screenState == 10) || (screen.screenState == 13)) {
			screen.loadShop();
		}
		// The screen becomes current only once its state is entered and its list loaded.
		Game.screen = screen;
	}
}
