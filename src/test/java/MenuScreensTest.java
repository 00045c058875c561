/*
 * Exercises the pause menu's five choices through real key presses on a freshly reset game:
 * status, skills, items, equipment and system, plus a save and load round trip. The tests set and
 * read the first two party members' stats directly: stats[3] is what heals raise and stats[5] what
 * skills spend.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class MenuScreensTest {
	private Hero first;
	private Hero second;

	@Before
	public void newGame() throws Exception {
		GamePhone.start();
		first = GameData.partyMembers[0];
		second = GameData.partyMembers[1];
	}

	/**
	 * Opens the pause menu and the screen of the root choice (1 to 5).
	 */
	private static GameScreen openChoice(int choice) throws InterruptedException {
		// RIGHT steps the root choice, so choice n takes n - 1 presses after MENU.
		GamePhone.press(GamePhone.MENU);
		for (int i = 1; i < choice; i++) {
			GamePhone.press(GamePhone.RIGHT);
		}
		GamePhone.press(GamePhone.FIRE);
		return Game.screen;
	}

	@Test
	public void statusSwitchesHeroesAndStepsBackToRoot() throws Exception {
		GameScreen screen = openChoice(1);
		assertEquals(2, screen.screenState);
		GamePhone.press(GamePhone.RIGHT, GamePhone.RIGHT);
		assertEquals(1, screen.heroIndex);
		GamePhone.press(GamePhone.LEFT);
		assertEquals(0, screen.heroIndex);
		assertEquals(30, first.getAttack());
		// BACK from status returns to the root menu, state 1, instead of closing.
		GamePhone.press(GamePhone.BACK);
		assertEquals(1, screen.screenState);
	}

	@Test
	public void healingSkillCapsAtMaxAndSpendsMp() throws Exception {
		first.stats[3] = 100;
		GameScreen screen = openChoice(2);
		// The second hero casts the first skill, 吐纳归元, on the first hero.
		GamePhone.press(GamePhone.DOWN, GamePhone.FIRE, GamePhone.FIRE, GamePhone.FIRE);
		// The second cast below shows the heal adds 36 (50 to 86), so 100 + 36 is capped at the
		// maximum of 120.
		assertEquals(120, first.stats[3]);
		assertEquals(70, second.stats[5]);
		assertEquals(1, screen.screenState);
		first.stats[3] = 50;
		GamePhone.press(GamePhone.FIRE, GamePhone.DOWN, GamePhone.FIRE, GamePhone.FIRE, GamePhone.FIRE);
		assertEquals(86, first.stats[3]);
	}

	@Test
	public void notEnoughMpOrAnAttackSkillGivesMessageAndStays() throws Exception {
		second.stats[5] = 5;
		GameScreen screen = openChoice(2);
		GamePhone.press(GamePhone.DOWN, GamePhone.FIRE, GamePhone.FIRE);
		// With 5 MP the cast is refused: state 4 shows a message, and input is off while it shows.
		assertEquals(4, screen.screenState);
		assertFalse(screen.inputEnabled);
		assertEquals(5, second.stats[5]);
		GamePhone.press(GamePhone.BACK, GamePhone.BACK);
		assertEquals(1, screen.screenState);
		// The first hero's third skill, 御剑术, attacks: not here.
		GamePhone.press(GamePhone.FIRE, GamePhone.UP, GamePhone.FIRE, GamePhone.RIGHT, GamePhone.RIGHT, GamePhone.FIRE);
		assertEquals(2, screen.skillCursor);
		assertEquals(4, screen.screenState);
		assertFalse(screen.inputEnabled);
		// The refused attack spends nothing: the first hero keeps 60 MP.
		assertEquals(60, first.stats[5]);
	}

	@Test
	public void groupHealSkipsFallenAndReviveOnlyRaisesFallen() throws Exception {
		first.stats[3] = 0;
		second.stats[3] = 30;
		GameScreen screen = openChoice(2);
		// 五气朝元, the second skill.
		GamePhone.press(GamePhone.DOWN, GamePhone.FIRE, GamePhone.RIGHT, GamePhone.FIRE, GamePhone.FIRE);
		// The fallen first hero stays at 0 while the second gains 45, from 30 to 75.
		assertEquals(0, first.stats[3]);
		assertEquals(75, second.stats[3]);
		// 梵歌魂回, the third skill, on the living second hero: nothing but the MP. RIGHT steps
		// through the skills whatever number of columns the phone's font gives.
		GamePhone.press(GamePhone.FIRE, GamePhone.DOWN, GamePhone.FIRE, GamePhone.RIGHT, GamePhone.RIGHT, GamePhone.FIRE, GamePhone.DOWN,
				GamePhone.FIRE);
		assertEquals(75, second.stats[3]);
		// MP is spent even though the skill has no effect on a living hero.
		assertEquals(10, second.stats[5]);
		second.stats[5] = 80;
		GamePhone.press(GamePhone.FIRE, GamePhone.DOWN, GamePhone.FIRE, GamePhone.RIGHT, GamePhone.RIGHT, GamePhone.FIRE, GamePhone.FIRE);
		// With MP restored, the same skill raises the fallen first hero from 0 to 60.
		assertEquals(60, first.stats[3]);
		assertEquals(1, screen.screenState);
	}

	@Test
	public void escapeSkillClosesMenuAndMovesToSceneTwo() throws Exception {
		openChoice(2);
		// The first hero's second skill is 地遁大法.
		GamePhone.press(GamePhone.FIRE, GamePhone.RIGHT, GamePhone.FIRE, GamePhone.FIRE);
		// 地遁大法 costs 15 of the first hero's 60 MP.
		assertEquals(45, first.stats[5]);
		// Polls for up to 2 s (100 × 20 ms), because the scene change completes after the key
		// press returns.
		for (int i = 0; (i < 100) && (Game.screen != null); i++) {
			Thread.sleep(20);
		}
		assertNull(Game.screen);
		assertEquals(2, Game.scene.number);
		// The pending scene is cleared once it has been used.
		assertEquals(0, GameState.pendingScene);
	}

	@Test
	public void medicineHealsUpToMaxAndIsUsedUp() throws Exception {
		first.stats[3] = 50;
		GameScreen screen = openChoice(3);
		GamePhone.press(GamePhone.FIRE, GamePhone.FIRE);
		// 50 HP plus the medicine reaches the maximum of 120, and the first row's count drops from
		// 5 to 4.
		assertEquals(120, first.stats[3]);
		assertEquals(4, GameData.itemInventory[0][1]);
		assertEquals(1, screen.screenState);
		// A material is not usable; using the last of an item drops its row and pulls the cursor.
		GameData.itemInventory = new short[][] { { 3, 2 }, { 1, 1 } };
		GamePhone.press(GamePhone.FIRE, GamePhone.FIRE);
		// FIRE on the material (id 3) leaves the screen in state 6 without using it.
		assertEquals(6, screen.screenState);
		GamePhone.press(GamePhone.RIGHT, GamePhone.FIRE, GamePhone.FIRE);
		// RIGHT moves to id 1, the only one of its kind; using it removes its row.
		assertEquals(1, GameData.itemInventory.length);
		assertEquals(0, screen.itemCursor);
		// An id past the item tables paints as 未知物品, with no note, and is not usable either.
		GameData.itemInventory = new short[][] { { (short) (GameData.itemNotes.length + 1), 1 } };
		GamePhone.press(GamePhone.FIRE);
		// Painting into an off-screen image only has to finish without throwing for the unknown
		// id.
		screen.paint(Image.createImage(GameData.screenWidth, GameData.screenHeight).getGraphics());
		GamePhone.press(GamePhone.FIRE);
		assertEquals(6, screen.screenState);
		assertFalse(screen.inputEnabled);
	}

	@Test
	public void equipSwapReturnsOldPieceAndUnequipEmptiesSlot() throws Exception {
		GameScreen screen = openChoice(4);
		// The second piece in the popup, after 卸下, is 铁剑 (id 2).
		GamePhone.press(GamePhone.FIRE, GamePhone.DOWN, GamePhone.FIRE);
		assertEquals(2, first.equipment[0]);
		// The worn piece 1 goes to the end of slot 0's list, and the new piece 2 leaves it.
		assertArrayEquals(new byte[] { 4, 1 }, GameData.equipInventory[0]);
		// stats[12] follows what is worn: 15 with 铁剑, 0 with the slot empty.
		assertEquals(15, first.stats[12]);
		GamePhone.press(GamePhone.FIRE, GamePhone.FIRE);
		assertEquals(0, first.equipment[0]);
		assertArrayEquals(new byte[] { 4, 1, 2 }, GameData.equipInventory[0]);
		assertEquals(0, first.stats[12]);
		// The second hero may not wear swords: only the staff is offered.
		GamePhone.press(GamePhone.RIGHT);
		assertArrayEquals(new byte[] { 4 }, screen.filteredItems[0]);
	}

	@Test
	public void systemMenuSavesTogglesMusicAndShowsCredits() throws Exception {
		GameScreen screen = openChoice(5);
		GamePhone.press(GamePhone.FIRE);
		assertTrue(screen.showSaveOk);
		GamePhone.press(GamePhone.DOWN, GamePhone.FIRE);
		// The second system row toggles music on each FIRE.
		assertFalse(GameMIDlet.self.playMusic);
		GamePhone.press(GamePhone.FIRE);
		assertTrue(GameMIDlet.self.playMusic);
		GamePhone.press(GamePhone.DOWN, GamePhone.FIRE);
		assertEquals(1, screen.subState);
		// UP leaves the credits view, subState 1, and returns to 0.
		GamePhone.press(GamePhone.UP);
		assertEquals(0, screen.subState);
	}

	@Test
	public void loadGivesBackSavedPartyMoneyAndInventories() throws Exception {
		first.equipment[2] = 7;
		first.stats[3] = 33;
		GameData.hire((byte) 13);
		GameData.money = 1234;
		GameData.removeEquip((short) 4);
		GameData.save();
		byte[] party = GameData.partyIds;
		short[] stats = first.stats;
		GameData.newGame();
		assertTrue(GameData.load());
		assertArrayEquals(party, GameData.partyIds);
		assertEquals(3, GameData.partyMembers.length);
		assertArrayEquals(stats, GameData.partyMembers[0].stats);
		// The equipment[2] value of 7 comes back next to slot 0's 1.
		assertArrayEquals(new byte[] { 1, 0, 7, 0, 0 }, GameData.partyMembers[0].equipment);
		assertEquals("赵虎", GameData.partyMembers[2].name);
		assertEquals(1234, GameData.money);
		// removeEquip(4) before saving leaves only 2 in slot 0 after the load.
		assertArrayEquals(new byte[] { 2 }, GameData.equipInventory[0]);
		assertEquals(7, GameData.itemInventory.length);
		assertArrayEquals(new short[] { 30, 1 }, GameData.itemInventory[6]);
	}
}
