/*
 * Turns each key into a change to the open GameScreen or to the map scene. With no screen open the
 * key moves the map's cursor, opens the menu or opens the chosen entry; otherwise nothing happens
 * while inputEnabled is off or an SMS is sending. The screen's screenState picks the handling,
 * most states moving a cursor, stepping with navigateForward or navigateBack, or passing the key
 * to a per-screen method. The handlers only set fields and call GameData and GameScreen; drawing
 * happens later in Game.paint.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Key handling: on the map, and in every state of the open GameScreen. Keys are game actions
 * (UP, DOWN, LEFT, RIGHT, FIRE) or the soft keys; the left soft key confirms like FIRE inside a
 * screen, Constants.cancelKey steps back.
 */
public final class GameState {
	/** The scene number that SceneManager switches to when the world asks. */
	public static byte pendingScene;

	/**
	 * Opens the pause menu at its root.
	 */
	public static void openMenu() {
		// The menu shares GameData's party array, so changes made in it act on the party itself.
		GameScreen screen = new GameScreen();
		screen.heroes = GameData.partyMembers;
		screen.visible = true;
		screen.enterState();
		Game.screen = screen;
	}

	/**
	 * Drops the open screen, so the next key goes to the map, and puts back the map's soft-key
	 * labels.
	 */
	public static void closeScreen() {
		Game.screen = null;
		SceneManager.setSoftKeys(1);
	}

	/**
	 * Shows the message and takes no key until it has shown.
	 */
	public static void message(GameScreen screen, String text) {
		screen.displayMessage(text);
		screen.inputEnabled = false;
	}

	/**
	 * The cursor moved by the key in a grid of the given columns, kept within 0 to count - 1.
	 */
	private static byte moveInGrid(int key, int cursor, int columns, int count) {
		// Moves without wrapping: from 2 in a 3-column grid of 7, DOWN gives 5 and then 6, clamped
		// to count - 1; with count 0 the result is 0.
		if (key == Canvas.LEFT) {
			cursor--;
		} else if (key == Canvas.RIGHT) {
			cursor++;
		} else if (key == Canvas.UP) {
			cursor -= columns;
		} else if (key == Canvas.DOWN) {
			cursor += columns;
		}
		return (byte) Math.max(0, Math.min(cursor, count - 1));
	}

	/**
	 * The row moved up or down by the key, kept within 0 to count - 1.
	 */
	private static byte moveInList(int key, int index, int count) {
		// LEFT, RIGHT and FIRE leave the index as it is; UP and DOWN move it one row, as in a
		// one-column grid.
		return ((key == Canvas.UP) || (key == Canvas.DOWN)) ? moveInGrid(key, index, 1, count) : (byte) index;
	}

