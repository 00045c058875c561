/*
 * Walks the map entries that are not paid by SMS: buying and pawning items and equipment, hiring
 * and dismissing, crafting, and the chapter step. Each test starts from a reset game with 2000
 * money. RIGHT raises the quantity and FIRE twice confirms, and the tests check money, inventories
 * and the shop lists after each step.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;

public class TownServicesTest {
	private Game game;

	@Before
	public void newGame() throws Exception {
		game = GamePhone.start();
	}

	@Test
	public void itemShopBuysAndRefusesWhenMoneyIsShort() throws Exception {
		GameScreen screen = GamePhone.openFromMap("道具店");
		assertEquals(11, screen.shopItems.length);
		GamePhone.press(GamePhone.FIRE);
		// FIRE with quantity 0 opens no confirmation.
		assertEquals(0, screen.confirmMode);
		// Three 回气丹 at 80.
		GamePhone.press(GamePhone.DOWN, GamePhone.RIGHT, GamePhone.RIGHT, GamePhone.RIGHT, GamePhone.FIRE, GamePhone.FIRE);
		// 3 × 80 = 240 is taken from 2000.
		assertEquals(1760, GameData.money);
		assertEquals(6, GameData.itemInventory[1][1]);
		assertEquals(6, screen.shopCounts[1]);
		assertEquals(0, screen.quantity);
		GameData.money = 100;
		GamePhone.press(GamePhone.RIGHT, GamePhone.RIGHT, GamePhone.FIRE, GamePhone.FIRE);
		// 2 × 80 = 160 is more than the 100 held: a message shows and nothing changes.
		assertFalse(screen.inputEnabled);
		assertEquals(100, GameData.money);
		assertEquals(6, GameData.itemInventory[1][1]);
		// The right soft key leaves a confirmation first, then closes.
		GamePhone.press(GamePhone.FIRE, GamePhone.BACK);
		assertSame(screen, Game.screen);
		assertEquals(0, screen.confirmMode);
		GamePhone.press(GamePhone.BACK);
		assertNull(Game.screen);
	}

	@Test
	public void equipmentShopAddsPiecesToTheirSlot() throws Exception {
		GamePhone.openFromMap("兵器铺");
		GamePhone.press(GamePhone.DOWN, GamePhone.RIGHT, GamePhone.RIGHT, GamePhone.FIRE, GamePhone.FIRE);
		// Two pieces at 300 each: 2000 - 600 = 1400, and both are appended to slot 0.
		assertEquals(1400, GameData.money);
		assertArrayEquals(new byte[] { 2, 4, 2, 2 }, GameData.equipInventory[0]);
	}

	@Test
	public void sellingItemsCreditsAndKeepsCursorOnARow() throws Exception {
		GameScreen screen = GamePhone.openFromMap("典当道具");
		assertEquals(7, screen.shopItems.length);
		// The last row, 玄铁, is owned once: the quantity stops at 1.
		GamePhone.press(GamePhone.UP);
		for (int i = 0; i < 6; i++) {
			GamePhone.press(GamePhone.DOWN);
		}
		// RIGHT twice still gives quantity 1, because only one is owned; it sells for 300.
		GamePhone.press(GamePhone.RIGHT, GamePhone.RIGHT, GamePhone.FIRE, GamePhone.FIRE);
		assertEquals(2300, GameData.money);
		assertEquals(6, screen.shopItems.length);
		// The sold-out last row leaves the list, and the cursor moves up to the new last row, 5.
		assertEquals(5, screen.shopCursor);
	}

	@Test
	public void equipmentSellListMergesDuplicatesAndCountsPerSlot() throws Exception {
		GameData.addEquip((short) 2);
		GameData.addEquip((short) 7);
		GameScreen screen = GamePhone.openFromMap("典当装备");
		assertEquals(4, screen.shopItems.length);
		assertArrayEquals(new short[] { 2, 150 }, screen.shopItems[0]);
		// Piece 2, owned twice in slot 0, is merged into one row with count 2.
		assertArrayEquals(new short[] { 2, 1, 1, 2 }, screen.shopCounts);
		GamePhone.press(GamePhone.RIGHT, GamePhone.RIGHT, GamePhone.RIGHT, GamePhone.FIRE, GamePhone.FIRE);
		// RIGHT three times stops at the 2 owned: 2 × 150 = 300.
		assertEquals(2300, GameData.money);
		assertArrayEquals(new byte[] { 4 }, GameData.equipInventory[0]);
		// Nothing owned: an empty list, and the keys do nothing.
		GameData.equipInventory = new byte[5][];
		GamePhone.press(GamePhone.BACK);
		screen = GamePhone.openFromMap("典当装备");
		assertNull(screen.shopItems);
		// With shopItems null, the keys leave confirmMode at 0.
		GamePhone.press(GamePhone.DOWN, GamePhone.RIGHT, GamePhone.FIRE);
		assertEquals(0, screen.confirmMode);
	}

	@Test
	public void hiringAddsToPartyUntilItIsFull() throws Exception {
		GameData.chapter = 2;
		GameScreen screen = GamePhone.openFromMap("雇佣");
		assertArrayEquals(new byte[] { 13, 14, 15, 16 }, screen.characterIds);
		// The rows marked false are the ones bought by SMS rather than hired directly.
		assertArrayEquals(new boolean[] { true, true, false, false }, screen.hireable);
		GamePhone.press(GamePhone.FIRE);
		assertEquals(3, GameData.partyMembers.length);
		assertEquals("赵虎", GameData.partyMembers[2].name);
		screen = Game.screen;
		assertArrayEquals(new byte[] { 14, 15, 16 }, screen.characterIds);
		// Entering the state again on the same screen lists each row once.
		synchronized (game) {
			screen.enterState();
		}
		assertArrayEquals(new byte[] { 14, 15, 16 }, screen.characterIds);
		GamePhone.press(GamePhone.FIRE);
		// A party of 3 is full, so hiring is refused with a message.
		assertFalse(screen.inputEnabled);
		assertEquals(3, GameData.partyMembers.length);
	}

	@Test
	public void hireTableRowsFollowTheChapter() throws Exception {
		// Chapter 1 offers no one to hire.
		assertNull(GamePhone.openFromMap("雇佣").characterIds);
		GamePhone.press(GamePhone.BACK);
		// The story stand-in moves the chapter on, up to 4.
		// Chapter 3 makes 25 hireable too.
		GamePhone.openFromMap("剧情推进");
		GamePhone.openFromMap("剧情推进");
		assertArrayEquals(new byte[] { 13, 14, 15, 16, 17, 18, 19, 20, 25 }, GamePhone.openFromMap("雇佣").characterIds);
		GamePhone.press(GamePhone.BACK);
		GamePhone.openFromMap("剧情推进");
		// From 3, the first step reaches 4 and the second leaves it there.
		GamePhone.openFromMap("剧情推进");
		assertEquals(4, GameData.chapter);
		assertEquals(13, GamePhone.openFromMap("雇佣").characterIds.length);
	}

	@Test
	public void dismissingReturnsWhatTheHeroWore() throws Exception {
		GameData.hire((byte) 14);
		GameData.partyMembers[2].equipment[1] = 6;
		GameScreen screen = GamePhone.openFromMap("解雇");
		// The first party member, 1, is not offered for dismissal.
		assertArrayEquals(new byte[] { 2, 14 }, screen.characterIds);
		GamePhone.press(GamePhone.DOWN, GamePhone.FIRE);
		assertArrayEquals(new byte[] { 1, 2 }, GameData.partyIds);
		assertEquals(2, GameData.partyMembers.length);
		// Piece 6, worn by 14, returns to the end of slot 1.
		assertArrayEquals(new byte[] { 5, 6 }, GameData.equipInventory[1]);
		assertArrayEquals(new byte[] { 2 }, Game.screen.characterIds);
	}

	@Test
	public void craftingUsesRecipesInEitherOrderAndKeepsMaterialsOnFailure() throws Exception {
		GameScreen screen = GamePhone.openFromMap("合成");
		// 铁矿石, 木材, 兽皮, 玄铁: 兽皮 with 木材 has no recipe.
		assertEquals(4, screen.materialList.length);
		// 兽皮 (row 2) with 木材 (row 1) matches no recipe, so nothing is made and the materials stay.
		GamePhone.press(GamePhone.DOWN, GamePhone.DOWN, GamePhone.FIRE, GamePhone.UP, GamePhone.FIRE);
		assertEquals(0, screen.craftedItemId);
		assertEquals(0, screen.craftedEquipId);
		assertEquals(2, GameData.itemInventory[4][1]);
		// 木材 then 铁矿石 makes 铁剑.
		GamePhone.press(GamePhone.FIRE, GamePhone.FIRE, GamePhone.UP, GamePhone.FIRE);
		assertEquals(2, screen.craftedEquipId);
		assertArrayEquals(new byte[] { 2, 4, 2 }, GameData.equipInventory[0]);
		assertEquals(1, GameData.itemInventory[3][1]);
		assertEquals(1, GameData.itemInventory[4][1]);
		// 铁矿石 then 木材 does the same; the used-up rows leave the list.
		GamePhone.press(GamePhone.FIRE, GamePhone.FIRE, GamePhone.DOWN, GamePhone.FIRE, GamePhone.FIRE);
		assertEquals(2, screen.craftedEquipId);
		// Both used-up rows leave the list, so 2 remain and the cursor is held within them at 1.
		assertEquals(2, screen.materialList.length);
		assertEquals(1, screen.materialCursor);
		// 灵芝 and 蛇胆, the last rows of the 道具店 but one, make 大还丹.
		GamePhone.press(GamePhone.BACK, GamePhone.BACK);
		GamePhone.openFromMap("道具店");
		for (int i = 0; i < 8; i++) {
			GamePhone.press(GamePhone.DOWN);
		}
		// RIGHT, FIRE, FIRE buys one of each of the two rows.
		GamePhone.press(GamePhone.RIGHT, GamePhone.FIRE, GamePhone.FIRE, GamePhone.DOWN, GamePhone.RIGHT, GamePhone.FIRE, GamePhone.FIRE,
				GamePhone.BACK);
		screen = GamePhone.openFromMap("合成");
		// Picks rows 2 and 3, after the two materials left from before.
		GamePhone.press(GamePhone.DOWN, GamePhone.DOWN, GamePhone.FIRE, GamePhone.DOWN, GamePhone.FIRE);
		assertEquals(7, screen.craftedItemId);
	}
}
