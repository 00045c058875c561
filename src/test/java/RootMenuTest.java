/*
 * Checks the root pause menu opened by the left soft key, its wrapping choice row, and how BACK
 * unwinds to the map. It also checks that each soft-key label set paints as expected into a white
 * image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class RootMenuTest {
	@Test
	public void leftSoftKeyOpensRootMenuWithPartyAndChoiceWraps() throws Exception {
		GamePhone.start();
		GamePhone.press(GamePhone.MENU);
		GameScreen screen = Game.screen;
		assertEquals(1, screen.screenState);
		// Set 2 while the root menu is open; set 1 again once back on the map.
		assertEquals(2, SceneManager.softKeys);
		assertSame(GameData.partyMembers, screen.heroes);
		assertEquals("林风", screen.heroes[0].name);
		assertEquals("苏婉", screen.heroes[1].name);
		assertEquals(120, screen.heroes[0].stats[4]);
		// LEFT from the first choice wraps to the fifth, the system menu; RIGHT from it to the first.
		GamePhone.press(GamePhone.LEFT, GamePhone.FIRE);
		assertEquals(9, screen.screenState);
		GamePhone.press(GamePhone.BACK, GamePhone.RIGHT, GamePhone.FIRE);
		assertEquals(2, screen.screenState);
		GamePhone.press(GamePhone.BACK, GamePhone.BACK);
		assertNull(Game.screen);
		assertEquals(1, SceneManager.softKeys);
	}

	@Test
	public void softKeyLabelsLeaveTheBottomBarOfAScreenFree() throws Exception {
		GamePhone.start();
		assertTrue(darkPixelsAfterSoftKeys(2) > 0);
		// Set 3, which openEntry uses for the map's screens, paints nothing, so their bottom bar
		// stays free.
		assertEquals(0, darkPixelsAfterSoftKeys(3));
		// Restores the map's set for the tests that follow.
		SceneManager.setSoftKeys(1);
	}

	/**
	 * The pixels of a white screen that the labels of the set leave other than white.
	 */
	private static int darkPixelsAfterSoftKeys(int set) {
		// A mutable image starts all white, so any other pixel came from the labels.
		Image image = Image.createImage(GameData.screenWidth, GameData.screenHeight);
		SceneManager.setSoftKeys(set);
		SceneManager.paintSoftKeys(image.getGraphics());
		int[] pixels = new int[GameData.screenWidth * GameData.screenHeight];
		image.getRGB(pixels, 0, GameData.screenWidth, 0, 0, GameData.screenWidth, GameData.screenHeight);
		int dark = 0;
		for (int i = 0; i < pixels.length; i++) {
			// Alpha is masked off before the comparison with white.
			dark += (pixels[i] & 0xFFFFFF) == 0xFFFFFF ? 0 : 1;
		}
		return dark;
	}
}