	public static void keyPressed(int key) {
		GameScreen screen = Game.screen;
		if (screen == null) {
			// The map scene is always a ShopScene here; the cast would fail otherwise.
			ShopScene map = (ShopScene) Game.scene;
			if (key == Constants.menuKey) {
				openMenu();
			} else if (key == Canvas.FIRE) {
				map.openEntry();
			} else {
				// Any other key goes to the map's entry list, where only UP and DOWN move the
				// cursor.
				map.cursor = moveInList(key, map.cursor, ShopScene.labels.length);
			}
			return;
		}
		// Keys are dropped while a message is showing or an SMS is being sent.
		if (!screen.inputEnabled || SmsSender.sending) {
			return;
		}
		// From here on the left soft key acts as FIRE.
		if (key == Constants.menuKey) {
			key = Canvas.FIRE;
		}
		switch (screen.screenState) {
		// Menu root: LEFT and RIGHT cycle the options, FIRE opens one, cancel closes the menu.
		case 1:
			if (key == Canvas.LEFT) {
				screen.previousMenuOption();
			} else if (key == Canvas.RIGHT) {
				screen.nextMenuOption();
			} else if (key == Canvas.FIRE) {
				screen.openFromMenu();
			} else if (key == Constants.cancelKey) {
				closeScreen();
			}
			break;
		// Hero view: LEFT and RIGHT pick the hero, clamped at both ends.
		case 2:
			if ((key == Canvas.LEFT) || (key == Canvas.RIGHT)) {
				screen.heroIndex = moveInGrid(key, screen.heroIndex, 1, screen.heroes.length);
			} else if (key == Constants.cancelKey) {
				screen.navigateBack();
			}
			break;
		// Hero choice: UP and DOWN move, FIRE goes on, cancel goes back.
		case 3:
			screen.heroIndex = moveInList(key, screen.heroIndex, screen.heroes.length);
			stepOrBack(screen, key);
			break;
		// Skill list: a hero with no skills takes only cancel. FIRE refuses a skill of type 2 or
		// one costing more MP than stat 5 holds, otherwise resets the target to the first hero and
		// moves on. The skill tables are indexed by skill id - 1.
		case 4:
			if (screen.skillIds == null) {
				if (key == Constants.cancelKey) {
					screen.navigateBack();
				}
			} else if (key == Canvas.FIRE) {
				if (screen.skillTypes[(screen.skillIds[screen.skillCursor] - 1)] == 2) {
					message(screen, "这里不能使用");
				} else if (screen.heroes[screen.heroIndex].stats[5] >= screen.skillMp[(screen.skillIds[screen.skillCursor] - 1)]) {
					screen.partnerIndex = 0;
					screen.navigateForward();
				} else {
					message(screen, "真气不足");
				}
			} else {
				screen.skillCursor = moveInGrid(key, screen.skillCursor, screen.skillColumns, screen.skillIds.length);
				stepOrBack(screen, key);
			}
			break;
		// Skill target: FIRE uses the skill on partnerIndex and then also moves forward through
		// stepOrBack.
		case 5:
			screen.partnerIndex = moveInList(key, screen.partnerIndex, screen.heroes.length);
			if (key == Canvas.FIRE) {
				screen.useSkill(screen.skillIds[screen.skillCursor]);
			}
			stepOrBack(screen, key);
			break;
		// Items: with nothing held only cancel works. FIRE on an item of type 1 moves on to choose
		// its target; other types, and ids past the end of the type table, get a message instead.
		case 6:
			if (GameData.itemInventory == null) {
				if (key == Constants.cancelKey) {
					screen.navigateBack();
				}
			} else if (key == Canvas.FIRE) {
				short id = GameData.itemInventory[screen.itemCursor][0];
				if ((id - 1 < GameData.itemTypes.length) && (GameData.itemTypes[(id - 1)] == 1)) {
					screen.partnerIndex = 0;
					screen.navigateForward();
				} else {
					message(screen, "这里不能使用");
				}
			} else {
				screen.itemCursor = moveInGrid(key, screen.itemCursor, screen.itemColumns, GameData.itemInventory.length);
				stepOrBack(screen, key);
			}
			break;
		// Item target: FIRE uses the chosen item on partnerIndex and then also moves forward
		// through stepOrBack.
		case 7:
			screen.partnerIndex = moveInList(key, screen.partnerIndex, screen.heroes.length);
			if (key == Canvas.FIRE) {
				screen.useItemOn(screen.heroes[screen.partnerIndex], GameData.itemInventory[screen.itemCursor][0]);
			}
			stepOrBack(screen, key);
			break;
		case 8:
			equipmentKey(screen, key);
			break;
		case 9:
			systemKey(screen, key);
			break;
		// States 10 and 13 share one handler that tells them apart.
		case 10:
		case 13:
			shopKey(screen, key);
			break;
		case 11:
			hireKey(screen, key);
			break;
		case 12:
			craftKey(screen, key);
			break;
		// Yes/no prompt: LEFT and RIGHT flip between 0 and 1; FIRE on 1 sends the level purchase
		// SMS and leaves the screen open, while FIRE on 0 or cancel closes it.
		case 14:
			if ((key == Canvas.LEFT) || (key == Canvas.RIGHT)) {
				screen.yesNoChoice = (byte) (1 - screen.yesNoChoice);
			} else if ((key == Canvas.FIRE) && (screen.yesNoChoice == 1)) {
				GameScreen.sendLevelPurchaseSms();
			} else if ((key == Canvas.FIRE) || (key == Constants.cancelKey)) {
				closeScreen();
			}
			break;
		}
	}

	/**
	 * FIRE goes on to the next state, the cancel key back to the previous one.
	 */
	private static void stepOrBack(GameScreen screen, int key) {
		if (key == Canvas.FIRE) {
			screen.navigateForward();
		} else if (key == Constants.cancelKey) {
			screen.navigateBack();
		}
	}

	/**
	 * detailMode sets two levels: at 6 the keys choose the hero and the slot, rebuilding the
	 * filtered lists whenever the hero changes, and FIRE goes to 7, where the keys pick a piece
	 * from that slot's list. FIRE there applies the change, and both FIRE and cancel return to 6.
	 */
	private static void equipmentKey(GameScreen screen, int key) {
		if (screen.detailMode == 6) {
			if ((key == Canvas.LEFT) || (key == Canvas.RIGHT)) {
				screen.heroIndex = moveInGrid(key, screen.heroIndex, 1, screen.heroes.length);
				screen.buildFilteredItems();
			} else if (key == Canvas.FIRE) {
				screen.subSlotCursor = 0;
				screen.detailMode = 7;
			} else if (key == Constants.cancelKey) {
				screen.navigateBack();
			} else {
				screen.slotCursor = moveInList(key, screen.slotCursor, 5);
			}
		} else {
			byte[] pieces = screen.filteredItems[screen.slotCursor];
			if (key == Canvas.FIRE) {
				screen.applyEquipChange();
				screen.detailMode = 6;
			} else if (key == Constants.cancelKey) {
				screen.detailMode = 6;
			} else {
				// The cursor has one position more than there are pieces, so two pieces give three
				// positions.
				screen.subSlotCursor = moveInList(key, screen.subSlotCursor, (pieces == null ? 0 : pieces.length) + 1);
			}
		}
	}

