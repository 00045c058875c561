import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class RootMenuTest {
	@Test
	public void leftSoftKeyOpensRootMenuWithPartyAndChoiceWraps() throws Exception {
		GamePhone.start();
		GamePhone.press(GamePhone.MENU);
		GameScreen screen = Game.screen;
		assertEquals(1, screen.screenState);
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
}
