/*
 * Covers SMS purchases end to end. The emulator's Connection.paid flag, cleared by
 * GamePhone.start, makes sends fail. The tests check that nothing is granted then, that keys wait
 * while a send runs, and that with paid set each purchase type is granted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class SmsPurchaseTest {
	private Game game;

	@Before
	public void newGame() throws Exception {
		game = GamePhone.start();
	}

	/**
	 * Confirms the SMS shop's first item, 金创药, twice over, in the 购买/离开 dialog.
	 */
	private GameScreen buyTwoByDialog() throws InterruptedException {
		GameScreen screen = GamePhone.openFromMap("短信商店");
		// RIGHT twice raises the quantity to 2; FIRE then opens the dialog, and the second FIRE
		// confirms 购买.
		GamePhone.press(GamePhone.RIGHT, GamePhone.RIGHT, GamePhone.FIRE);
		assertTrue(screen.showDialog);
		GamePhone.press(GamePhone.FIRE);
		return screen;
	}

	@Test
	public void smsShopIsRefusedAndKeysWaitWhileSending() throws Exception {
		GameScreen screen = buyTwoByDialog();
		assertTrue(SmsSender.sending);
		// Called directly rather than through press, so the key arrives while the send runs; the
		// screen ignores it and stays in state 13.
		game.keyPressed(GamePhone.BACK);
		assertEquals(13, screen.screenState);
		GamePhone.waitForInput();
		assertFalse(SmsSender.sending);
		// The failed send leaves the count at its starting 5.
		assertEquals(5, GameData.itemInventory[0][1]);
		// 离开 closes the dialog and sends nothing.
		GamePhone.press(GamePhone.FIRE, GamePhone.RIGHT, GamePhone.FIRE);
		assertFalse(screen.showDialog);
		assertFalse(SmsSender.sending);
	}

	@Test
	public void levelLimitIsRefusedAndNoCloses() throws Exception {
		GamePhone.openFromMap("等级上限");
		GamePhone.press(GamePhone.FIRE);
		GamePhone.waitForInput();
		assertEquals(30, GameData.levelLimit);
		GamePhone.press(GamePhone.RIGHT, GamePhone.FIRE);
		assertNull(Game.screen);
	}

	@Test
	public void characterToBuyIsRefused() throws Exception {
		GameData.chapter = 2;
		GameScreen screen = GamePhone.openFromMap("雇佣");
		// The third row, 15, is not hireable in chapter 2, so FIRE buys it by SMS.
		GamePhone.press(GamePhone.DOWN, GamePhone.DOWN, GamePhone.FIRE);
		GamePhone.waitForInput();
		assertFalse(screen.hireable[2]);
		assertEquals(2, GameData.partyMembers.length);
	}

	@Test
	public void paidPurchasesAreGranted() throws Exception {
		org.microemu.cldc.sms.Connection.paid = true;
		GameScreen screen = buyTwoByDialog();
		GamePhone.waitForInput();
		// 5 plus the 2 bought.
		assertEquals(7, GameData.itemInventory[0][1]);
		assertEquals(7, screen.shopCounts[0]);
		GamePhone.press(GamePhone.BACK);
		// 褚云, the eleventh of chapter 4, is bought, then hired at full HP.
		GameData.chapter = 4;
		screen = GamePhone.openFromMap("雇佣");
		// Ten DOWNs from the first row reach index 10.
		for (int i = 0; i < 10; i++) {
			GamePhone.press(GamePhone.DOWN);
		}
		GamePhone.press(GamePhone.FIRE);
		GamePhone.waitForInput();
		assertTrue(screen.hireable[10]);
		GamePhone.press(GamePhone.FIRE);
		assertEquals("褚云", GameData.partyMembers[2].name);
		assertEquals(124, GameData.partyMembers[2].stats[3]);
		GamePhone.press(GamePhone.BACK);
		GamePhone.openFromMap("等级上限");
		GamePhone.press(GamePhone.FIRE);
		GamePhone.waitForInput();
		// The limit of 30 rises by 5.
		assertEquals(35, GameData.levelLimit);
	}
}