	/**
	 * Any key first closes an open subState page (1 or 2). FIRE acts on the chosen entry by
	 * comparing its text, so these strings must match menuItems exactly.
	 */
	private static void systemKey(GameScreen screen, int key) {
		if (screen.subState != 0) {
			screen.subState = 0;
		} else if (key == Canvas.FIRE) {
			String entry = screen.menuItems[screen.menuCursor];
			if (entry.equals("储存进度")) {
				try {
					// On success a flag is set and saveTimer is set to 20 for the screen to show;
					// a failure is printed and shown as a message.
					GameData.save();
					screen.showSaveOk = true;
					screen.saveTimer = 20;
				} catch (Exception e) {
					System.out.println(new StringBuffer().append("save: ").append(e).toString());
					message(screen, "储存失败");
				}
			} else if (entry.equals("音乐开关")) {
				// playMusic is flipped first because startMusic returns at once while it is false.
				GameMIDlet.self.playMusic = !GameMIDlet.self.playMusic;
				if (!GameMIDlet.self.playMusic) {
					GameMIDlet.self.stopMusic();
				} else if (!GameMIDlet.self.startMusic()) {
					message(screen, "无法播放音乐");
				}
			} else if (entry.equals("制作人员")) {
				screen.subState = 1;
			} else if (entry.equals("版本说明")) {
				screen.subState = 2;
			} else if (entry.equals("离开游戏")) {
				GameMIDlet.self.quit();
			}
		} else if (key == Constants.cancelKey) {
			screen.navigateBack();
		} else {
			screen.menuCursor = moveInList(key, screen.menuCursor, screen.menuItems.length);
		}
	}

	/**
	 * The shop (state 10) and the SMS shop (state 13): a row, a quantity, then a confirmation.
	 */
	private static void shopKey(GameScreen screen, int key) {
		// Only state 10 sells, and only for shopType 2 or 4; state 13 always buys.
		boolean selling = (screen.screenState == 10) && ((screen.shopType == 2) || (screen.shopType == 4));
		// Checked in order: the SMS dialog, the yes/no confirmation, then browsing the list, so an
		// open dialog takes every key.
		if (screen.showDialog) {
			if ((key == Canvas.LEFT) || (key == Canvas.RIGHT)) {
				screen.buttonState = (byte) (1 - screen.buttonState);
			} else if ((key == Canvas.FIRE) || (key == Constants.cancelKey)) {
				screen.showDialog = false;
				// Both keys close the dialog, and only FIRE with buttonState 0 sends.
				if ((key == Canvas.FIRE) && (screen.buttonState == 0)) {
					GameScreen.sendPurchaseSms();
				}
			}
		} else if (screen.confirmMode == 1) {
			if ((key == Canvas.LEFT) || (key == Canvas.RIGHT)) {
				screen.yesNoChoice = (byte) (1 - screen.yesNoChoice);
			} else if ((key == Canvas.FIRE) || (key == Constants.cancelKey)) {
				screen.confirmMode = 0;
				if ((key == Canvas.FIRE) && (screen.yesNoChoice == 1)) {
					if (selling) {
						screen.sellItem();
					} else if (GameData.money < screen.shopItems[screen.shopCursor][1] * screen.quantity) {
						message(screen, "金钱不足");
					} else {
						screen.buyItem();
					}
				}
			}
		} else if (key == Constants.cancelKey) {
			closeScreen();
		} else if (screen.shopItems == null) {
			return;
		} else if ((key == Canvas.UP) || (key == Canvas.DOWN)) {
			screen.shopCursor = moveInList(key, screen.shopCursor, screen.shopItems.length);
			screen.quantity = 0;
		} else if ((key == Canvas.LEFT) || (key == Canvas.RIGHT)) {
			// The quantity runs from 0 to 99 when buying, or to the held count when selling; one
			// more is passed because the clamp stops at count - 1.
			screen.quantity = moveInGrid(key, screen.quantity, 1, (selling ? screen.shopCounts[screen.shopCursor] : 99) + 1);
		} else if ((key == Canvas.FIRE) && (screen.quantity > 0)) {
			// The SMS shop opens a dialog titled with the item name and quantity, with the first
			// hint wrapped to the screen width less 6; the normal shop asks yes or no with yes
			// already chosen.
			if (screen.screenState == 13) {
				screen.dialogTitle = new StringBuffer().append(GameData.itemNames[(screen.shopItems[screen.shopCursor][0] - 1)]).append(" x")
						.append(screen.quantity).toString();
				screen.dialogLines = Utils.wrapText(TextTable.hints[0], GameData.screenWidth - 6);
				screen.buttonState = 0;
				screen.showDialog = true;
			} else {
				screen.yesNoChoice = 1;
				screen.confirmMode = 1;
			}
		}
	}

	/**
	 * Hiring (subType 1) and dismissing (subType 2); the screen is reopened after either.
	 */
	private static void hireKey(GameScreen screen, int key) {
		if (key == Constants.cancelKey) {
			closeScreen();
		} else if (screen.characterIds == null) {
			return;
		} else if (key == Canvas.FIRE) {
			// listIndex indexes both characterIds and hireable.
			byte id = screen.characterIds[screen.listIndex];
			if (screen.subType == 2) {
				GameData.dismiss(id);
				((ShopScene) Game.scene).openEntry();
			} else if (!screen.hireable[screen.listIndex]) {
				// A character not marked hireable is not hired here; its id goes to
				// sendBuyMessage.
				GameScreen.sendBuyMessage(id);
			} else if (GameData.hire(id)) {
				((ShopScene) Game.scene).openEntry();
			} else {
				message(screen, "队伍已满");
			}
		} else {
			screen.listIndex = moveInList(key, screen.listIndex, screen.characterIds.length);
			screen.updateMarquee();
		}
	}

	/**
	 * craftMode 1 picks the first material, 2 the second, and 3 shows the result. Any key in mode
	 * 3 returns to 1, clears both picks, rebuilds the list because crafting changed the counts,
	 * and pulls the cursor back inside the list.
	 */
	private static void craftKey(GameScreen screen, int key) {
		if (screen.craftMode == 3) {
			screen.craftMode = 1;
			screen.firstHighlight = -1;
			screen.secondHighlight = -1;
			screen.buildMaterialList();
			// With the cursor at 4 and three materials left it moves to 2; with none left it goes
			// to 0.
			screen.materialCursor = (byte) Math.max(0, Math.min(screen.materialCursor, screen.materialList == null ? 0 : screen.materialList.length - 1));
		} else if (key == Constants.cancelKey) {
			// In mode 2 cancel drops only the first pick.
			if (screen.craftMode == 2) {
				screen.craftMode = 1;
				screen.firstHighlight = -1;
			} else {
				closeScreen();
			}
		} else if (screen.materialList == null) {
			return;
		} else if (key != Canvas.FIRE) {
			screen.materialCursor = moveInList(key, screen.materialCursor, screen.materialList.length);
		} else if (screen.craftMode == 1) {
			screen.firstHighlight = screen.materialCursor;
			screen.craftMode = 2;
		} else {
			screen.secondHighlight = screen.materialCursor;
			// Column 0 of each material row is the item id.
			craft(screen, screen.materialList[screen.firstHighlight][0], screen.materialList[screen.secondHighlight][0]);
			screen.craftMode = 3;
		}
	}

	/**
	 * Finds the recipe for the pair, in either order; when there is one the materials are used and
	 * the result added. craftedItemId or craftedEquipId names the result, both stay 0 when
	 * there is none.
	 */
	public static void craft(GameScreen screen, short first, short second) {
		// The recipe tables are loaded before each lookup.
		screen.loadCompoundData();
		screen.craftedItemId = findRecipe(screen.compoundItems, first, second);
		// Item recipes are tried first; an equipment recipe is looked for only when no item recipe
		// matched.
		screen.craftedEquipId = screen.craftedItemId > 0 ? 0 : findRecipe(screen.compoundEquips, first, second);
		if ((screen.craftedItemId > 0) || (screen.craftedEquipId > 0)) {
			GameData.removeItem(first, (byte) 1);
			GameData.removeItem(second, (byte) 1);
			if (screen.craftedItemId > 0) {
				GameData.addItem(screen.craftedItemId, (byte) 1);
			} else {
				GameData.addEquip(screen.craftedEquipId);
			}
		}
	}

	/**
	 * Each row is {first, second, result}: the row {4, 9, 12} also matches the pair 9 and 4 and
	 * gives 12. Returns 0 when nothing matches or the table is null.
	 */
	private static byte findRecipe(byte[][] recipes, short first, short second) {
		for (int i = 0; (recipes != null) && (i < recipes.length); i++) {
			if (((recipes[i][0] == first) && (recipes[i][1] == second)) || ((recipes[i][0] == second) && (recipes[i][1] == first))) {
				return recipes[i][2];
			}
		}
		return 0;
	}
}
