/*
 * Runs a set of in-game menu panels chosen by the screenState byte: party overview, hero details,
 * skills, items, equipment, system menu, shops, character hiring, crafting and a level-limit
 * offer, under a five-icon menu bar. Each state change made here goes through enterState. It loads
 * text tables and portraits on demand, resets cursors, computes the list rectangle and scroll
 * offset, and only then sets ready so paint draws the panel. navigateForward and navigateBack look
 * up the transitions table with the FIRE or cancel key, and openFromMenu maps the top-menu choice
 * to a state. Outside code sets public cursors, shopType or subType and calls the action methods,
 * which change GameData and hero stats. Shared images are loaded at construction and, when
 * GameMIDlet.self.cutImg is set, cut into frame arrays; most drawing steps branch on that same
 * flag.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Keeps every panel's state in fields, many of them public, so the caller can set cursors,
 * shopType, shopId, subType or title before calling enterState or an action method. paint reads
 * the same fields on each frame.
 */
public final class GameScreen {
	/**
	 * Each digit strip (white, red, blue) is cut into eleven 7x7 frames at x = i * 7 when cutImg
	 * is set, and the strip field is then nulled. paint must therefore pick the frames or the
	 * strip by that same flag, or it reads a null image.
	 */
	private Image whiteNumbers;
	private Image[] whiteNumberFrames;
	private Image redNumbers;
	private Image[] redNumberFrames;
	private Image blueNumbers;
	private Image[] blueNumberFrames;
	/**
	 * Five 23x12 top-menu icons side by side. The two select images hold highlight cells of the
	 * same size and are drawn over the icon of menuChoice: the left set while menuType is 1, the
	 * right set while it is 2.
	 */
	private Image infoMenuImage;
	private Image[] infoMenuFrames;
	private Image selectLeftImage;
	private Image[] selectLeftFrames;
	private Image selectRightImage;
	private Image[] selectRightFrames;
	/**
	 * drawLevelInfo draws lvIcon at the top of its block and expIcon 21 pixels lower, next to the
	 * numbers it prints.
	 */
	private Image lvIcon;
	private Image expIcon;

	// Info panel parameter background
	private Image infoParams;

	// Equipment icons (6 frames)
	private Image equipIcons;
	/**
	 * Frames 0 to 4 are the five equipment slot icons drawn beside slot rows. Frame 5, at x 65 in
	 * the strip, is the icon every item list and item shop row uses.
	 */
	private Image[] equipIconFrames;

	// Directional arrows
	private Image arrowImage;
	/**
	 * Frame 0 is shown above a list that has scrolled (scrollOffset below zero) and frame 1 below
	 * a list whose rows run past listH. Frames 2 and 3 are drawn beside the hero row and around
	 * the shop quantity.
	 */
	private Image[] arrowFrames;

	// Skill icons
	private Image skillIcons;
	/**
	 * Three 13x13 frames chosen by skill type: type 1 uses frame 2, type 2 frame 0 and type 3
	 * frame 1. In the strip the x offset is the frame number times 13.
	 */
	private Image[] skillIconFrames;

	// Cursor and its mirrored copy
	private Image cloudCursor;
	/**
	 * Used only in cutImg branches. The other branches draw cloudCursor through drawRegion with
	 * Sprite.TRANS_MIRROR, which gives the same picture without the second image.
	 */
	private Image cloudCursorMirrored;

	/**
	 * Four 12x12 cells side by side. They are always drawn by region at x 0, 12, 24 and 36 and are
	 * never cut into frames.
	 */
	private Image atkIcon;

	// Plus/minus indicators
	private Image addDelImage;
	/**
	 * Frame 0 marks a stat gain and goes with the blue digits. Frame 1 marks a loss and goes with
	 * the red digits. Frame 2 is drawn between a name and its count.
	 */
	private Image[] addDelFrames;
	/**
	 * Equipment shops draw this next to a hero who already wears the selected piece: on the attack
	 * row when the piece has attack, otherwise on the defense row.
	 */
	private Image equipUsingIcon;

	// Coin icon
	private Image coinIcon;

	/**
	 * Loaded the first time the skill panel shows an MP cost, then kept.
	 */
	private Image qiIcon;

	/**
	 * menuChoice runs from 1 to 5 and wraps in both directions. openFromMenu copies it into
	 * lastMenuChoice before mapping it to a state.
	 */
	private byte lastMenuChoice;
	private byte menuChoice = 1;
	/**
	 * 1 while the cursor is in the top menu (state 1), 2 while a panel is open. paint uses it only
	 * to pick the highlight image.
	 */
	private byte menuType = 1;
	/**
	 * Panel number from 1 to 14. enterState prepares and paint draws the panel for this value. The
	 * transitions table links only states 1 to 9.
	 */
	public byte screenState = 1;
	/**
	 * Read by state 9 only: 0 shows the option menu, 1 the staff lines and 2 the version lines.
	 */
	public byte subState;

	/**
	 * Drawn at the top left of the title bar in states 10 to 14 when not null.
	 */
	public String title;
	/**
	 * Chooses the shop variant. 1 lists items from an itemShop section of shop.txt at buy prices,
	 * and 2 lists owned items at sell prices. 3 lists equipment from an equipShop section at buy
	 * prices, and 4 lists owned equipment at sell prices.
	 */
	public byte shopType;
	/**
	 * When 1, the shop panel shows the total price and a yes or no choice. The item note is drawn
	 * only while it is 0.
	 */
	public byte confirmMode;

	/**
	 * 1 highlights the first option of a two-way choice, and any other value highlights the
	 * second. enterState sets it to 1 on entering state 14.
	 */
	public byte yesNoChoice;
	/**
	 * Picks how state 11 builds its rows. 1 lists the chapter's characters who are not in the
	 * party. 2 lists the party except id 1.
	 */
	public byte subType;
	/**
	 * Row cursor of state 11. It indexes characterIds, affinities and levelDescriptions, so it
	 * must stay below their length. Call updateMarquee after changing it.
	 */
	public byte listIndex;
	/**
	 * Crafting step: 1 asks for the first material, 2 for the second, 3 shows the result. The
	 * cursor is drawn only in steps 1 and 2.
	 */
	public byte craftMode;
	/**
	 * Row index into materialList in the crafting panel.
	 */
	public byte materialCursor;
	public byte pageCount;
	public byte selectedTab;
	/**
	 * Material rows drawn in the highlight color. -1 means none, which enterState sets on entering
	 * state 12.
	 */
	public byte firstHighlight;
	public byte secondHighlight;
	/**
	 * 1-based ids of the crafting result shown in step 3. The item id is checked first, and 0
	 * means there is no result of that kind.
	 */
	public byte craftedItemId;
	public byte craftedEquipId;
	/**
	 * Sub-view flag. State 2 draws its parameter block when this is 1. State 8 draws the slot
	 * cursor when it is 6 and the replacement popup with stat differences when it is 7.
	 */
	public byte detailMode;
	/**
	 * Rows of {item id, count} for the crafting panel, filled by buildMaterialList. It is null
	 * when no material is owned.
	 */
	public short[][] materialList;

	/**
	 * Index into skillIds for the skill grid (state 4) and the target view (state 5).
	 */
	public byte skillCursor;
	/**
	 * Tables that loadCompoundData fills from item.txt. The drawing code here does not read them.
	 */
	public byte[][] compoundItems;
	public byte[][] compoundEquips;
	// Screen transitions: { from state, key, to state }
	private byte[][] transitions = null;
	/**
	 * While false, paint returns at once and draws nothing, not even the background.
	 */
	public boolean visible;
	/**
	 * False while enterState runs. paint still draws the background and top menu, but skips the
	 * panel until this is true again.
	 */
	private boolean ready;
	/**
	 * Toggled between 0 and 3 every fourth scene frame. Cursors and arrows add it to their x or y,
	 * so they shift 3 pixels back and forth.
	 */
	private byte arrowOffset;
	/**
	 * Index into GameData.itemInventory for states 6 and 7. useItemOn clamps it after use and sets
	 * it to -1 when the inventory is null.
	 */
	public byte itemCursor;
	/**
	 * Skill text and numbers. The arrays are parallel, indexed by skill id minus 1, and loaded
	 * once by loadSkillData.
	 */
	private String[] skillNames;
	public byte[] skillTypes;
	private String[] skillNotes;
	public short[] skillMp;
	private byte[] skillRanges;
	/**
	 * The current hero's skill id list, taken by reference from heroes[heroIndex].skills when
	 * state 4 is entered.
	 */
	public byte[] skillIds;
	/**
	 * Equipment slot cursor, 0 to 4, in state 8. It also indexes filteredItems and
	 * GameData.equipInventory by slot.
	 */
	public byte slotCursor;
	/**
	 * Equipment tables, parallel and indexed by equip id minus 1, loaded once by loadEquipData.
	 */
	private String[] equipNames;
	/**
	 * 1-based slot number of each equipment. Minus 1, it indexes equipIconFrames, a hero's
	 * equipment array and the GameData.equipInventory rows. Example: an entry of 2 means slot
	 * index 1.
	 */
	private byte[] equipIconIndex;
	private byte[] equipTypes;
	private String[] equipNotes;
	private short[] equipBuyPrices;
	private short[] equipSellPrices;
	/**
	 * Popup cursor in state 8. 0 is the remove entry, and k above 0 picks
	 * filteredItems[slotCursor][k - 1].
	 */
	public byte subSlotCursor;
	/**
	 * Row cursor of the state 9 option menu.
	 */
	public byte menuCursor;
	/**
	 * One row per equipment slot holding equip ids. Each row is copied from
	 * GameData.equipInventory and narrowed to the current hero's allowed types, and it is rebuilt
	 * after each equipment change.
	 */
	public byte[][] filteredItems;
	/**
	 * Options of state 9, built once. With music allowed, the toggle sits at index 1, which is the
	 * row paint draws the on/off label beside.
	 */
	public String[] menuItems;
	/**
	 * Appended to the shop.txt section key: shopId 2 gives itemShop2: or equipShop2:.
	 */
	public byte shopId;
	/**
	 * Rows of {id, unit price}. The id is an item id or an equip id, depending on shopType.
	 */
	public short[][] shopItems;
	/**
	 * Parallel to shopItems: how many of each row's id the player owns, filled by
	 * setShopSellCounts.
	 */
	public short[] shopCounts;
	/**
	 * shopCursor selects the shopItems row. The total price is quantity times that row's unit
	 * price, and quantity is reset to 0 after a purchase or sale.
	 */
	public byte shopCursor, quantity;
	/**
	 * The party shown in the hero rows; each row is rowHeight pixels tall.
	 */
	public Hero[] heroes;
	/**
	 * Hero being viewed, equipped or casting a skill. enterState resets it to 0 for states 2, 3
	 * and 8.
	 */
	public byte heroIndex;
	/**
	 * Target hero of a single-target skill or of an item.
	 */
	public byte partnerIndex;
	/**
	 * Clip of the caller's Graphics. It is saved before a list sets its own clip and restored
	 * afterwards, so later drawing is not cut off.
	 */
	private short savedClipX;
	private short savedClipY;
	private short savedClipW;
	private short savedClipH;
	/**
	 * List rectangle in screen pixels, set per state by enterState. paint clips rows to it and
	 * tests the cursor row against it.
	 */
	private short listX;
	private short listY;
	private short listW;
	private short listH;
	/**
	 * Vertical translation of the list content. It is 0 on entry and changed only by paint's
	 * cursor-following step, always in whole lines. A negative value means rows are hidden above,
	 * which paint marks with the up arrow.
	 */
	private short scrollOffset;
	/**
	 * Rectangle of the state 8 replacement popup, three lines high plus 6 pixels. popupScroll is
	 * its own scroll offset and is kept the same way as scrollOffset.
	 */
	private short popupX;
	private short popupY;
	private short popupW;
	private short popupH;
	private short popupScroll;
	/**
	 * While true, state 9 shows the save image and counts saveTimer down once per painted frame.
	 * At zero the flag clears and the image is released.
	 */
	public boolean showSaveOk;
	public byte saveTimer;
	private Image saveOkImage;
	/**
	 * Lines from the staff and ver sections of story.txt, split to screen width minus 10. They are
	 * read on the first entry into state 9.
	 */
	private String[] staffLines;
	private String[] versionLines;
	/**
	 * Pixel height of one hero row in the party, hero-selection and target views.
	 */
	private byte rowHeight = 47;
	/**
	 * When true, paintDialog covers the whole screen after the panel is drawn, showing
	 * dialogTitle, dialogLines and two buttons. buttonState 0 highlights the first button.
	 */
	public boolean showDialog;
	String dialogTitle;
	String[] dialogLines;
	byte buttonState;
	byte unusedMode;
	/**
	 * The row index is chapter minus 1. The first chapter has no extra characters, and each later
	 * row adds four ids.
	 */
	private static final byte[][] chapterCharacterIds = { new byte[0], { 13, 14, 15, 16 }, { 13, 14, 15, 16, 17, 18, 19, 20 },
			{ 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24 } };
	/**
	 * characterIds, affinities, levelDescriptions and hireable are parallel rows for state 11.
	 * hireable is filled only for subType 1.
	 */
	public byte[] characterIds;
	private byte[] affinities;
	private String[] levelDescriptions;
	public boolean[] hireable;
	/**
	 * Recomputed from the font by enterState on every entry. paint divides entry and cursor
	 * indexes by them to find the grid row and column.
	 */
	public byte skillColumns = 2;
	public byte itemColumns = 2;
	/**
	 * Pixel width of one grid column: a 15-pixel icon, four glyph widths, and padding of 10 for
	 * skills or 35 for items with their count.
	 */
	private short skillColumnWidth = 0;
	private short itemColumnWidth = 0;
	private int unusedOffset = 0;
	/**
	 * Highlight color, white, used for the selected row and for outlined text.
	 */
	private int focusColor = 0xFFFFFF;
	/**
	 * Temporary text for buildLevelLimitText, nulled once it has been wrapped into levelLines.
	 */
	private String levelText;
	private String[] levelLines;
	/**
	 * The marquee text starts at the right screen edge and moves left 2 pixels per frame. Once x
	 * drops below marqueeLimit (the negative text width), it restarts from marqueeStart.
	 */
	private short marqueeStart = GameData.screenWidth;
	private short marqueeLimit;
	private short marqueeX;
	/**
	 * Set true at construction and again when an on-screen message expires.
	 */
	public boolean inputEnabled;
	/**
	 * Frames left to show message; displayMessage starts it at 20.
	 */
	private byte messageTimer;
	private boolean showMessage;
	private String message;

	/**
	 * Builds the state graph, sets the soft keys for the top menu and loads the shared images
	 * before the first paint.
	 */
	public GameScreen() {
		// Each row is {from, key, to}. FIRE walks 3 to 4 to 5 and back to 1, and 6 to 7 to 1.
		// Cancel steps back one state, or returns 2, 3, 6, 8 and 9 to 1. States 10 to 14 have no
		// row, so navigateForward and navigateBack do nothing there.
		transitions = new byte[13][];
		transitions[0] = new byte[] { 2, Constants.cancelKey, 1 };
		transitions[1] = new byte[] { 3, Canvas.FIRE, 4 };
		transitions[2] = new byte[] { 4, Canvas.FIRE, 5 };
		transitions[3] = new byte[] { 5, Canvas.FIRE, 1 };
		transitions[4] = new byte[] { 5, Constants.cancelKey, 4 };
		transitions[5] = new byte[] { 4, Constants.cancelKey, 3 };
		transitions[6] = new byte[] { 3, Constants.cancelKey, 1 };
		transitions[7] = new byte[] { 6, Canvas.FIRE, 7 };
		transitions[8] = new byte[] { 7, Canvas.FIRE, 1 };
		transitions[9] = new byte[] { 7, Constants.cancelKey, 6 };
		transitions[10] = new byte[] { 6, Constants.cancelKey, 1 };
		transitions[11] = new byte[] { 8, Constants.cancelKey, 1 };
		transitions[12] = new byte[] { 9, Constants.cancelKey, 1 };
		// Soft-key set 2 goes with state 1; every other state uses set 3, as navigateForward and
		// navigateBack show.
		SceneManager.setSoftKeys(2);
		// Must run before the first paint, which reads the frame arrays or strips without null
		// checks.
		loadImages();
		inputEnabled = true;
	}

	/**
	 * Loads only while skillNames is null, so every later call does nothing. The five arrays come
	 * from separate keyed sections of skill.txt and must line up by skill id.
	 */
	private void loadSkillData() {
		if (skillNames == null) {
			System.out.println("readSkillData()");
			String text = Utils.readText("/txt/skill.txt");
			skillNames = Utils.parseStrings(text, "skillName:", "end", "=");
			skillTypes = Utils.parseBytes(text, "skillType:", "end", "=");
			skillRanges = Utils.parseBytes(text, "skillRange:", "end", "=");
			skillNotes = Utils.parseStrings(text, "skillNote:", "end", "=");
			skillMp = Utils.parseShorts(text, "skillMP:", "end", "=");
		}
	}

	/**
	 * Runs once, guarded by equipNames. equipNames and equipIconIndex both come from the equipName
	 * section, split on different separators, so each entry carries both a name and a slot number.
	 */
	public final void loadEquipData() {
		if (equipNames == null) {
			System.out.println("readEquipData()");
			String text = Utils.readText("/txt/equip.txt");
			equipNames = Utils.parseStringFields(text, "equipName:", "end", "=", ",");
			equipIconIndex = Utils.parseBytes(text, "equipName:", "end", ",");
			equipTypes = Utils.parseBytes(text, "equipType:", "end", "=");
			equipNotes = Utils.parseStrings(text, "equipEffectNote:", "end", "=");
			equipBuyPrices = Utils.parseShorts(text, "equipBuyPrice:", "end", "=");
			equipSellPrices = Utils.parseShorts(text, "equipSellPrice:", "end", "=");
		}
	}

	/**
	 * Builds filteredItems with one row per slot. A hero without allowedEquipTypes gets every
	 * owned piece; otherwise a piece stays only when its equipTypes entry is in that list.
	 * Example: a slot row {3, 7, 3} whose pieces have types 1, 2 and 1, with allowed {1}, becomes
	 * {3, 3}, and duplicates stay.
	 */
	public final void buildFilteredItems() {
		// The unfiltered branch does not read equipTypes, so only the filtered branch needs
		// loadEquipData to have run.
		if (heroes[heroIndex].allowedEquipTypes == null) {
			filteredItems = new byte[GameData.equipInventory.length][];
			for (int j = 0; j < filteredItems.length; j++) {
				ByteListBuilder builder;
				builder = new ByteListBuilder();
				// A null inventory row adds nothing, leaving its builder empty.
				for (int i = 0; (GameData.equipInventory[j] != null) && (i < GameData.equipInventory[j].length); i++) {
					builder.add(GameData.equipInventory[j][i]);
				}
				filteredItems[j] = builder.toArray();
			}
			return;
		}
		filteredItems = new byte[GameData.equipInventory.length][];
		for (int i = 0; i < filteredItems.length; i++) {
			ByteListBuilder builder;
			builder = new ByteListBuilder();
			for (int j = 0; (GameData.equipInventory[i] != null) && (j < GameData.equipInventory[i].length); j++) {
				// Ids are 1-based, so the type table is read at id minus 1.
				byte equipType = equipTypes[(GameData.equipInventory[i][j] - 1)];
				if (Utils.contains(heroes[heroIndex].allowedEquipTypes, equipType)) {
					builder.add(GameData.equipInventory[i][j]);
				}
			}
			filteredItems[i] = builder.toArray();
		}
	}

	/**
	 * Re-reads item.txt on every call, unlike the skill and equip loaders, and replaces both
	 * tables.
	 */
	public final void loadCompoundData() {
		String text = Utils.readText("/txt/item.txt");
		compoundItems = Utils.parseByteTable(text, "compoundItem:", "end", "=");
		compoundEquips = Utils.parseByteTable(text, "compoundEquip:", "end", "=");
	}

	/**
	 * Fills shopItems for the current shopType, then counts how many of each row the player owns
	 * and pulls shopCursor back inside the list. Buying shops read a shop.txt section; selling
	 * shops list the inventory.
	 */
	public final void loadShop() {
		if (GameMIDlet.self.debug) {
			System.out.println("读取商店数据");
		}
		// When the parse returns null, shopItems keeps whatever it held before.
		if (shopType == 1) {
			short[] ids;
			if ((ids = Utils.parseShorts(Utils.readText("/txt/shop.txt"),
					new StringBuffer().append("itemShop").append(shopId).append(":").toString(), "end", "=")) != null) {
				shopItems = new short[ids.length][2];
				for (int i = 0; i < ids.length; i++) {
					shopItems[i][0] = ids[i];
					// The unit price is the item's buy price at id minus 1.
					shopItems[i][1] = GameData.itemBuyPrices[(shopItems[i][0] - 1)];
				}
			}
		} else if (shopType == 3) {
			short[] ids;
			if ((ids = Utils.parseShorts(Utils.readText("/txt/shop.txt"),
					new StringBuffer().append("equipShop").append(shopId).append(":").toString(), "end", "=")) != null) {
				shopItems = new short[ids.length][2];
				for (int i = 0; i < ids.length; i++) {
					shopItems[i][0] = ids[i];
					shopItems[i][1] = equipBuyPrices[(shopItems[i][0] - 1)];
				}
			}
		} else if (shopType == 2) {
			// Selling items gives one row per inventory entry. An id beyond itemSellPrices leaves
			// the price at 0, and the panel then adds a suffix to that item's note.
			shopItems = null;
			if (GameData.itemInventory != null) {
				shopItems = new short[GameData.itemInventory.length][2];
				for (int i = 0; i < GameData.itemInventory.length; i++) {
					shopItems[i][0] = GameData.itemInventory[i][0];
					if (GameData.itemInventory[i][0] - 1 < GameData.itemSellPrices.length) {
						shopItems[i][1] = GameData.itemSellPrices[(GameData.itemInventory[i][0] - 1)];
					}
				}
			}
		} else if (shopType == 4) {
			// Selling equipment walks every slot row and groups equal ids into {id, count}
			// entries. Ids of 0 or less are skipped.
			shopItems = null;
			Vector entries = new Vector();
			for (int i = 0; (GameData.equipInventory != null) && (i < GameData.equipInventory.length); i++) {
				for (int k = 0; (GameData.equipInventory[i] != null) && (k < GameData.equipInventory[i].length); k++) {
					if (GameData.equipInventory[i][k] > 0) {
						int found = 0;
						// Linear search for an existing entry. A match raises its count; otherwise
						// a new entry is appended, so first-seen order is kept.
						for (int m = 0; m < entries.size(); m++) {
							short[] entry;
							if ((entry = (short[]) entries.elementAt(m))[0] == GameData.equipInventory[i][k]) {
								entry[1] += 1;
								found = 1;
								break;
							}
						}
						if (found == 0) {
							entries.addElement(new short[] { GameData.equipInventory[i][k], 1 });
						}
					}
				}
			}
			// Only the id of each group is copied; column 1 becomes the sell price, and
			// setShopSellCounts recomputes the owned counts. With no owned equipment, shopItems
			// stays null.
			if (entries.size() > 0) {
				short[][] counted = new short[entries.size()][2];
				entries.copyInto(counted);
				shopItems = new short[entries.size()][2];
				for (int i = 0; i < entries.size(); i++) {
					shopItems[i][0] = counted[i][0];
					shopItems[i][1] = equipSellPrices[(shopItems[i][0] - 1)];
				}
			}
		}
		// Counts are recomputed for every shop type; the call does nothing when shopItems is null.
		setShopSellCounts(shopItems);
		// Keeps the cursor on a real row after the list shrinks, for example after the last of an
		// item is sold.
		if ((shopItems != null) && (shopCursor > shopItems.length - 1)) {
			shopCursor = (byte) (shopItems.length - 1);
		}
		if (GameMIDlet.self.debug) {
			System.out.println("读取商店数据完毕");
		}
	}

	/**
	 * Fills shopCounts parallel to sells. Item shops take the count stored in the matching
	 * itemInventory row. Equipment shops count the copies of the id in the inventory row for its
	 * slot.
	 */
	public final void setShopSellCounts(short[][] sells) {
		if (sells == null) {
			return;
		}
		shopCounts = new short[sells.length];
		if ((shopType == 1) || (shopType == 2)) {
			for (int i = 0; i < sells.length; i++) {
				for (int j = 0; (GameData.itemInventory != null) && (j < GameData.itemInventory.length); j++) {
					// If an id appears in several inventory rows, the last match wins.
					if (GameData.itemInventory[j][0] == sells[i][0]) {
						shopCounts[i] = GameData.itemInventory[j][1];
					}
				}
			}
		} else if ((shopType == 3) || (shopType == 4)) {
			shopCounts = new short[sells.length];
			for (int i = 0; i < sells.length; i++) {
				short count = 0;
				// The slot row is equipIconIndex at id minus 1, minus 1 again. Example: id 5 with
				// equipIconIndex[4] = 2 counts matches in equipInventory[1].
				for (int j = 0; (GameData.equipInventory != null)
						&& (GameData.equipInventory[(equipIconIndex[(sells[i][0] - 1)] - 1)] != null)
						&& (j < GameData.equipInventory[(equipIconIndex[(sells[i][0] - 1)] - 1)].length); j++) {
					if (GameData.equipInventory[(equipIconIndex[(sells[i][0] - 1)] - 1)][j] == sells[i][0]) {
						count++;
					}
				}
				shopCounts[i] = count;
			}
		}
	}

	/**
	 * Loads every strip the panels need. With cutImg, each strip is split once into one Image per
	 * frame and the strip reference is dropped. Without it, the strip is kept and drawn by region
	 * each time.
	 */
	private void loadImages() {
		whiteNumbers = Utils.loadImage("/sys/white_number_s.ps");
		if (GameMIDlet.self.cutImg) {
			whiteNumberFrames = new Image[11];
			for (int i = 0; i < 11; i++) {
				// Digit i is the 7x7 square at x = i * 7, so the strip holds 11 glyphs across 77
				// pixels.
				whiteNumberFrames[i] = Image.createImage(whiteNumbers, i * 7, 0, 7, 7, 0);
			}
			whiteNumbers = null;
		}
		redNumbers = Utils.loadImage("/sys/red_number_s.ps");
		if (GameMIDlet.self.cutImg) {
			redNumberFrames = new Image[11];
			for (int i = 0; i < 11; i++) {
				redNumberFrames[i] = Image.createImage(redNumbers, i * 7, 0, 7, 7, 0);
			}
			redNumbers = null;
		}
		blueNumbers = Utils.loadImage("/sys/blue_number_s.ps");
		if (GameMIDlet.self.cutImg) {
			blueNumberFrames = new Image[11];
			for (int i = 0; i < 11; i++) {
				blueNumberFrames[i] = Image.createImage(blueNumbers, i * 7, 0, 7, 7, 0);
			}
			blueNumbers = null;
		}
		// Guarded by a null check, the same check paintDialog makes before it draws this image.
		if (cloudCursor == null) {
			cloudCursor = Utils.loadImage("/sys/cloudCursor.ps");
			// A horizontally flipped copy. Both cursors are loaded only once, regardless of cutImg.
			cloudCursorMirrored = Image.createImage(cloudCursor, 0, 0, cloudCursor.getWidth(), cloudCursor.getHeight(), Sprite.TRANS_MIRROR);
		}
		infoMenuImage = Utils.loadImage("/sys/info_command_menu.ps");
		if (GameMIDlet.self.cutImg) {
			// Five 23x12 cells, the same layout the top-menu switch in paint reads with drawRegion
			// at x 0, 23, 46, 69 and 92.
			infoMenuFrames = new Image[5];
			for (int i = 0; i < 5; i++) {
				infoMenuFrames[i] = Image.createImage(infoMenuImage, i * 23, 0, 23, 12, 0);
			}
			infoMenuImage = null;
		}
		selectLeftImage = Utils.loadImage("/sys/info_command_select.ps");
		if (GameMIDlet.self.cutImg) {
			selectLeftFrames = new Image[5];
			for (int i = 0; i < 5; i++) {
				selectLeftFrames[i] = Image.createImage(selectLeftImage, i * 23, 0, 23, 12, 0);
			}
			selectLeftImage = null;
		}
		selectRightImage = Utils.loadImage("/sys/info_command_select.ps");
		if (GameMIDlet.self.cutImg) {
			selectRightFrames = new Image[5];
			for (int i = 0; i < 5; i++) {
				selectRightFrames[i] = Image.createImage(selectRightImage, i * 23, 0, 23, 12, 0);
			}
			selectRightImage = null;
		}
		lvIcon = Utils.loadImage("/sys/lv.ps");
		expIcon = Utils.loadImage("/sys/exp.ps");
		skillIcons = Utils.loadImage("/sys/skill_icon.ps");
		if (GameMIDlet.self.cutImg) {
			// Three 13x13 skill icons; the equipment strip below holds six cells of the same size.
			skillIconFrames = new Image[3];
			for (int i = 0; i < 3; i++) {
				skillIconFrames[i] = Image.createImage(skillIcons, i * 13, 0, 13, 13, 0);
			}
			skillIcons = null;
		}
		equipIcons = Utils.loadImage("/sys/equip_icon.ps");
		if (GameMIDlet.self.cutImg) {
			equipIconFrames = new Image[6];
			for (int i = 0; i < 6; i++) {
				equipIconFrames[i] = Image.createImage(equipIcons, i * 13, 0, 13, 13, 0);
			}
			equipIcons = null;
		}
		arrowImage = Utils.loadImage("/sys/arrow.ps");
		if (GameMIDlet.self.cutImg) {
			arrowFrames = new Image[4];
			// Only the first two arrow frames are cut from the strip. Frames 2 and 3 are frame 0
			// turned by Sprite.TRANS_ROT90 and TRANS_ROT270. The drawRegion branches use
			// those same transforms.
			for (int i = 0; i < 2; i++) {
				arrowFrames[i] = Image.createImage(arrowImage, i * 11, 0, 11, 7, 0);
			}
			arrowFrames[2] = Image.createImage(arrowImage, 0, 0, 11, 7, Sprite.TRANS_ROT90);
			arrowFrames[3] = Image.createImage(arrowImage, 0, 0, 11, 7, Sprite.TRANS_ROT270);
			arrowImage = null;
		}
		addDelImage = Utils.loadImage("/sys/adddel.ps");
		if (GameMIDlet.self.cutImg) {
			// Three 7x7 signs at x 0, 7 and 14, matching the drawRegion offsets paint uses when
			// cutImg is off.
			addDelFrames = new Image[3];
			for (int i = 0; i < 3; i++) {
				addDelFrames[i] = Image.createImage(addDelImage, i * 7, 0, 7, 7, 0);
			}
			addDelImage = null;
		}
		// Neither image is cut: paint always draws atkIcon by region and equipUsingIcon whole.
		atkIcon = Utils.loadImage("/sys/atk.ps");
		equipUsingIcon = Utils.loadImage("/sys/equip_using.ps");
	}

	/**
	 * Loads a portrait only for a hero that lacks one, so calling this on each state entry costs
	 * nothing after the first time. A null heroes array is skipped.
	 */
	private void loadHeroPortraits() {
		for (int i = 0; (heroes != null) && (i < heroes.length); i++) {
			if (heroes[i].portrait == null) {
				heroes[i].portrait = Utils.loadImage(heroes[i].portraitPath);
			}
		}
	}

	/**
	 * Prepares screenState for drawing. ready is cleared first and set last, so paint never draws
	 * a half-prepared panel, and garbage collection runs before and after the loads. Each case
	 * loads what its panel reads, resets cursors and sets the list rectangle and scrollOffset.
	 */
	public final void enterState() {
		System.gc();
		ready = false;
		// A column is the 15-pixel icon, plus four glyph widths (the shift by 2 multiplies by 4),
		// plus padding. Example: a 12-pixel glyph gives 73 for skills and 98 for items, so a
		// 176-pixel screen fits 2 skill columns and 1 item column.
		skillColumnWidth = (short) (15 + (Utils.font.stringWidth("字") << 2) + 10);
		skillColumns = (byte) (GameData.screenWidth / skillColumnWidth);
		itemColumnWidth = (short) (15 + (Utils.font.stringWidth("字") << 2) + 35);
		itemColumns = (byte) (GameData.screenWidth / itemColumnWidth);
		switch (screenState) {
		case 1:
			loadHeroPortraits();
			break;
		case 2:
			loadHeroPortraits();
			loadEquipData();
			if (infoParams == null) {
				infoParams = Utils.loadImage("/sys/info_params.ps");
			}
			// Detail mode 1 shows the parameter block, and the view starts at the first hero.
			detailMode = 1;
			skillCursor = 0;
			heroIndex = 0;
			// The list starts at y 80, under the hero row drawn at y 25.
			listX = 10;
			listY = 80;
			listW = (short) (GameData.screenWidth - 20);
			listH = (short) (GameData.screenHeight - 105);
			scrollOffset = 0;
			break;
		case 3:
			loadHeroPortraits();
			heroIndex = 0;
			skillCursor = 0;
			break;
		case 4:
			loadHeroPortraits();
			loadSkillData();
			skillIds = heroes[heroIndex].skills;
			listX = 10;
			listY = 80;
			listW = (short) (GameData.screenWidth - 20);
			// The height is rounded down to whole lines. Example: a 208-pixel screen with 16-pixel
			// lines gives (208 - 125) / 16 * 16 = 80, which is five rows.
			listH = (short) ((GameData.screenHeight - 125) / Utils.lineHeight * Utils.lineHeight);
			scrollOffset = 0;
			break;
		case 5:
			loadHeroPortraits();
			break;
		case 6:
			// Refreshes GameData's item tables before the item grid is drawn.
			GameData.refreshItems();
			listX = 10;
			listY = 30;
			listW = (short) (GameData.screenWidth - 20);
			listH = (short) ((GameData.screenHeight - 64) / Utils.lineHeight * Utils.lineHeight);
			scrollOffset = 0;
			break;
		case 7:
			loadHeroPortraits();
			break;
		case 8:
			loadHeroPortraits();
			loadEquipData();
			heroIndex = 0;
			slotCursor = 0;
			// The per-slot lists need equipTypes, so loadEquipData must run before this call.
			buildFilteredItems();
			detailMode = 6;
			listX = 20;
			listY = 112;
			listW = GameData.screenWidth;
			listH = (short) ((GameData.screenHeight - 128) / Utils.lineHeight * Utils.lineHeight);
			scrollOffset = 0;
			// The popup is five glyphs wide and three lines tall. Its x is 80 unless that would
			// push it past the right edge minus 5. Example: 12-pixel glyphs on a 176-pixel screen
			// give width 60, and 176 - 60 - 5 = 111 > 80, so x stays 80.
			popupW = (short) (Utils.font.stringWidth("字") * 5);
			popupH = (short) (Utils.lineHeight * 3 + 6);
			popupX = GameData.screenWidth - popupW - 5 > 80 ? 80
					: (short) (GameData.screenWidth - popupW - 5);
			popupY = 112;
			// Pulls the popup up so its bottom stays on the screen.
			if (popupY + popupH > GameData.screenHeight) {
				popupY = (short) (GameData.screenHeight - popupH);
			}
			popupScroll = 0;
			break;
		case 9:
			// The text is split once; later entries reuse the same lines.
			if (staffLines == null) {
				String str;
				staffLines = Utils.splitLines(Utils.extractSection(str = Utils.readText("/txt/story.txt"), "staff:", "staffEnd"), "\r\n",
						GameData.screenWidth - 10);
				versionLines = Utils.splitLines(Utils.extractSection(str, "ver:", "verEnd"), "\r\n", GameData.screenWidth - 10);
			}
			// menuItems is built once, with or without the music toggle, so the choice is fixed at
			// the first entry.
			if (GameMIDlet.self.allowMusic) {
				if (menuItems == null) {
					menuItems = new String[] { "储存进度", "音乐开关", "制作人员", "版本说明", "离开游戏" };
				}
			} else if (menuItems == null) {
				menuItems = new String[] { "储存进度", "制作人员", "版本说明", "离开游戏" };
			}
			break;
		case 10:
			// Item shops start the list under the title bar. Equipment shops start it 30 pixels
			// lower, leaving room for the heroes' comparison row. Both reserve that row, the title
			// bar and two lines at the bottom.
			if ((shopType == 1) || (shopType == 2)) {
				GameData.refreshItems();
				listX = 5;
				listY = (short) (Utils.font.getHeight() + 8);
				listW = (short) (GameData.screenWidth - 5);
				listH = (short) ((GameData.screenHeight - (Utils.font.getHeight() + 8 + 30 + (Utils.font.getHeight() << 1) + 8))
						/ Utils.lineHeight * Utils.lineHeight);
				scrollOffset = 0;
			} else if ((shopType == 3) || (shopType == 4)) {
				loadEquipData();
				listX = 5;
				listY = (short) (Utils.font.getHeight() + 8 + 30);
				listW = (short) (GameData.screenWidth - 5);
				listH = (short) ((GameData.screenHeight - (Utils.font.getHeight() + 8 + 30 + (Utils.font.getHeight() << 1) + 8))
						/ Utils.lineHeight * Utils.lineHeight);
				scrollOffset = 0;
			}
			break;
		case 11:
			loadSkillData();
			// The rows are built afresh on every entry.
			characterIds = null;
			affinities = null;
			if (subType == 1) {
				if (GameData.chapter == 3) {
					if (Utils.contains(GameData.unlockedIds, (byte) 25)) {
						// chapterCharacterIds is static, so this replaced row stays for later entries
						// into this state and for every GameScreen instance. The row index is
						// chapter - 1, so chapter 3 uses row 2.
						chapterCharacterIds[2] = new byte[] { 13, 14, 15, 16, 17, 18, 19, 20, 25 };
					}
				} else if (GameData.chapter == 4) {
					if (Utils.contains(GameData.unlockedIds, (byte) 25)) {
						chapterCharacterIds[3] = new byte[] { 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25 };
					}
				}
				// The chapter must be 1 to 4 to index this table. In chapter 1 the row is empty
				// and characterIds stays null.
				byte[] ids = chapterCharacterIds[(GameData.chapter - 1)];
				// Only characters outside the party become rows.
				for (int i = 0; (ids != null) && (i < ids.length); i++) {
					if (!Utils.contains(GameData.partyIds, ids[i])) {
						characterIds = Utils.append(characterIds, ids[i]);
						ItemDef character;
						if ((character = GameData.findCharacter(ids[i])) != null) {
							// The affinity value shown in the right column is attribute 17. It is
							// 0 when the character is not found, so affinities stays parallel to
							// characterIds.
							affinities = Utils.append(affinities, character.attributes[17]);
						} else {
							affinities = Utils.append(affinities, (byte) 0);
						}
					}
				}
				// Nothing more is built when every character is already in the party, and state 11
				// then draws an empty list.
				if (characterIds != null) {
					levelDescriptions = new String[characterIds.length];
					hireable = new boolean[characterIds.length];
					// getLevelInfos is read as one entry per id in the same order, which keeps
					// levelDescriptions parallel to characterIds.
					LevelInfo[] infos = GameData.getLevelInfos(characterIds);
					for (int i = 0; i < levelDescriptions.length; i++) {
						// hireable is parallel to characterIds. It is true when the id is in
						// hireableIds.
						if (Utils.contains(GameData.hireableIds, characterIds[i])) {
							hireable[i] = true;
						} else {
							hireable[i] = false;
						}
						// Each description is the level, then every skill with its level in
						// brackets, joined by commas.
						levelDescriptions[i] = new StringBuffer().append("等级").append(infos[i].level).append("，拥有技能：").toString();
						for (int j = 0; j < infos[i].skillNames.length; j++) {
							if (j > 0) {
								levelDescriptions[i] = new StringBuffer().append(levelDescriptions[i]).append("，").toString();
							}
							levelDescriptions[i] = new StringBuffer().append(levelDescriptions[i]).append(infos[i].skillNames[j]).append("(")
									.append(infos[i].skillLevels[j]).append(")").toString();
						}
					}
					// updateMarquee reads levelDescriptions at the current listIndex, which this
					// case does not reset, so listIndex must already lie inside the new rows.
					updateMarquee();
				}
			} else if (subType == 2) {
				// Party members other than id 1 become rows; hireable is not rebuilt for this
				// subtype.
				for (int i = 0; (GameData.partyIds != null) && (i < GameData.partyIds.length); i++) {
					if (GameData.partyIds[i] != 1) {
						characterIds = Utils.append(characterIds, GameData.partyIds[i]);
						ItemDef character;
						if ((character = GameData.findCharacter(GameData.partyIds[i])) != null) {
							affinities = Utils.append(affinities, character.attributes[17]);
						} else {
							affinities = Utils.append(affinities, (byte) 0);
						}
					}
				}
				if (characterIds != null) {
					levelDescriptions = new String[characterIds.length];
					LevelInfo[] infos = GameData.getLevelInfos(characterIds);
					for (int i = 0; i < levelDescriptions.length; i++) {
						levelDescriptions[i] = new StringBuffer().append("等级").append(infos[i].level).append("，拥有技能：").toString();
						for (int j = 0; j < infos[i].skillNames.length; j++) {
							if (j > 0) {
								levelDescriptions[i] = new StringBuffer().append(levelDescriptions[i]).append("，").toString();
							}
							levelDescriptions[i] = new StringBuffer().append(levelDescriptions[i]).append(infos[i].skillNames[j]).append("(")
									.append(infos[i].skillLevels[j]).append(")").toString();
						}
					}
					updateMarquee();
				}
			}
			listX = 3;
			// The list begins two font heights plus 16 pixels below the top, leaving room for the
			// title bar and the header line.
			listY = (short) ((Utils.font.getHeight() << 1) + 16);
			listW = (short) (GameData.screenWidth - 6);
			listH = (short) ((GameData.screenHeight - (Utils.font.getHeight() << 2) - 16) / Utils.lineHeight * Utils.lineHeight);
			scrollOffset = 0;
			break;
		case 12:
			GameData.refreshItems();
			loadEquipData();
			// Crafting starts at step 1 with no highlighted rows.
			craftMode = 1;
			firstHighlight = -1;
			secondHighlight = -1;
			buildMaterialList();
			listX = 3;
			listY = (short) (Utils.font.getHeight() + 16);
			listW = (short) (GameData.screenWidth - 6);
			listH = (short) ((GameData.screenHeight - ((Utils.font.getHeight() << 1) + 16)) / Utils.lineHeight * Utils.lineHeight);
			scrollOffset = 0;
			break;
		case 13:
			// Only item shops get a list rectangle here; other shop types keep the previous one.
			if ((shopType == 1) || (shopType == 2)) {
				listX = 5;
				listY = 35;
				listW = (short) (GameData.screenWidth - 5);
				listH = (short) ((GameData.screenHeight - 90) / Utils.lineHeight * Utils.lineHeight);
				scrollOffset = 0;
			}
			break;
		case 14:
			listX = 5;
			listY = 35;
			listW = (short) (GameData.screenWidth - 5);
			listH = (short) ((GameData.screenHeight - 90) / Utils.lineHeight * Utils.lineHeight);
			scrollOffset = 0;
			// The first option starts highlighted.
			yesNoChoice = 1;
			buildLevelLimitText();
			break;
		}
		System.gc();
		ready = true;
	}

	/**
	 * Draws one frame: background and top menu, then the panel for screenState once ready, then
	 * the dialog, the sending notice and the timed message on top. It also advances frame-driven
	 * state: arrowOffset, the scroll offsets, the marquee, the save-image timer and messageTimer.
	 */
	public final void paint(Graphics graphics) {
		if (!visible) {
			return;
		}
		// Every fourth frame flips the offset, giving a 3-pixel bob.
		if (Game.scene.frameCount % 4 == 0) {
			if (arrowOffset == 0) {
				arrowOffset = 3;
			} else {
				arrowOffset = 0;
			}
		}
		// A 19-pixel title strip, then the body from y 21; each is filled and then outlined.
		graphics.setColor(13290434);
		graphics.fillRoundRect(0, 0, GameData.screenWidth, 19, 8, 8);
		graphics.setColor(0);
		graphics.drawRoundRect(0, 0, GameData.screenWidth, 19, 8, 8);
		graphics.setColor(13290434);
		graphics.fillRoundRect(0, 21, GameData.screenWidth, GameData.screenHeight - 19, 8, 8);
		graphics.setColor(0);
		graphics.drawRoundRect(0, 21, GameData.screenWidth, GameData.screenHeight - 19, 8, 8);
		// Menu icons
		if ((screenState >= 1) && (screenState <= 9)) {
			// The five 23-pixel icons (115 pixels in all) share the free width in six equal gaps,
			// so icon i sits at (i + 1) * k + i * 23. Example: width 176 gives k = 10 and icons at
			// 10, 43, 76, 109 and 142.
			for (int i = 0; i < 5; i++) {
				int k = (GameData.screenWidth - 115) / 6;
				if (GameMIDlet.self.cutImg) {
					graphics.drawImage(infoMenuFrames[i], (i + 1) * k + i * 23, 4, 20);
				} else {
					graphics.drawRegion(infoMenuImage, i * 23, 0, 23, 12, 0, (i + 1) * k + i * 23, 4, 20);
				}
			}
			// Each case repeats that x formula for menuChoice minus 1. The two blocks differ only
			// in the highlight image they draw.
			if (menuType == 1) {
				int k = (GameData.screenWidth - 115) / 6;
				switch (menuChoice) {
				case 1:
					if (GameMIDlet.self.cutImg) {
						graphics.drawImage(selectLeftFrames[0], k, 4, 20);
					} else {
						graphics.drawRegion(selectLeftImage, 0, 0, 23, 12, 0, k, 4, 20);
					}
					break;
				case 2:
					if (GameMIDlet.self.cutImg) {
						graphics.drawImage(selectLeftFrames[1], k * 2 + 23, 4, 20);
					} else {
						graphics.drawRegion(selectLeftImage, 23, 0, 23, 12, 0, k * 2 + 23, 4, 20);
					}
					break;
				case 3:
					if (GameMIDlet.self.cutImg) {
						graphics.drawImage(selectLeftFrames[2], k * 3 + 46, 4, 20);
					} else {
						graphics.drawRegion(selectLeftImage, 46, 0, 23, 12, 0, k * 3 + 46, 4, 20);
					}
					break;
				case 4:
					if (GameMIDlet.self.cutImg) {
						graphics.drawImage(selectLeftFrames[3], k * 4 + 69, 4, 20);
					} else {
						graphics.drawRegion(selectLeftImage, 69, 0, 23, 12, 0, k * 4 + 69, 4, 20);
					}
					break;
				case 5:
					if (GameMIDlet.self.cutImg) {
						graphics.drawImage(selectLeftFrames[4], k * 5 + 92, 4, 20);
					} else {
						graphics.drawRegion(selectLeftImage, 92, 0, 23, 12, 0, k * 5 + 92, 4, 20);
					}
					break;
				}
			} else if (menuType == 2) {
				int k = (GameData.screenWidth - 115) / 6;
				switch (menuChoice) {
				case 1:
					if (GameMIDlet.self.cutImg) {
						graphics.drawImage(selectRightFrames[0], k, 4, 20);
					} else {
						graphics.drawRegion(selectRightImage, 0, 0, 23, 12, 0, k, 4, 20);
					}
					break;
				case 2:
					if (GameMIDlet.self.cutImg) {
						graphics.drawImage(selectRightFrames[1], k * 2 + 23, 4, 20);
					} else {
						graphics.drawRegion(selectRightImage, 23, 0, 23, 12, 0, k * 2 + 23, 4, 20);
					}
					break;
				case 3:
					if (GameMIDlet.self.cutImg) {
						graphics.drawImage(selectRightFrames[2], k * 3 + 46, 4, 20);
					} else {
						graphics.drawRegion(selectRightImage, 46, 0, 23, 12, 0, k * 3 + 46, 4, 20);
					}
					break;
				case 4:
					if (GameMIDlet.self.cutImg) {
						graphics.drawImage(selectRightFrames[3], k * 4 + 69, 4, 20);
					} else {
						graphics.drawRegion(selectRightImage, 69, 0, 23, 12, 0, k * 4 + 69, 4, 20);
					}
					break;
				case 5:
					if (GameMIDlet.self.cutImg) {
						graphics.drawImage(selectRightFrames[4], k * 5 + 92, 4, 20);
					} else {
						graphics.drawRegion(selectRightImage, 92, 0, 23, 12, 0, k * 5 + 92, 4, 20);
					}
					break;
				}
			}
		}
		// Panels are skipped until enterState has finished.
		if (ready) {
			switch (screenState) {
			case 1:
				// Hero rows stack at 25 plus i times rowHeight, and the money box sits in the
				// lower right.
				for (int i = 0; (heroes != null) && (i < heroes.length); i++) {
					drawHeroRow(graphics, heroes[i], 10, 25 + i * rowHeight);
				}
				drawMoney(graphics, GameData.screenWidth - 60, GameData.screenHeight - 32);
				break;
			case 2:
				drawHeroRow(graphics, heroes[heroIndex], 10, 25);
				// The five stat values are drawn 14 pixels apart, from listY + 2.
				if (detailMode == 1) {
					graphics.drawImage(infoParams, listX, listY, 20);
					byte rowStep = (byte) (Utils.font.getHeight());
					if (GameMIDlet.self.cutImg) {
						Utils.drawNumber(graphics, heroes[heroIndex].getAttack(), listX + 55, listY + 2, whiteNumberFrames, 7, 24);
						Utils.drawNumber(graphics, heroes[heroIndex].getMagicAttack(), listX + 55, listY + 2 + 14, whiteNumberFrames, 7, 24);
						Utils.drawNumber(graphics, heroes[heroIndex].getDefense(), listX + 55, listY + 2 + 28, whiteNumberFrames, 7, 24);
						Utils.drawNumber(graphics, heroes[heroIndex].getMagicDefense(), listX + 55, listY + 2 + 42, whiteNumberFrames, 7, 24);
						Utils.drawNumber(graphics, heroes[heroIndex].getSpeed(), listX + 55, listY + 2 + 56, whiteNumberFrames, 7, 24);
					} else {
						Utils.drawNumberStrip(graphics, heroes[heroIndex].getAttack(), listX + 55, listY + 2, whiteNumbers, 7, 7, 24);
						Utils.drawNumberStrip(graphics, heroes[heroIndex].getMagicAttack(), listX + 55, listY + 2 + 14, whiteNumbers, 7, 7, 24);
						Utils.drawNumberStrip(graphics, heroes[heroIndex].getDefense(), listX + 55, listY + 2 + 28, whiteNumbers, 7, 7, 24);
						Utils.drawNumberStrip(graphics, heroes[heroIndex].getMagicDefense(), listX + 55, listY + 2 + 42, whiteNumbers, 7, 7, 24);
						Utils.drawNumberStrip(graphics, heroes[heroIndex].getSpeed(), listX + 55, listY + 2 + 56, whiteNumbers, 7, 7, 24);
					}
					// The slot icons and equipped names step by the font height, not by the 14
					// pixels the numbers use.
					for (int k = 0; k < 5; k++) {
						if (GameMIDlet.self.cutImg) {
							graphics.drawImage(equipIconFrames[k], listX + 62, listY + k * rowStep, 20);
						} else {
							graphics.drawRegion(equipIcons, k * 13, 0, 13, 13, 0, listX + 62, listY + k * rowStep, 20);
						}
					}
					graphics.setColor(0);
					for (int k = 0; k < 5; k++) {
						// An empty slot holds 0 and shows no name; ids index equipNames from 1.
						if (heroes[heroIndex].equipment[k] > 0) {
							graphics.drawString(equipNames[(heroes[heroIndex].equipment[k] - 1)], listX + 77, listY - 1 + k * rowStep, 20);
						}
					}
					// An arrow shows when there is another hero after or before this one. Screens
					// wider than 128 pixels place the arrows 8 pixels lower. Anchor 3
					// (HCENTER|VCENTER) centers each image on its point.
					if (GameData.screenWidth > 128) {
						if (heroIndex < heroes.length - 1) {
							if (GameMIDlet.self.cutImg) {
								graphics.drawImage(arrowFrames[2], 64 + arrowOffset, 40, 3);
							} else {
								graphics.drawRegion(arrowImage, 0, 0, 11, 7, Sprite.TRANS_ROT90, 64 + arrowOffset, 40, 3);
							}
						}
						if (heroIndex > 0) {
							if (GameMIDlet.self.cutImg) {
								graphics.drawImage(arrowFrames[3], 8 + arrowOffset, 40, 3);
							} else {
								graphics.drawRegion(arrowImage, 0, 0, 11, 7, Sprite.TRANS_ROT270, 8 + arrowOffset, 40, 3);
							}
						}
					} else {
						if (heroIndex < heroes.length - 1) {
							if (GameMIDlet.self.cutImg) {
								graphics.drawImage(arrowFrames[2], 64 + arrowOffset, 32, 3);
							} else {
								graphics.drawRegion(arrowImage, 0, 0, 11, 7, Sprite.TRANS_ROT90, 64 + arrowOffset, 32, 3);
							}
						}
						if (heroIndex > 0) {
							if (GameMIDlet.self.cutImg) {
								graphics.drawImage(arrowFrames[3], 8 + arrowOffset, 32, 3);
							} else {
								graphics.drawRegion(arrowImage, 0, 0, 11, 7, Sprite.TRANS_ROT270, 8 + arrowOffset, 32, 3);
							}
						}
					}
				}
				break;
			case 3:
				for (int i = 0; (heroes != null) && (i < heroes.length); i++) {
					drawHeroRow(graphics, heroes[i], 10, 25 + i * rowHeight);
				}
				if (GameMIDlet.self.cutImg) {
					// The cursor follows heroIndex down the hero rows.
					graphics.drawImage(cloudCursorMirrored, 42 + arrowOffset, 27 + heroIndex * rowHeight, 20);
				} else {
					graphics.drawRegion(cloudCursor, 0, 0, cloudCursor.getWidth(), cloudCursor.getHeight(), Sprite.TRANS_MIRROR, 42 + arrowOffset,
							27 + heroIndex * rowHeight, 20);
				}
				break;
			// Skill panel: the hero row, a clipped grid of skills in skillColumns columns, scroll
			// arrows, and the selected skill's note and MP cost.
			case 4:
				drawHeroRow(graphics, heroes[heroIndex], 10, 25);
				// Below the hero row, nothing is drawn when the hero has no skill list.
				if (skillIds != null) {
					drawBar(graphics, 0, GameData.screenHeight - Utils.font.getHeight() - 8);
					savedClipX = (short) graphics.getClipX();
					savedClipY = (short) graphics.getClipY();
					savedClipW = (short) graphics.getClipWidth();
					savedClipH = (short) graphics.getClipHeight();
					graphics.setClip(listX, listY, listW, listH);
					// Scroll so that the cursor row stays inside the list area
					int cursorY;
					// Cursor-following scroll. If the cursor's row is above the list, it scrolls
					// down by enough whole lines; if the row's bottom (top plus 10) is below, it
					// scrolls up. Example: 16-pixel lines, listY 80, listH 80, offset 0 and
					// skillCursor 10 in 2 columns give row 5 and cursorY 160. Since 170 > 160, the
					// 10-pixel excess rounds up to one line and scrollOffset becomes -16.
					if ((cursorY = listY + skillCursor / skillColumns * Utils.lineHeight + scrollOffset) < listY) {
						int remainder = (listY - cursorY) % Utils.lineHeight;
						int rows;
						if (remainder > 0) {
							rows = (listY - cursorY) / Utils.lineHeight + 1;
						} else {
							rows = (listY - cursorY) / Utils.lineHeight;
						}
						scrollOffset = (short) (scrollOffset + Utils.lineHeight * rows);
					} else if (cursorY + 10 > listY + listH) {
						int remainder = (cursorY + 10 - listY - listH) % Utils.lineHeight;
						int rows;
						if (remainder > 0) {
							rows = (cursorY + 10 - listY - listH) / Utils.lineHeight + 1;
						} else {
							rows = (cursorY + 10 - listY - listH) / Utils.lineHeight;
						}
						scrollOffset = (short) (scrollOffset - Utils.lineHeight * rows);
					}
					// The translation moves every row by scrollOffset and is undone before the
					// clip is restored.
					graphics.translate(0, scrollOffset);
					for (int k = 0; (skillIds != null) && (k < skillIds.length); k++) {
						if (skillCursor == k) {
							graphics.setColor(focusColor);
						} else {
							graphics.setColor(0);
						}
						// The icon depends on the skill type; other types draw no icon.
						if (skillTypes[(skillIds[k] - 1)] == 1) {
							if (GameMIDlet.self.cutImg) {
								graphics.drawImage(skillIconFrames[2], listX + k % skillColumns * skillColumnWidth,
										listY + 2 + k / skillColumns * Utils.lineHeight, 20);
							} else {
								graphics.drawRegion(skillIcons, 26, 0, 13, 13, 0, listX + k % skillColumns * skillColumnWidth,
										listY + 2 + k / skillColumns * Utils.lineHeight, 20);
							}
						} else if (skillTypes[(skillIds[k] - 1)] == 2) {
							if (GameMIDlet.self.cutImg) {
								graphics.drawImage(skillIconFrames[0], listX + k % skillColumns * skillColumnWidth,
										listY + 2 + k / skillColumns * Utils.lineHeight, 20);
							} else {
								graphics.drawRegion(skillIcons, 0, 0, 13, 13, 0, listX + k % skillColumns * skillColumnWidth,
										listY + 2 + k / skillColumns * Utils.lineHeight, 20);
							}
						} else if (skillTypes[(skillIds[k] - 1)] == 3) {
							if (GameMIDlet.self.cutImg) {
								graphics.drawImage(skillIconFrames[1], listX + k % skillColumns * skillColumnWidth,
										listY + 2 + k / skillColumns * Utils.lineHeight, 20);
							} else {
								graphics.drawRegion(skillIcons, 13, 0, 13, 13, 0, listX + k % skillColumns * skillColumnWidth,
										listY + 2 + k / skillColumns * Utils.lineHeight, 20);
							}
						}
						// Only the selected name is outlined in focusColor.
						if (skillCursor == k) {
							Utils.drawOutlinedString(graphics, skillNames[(skillIds[k] - 1)], listX + 15 + k % skillColumns * skillColumnWidth,
									listY + k / skillColumns * Utils.lineHeight, focusColor, 0, 20);
						} else {
							graphics.setColor(0);
							graphics.drawString(skillNames[(skillIds[k] - 1)], listX + 15 + k % skillColumns * skillColumnWidth,
									listY + k / skillColumns * Utils.lineHeight, 20);
						}
					}
					graphics.translate(0, -scrollOffset);
					graphics.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
					// The up arrow appears while rows are hidden above.
					if (scrollOffset < 0) {
						if (GameMIDlet.self.cutImg) {
							graphics.drawImage(arrowFrames[0], listX + listW / 2, listY - 8 + arrowOffset, 20);
						} else {
							graphics.drawRegion(arrowImage, 0, 0, 11, 7, 0, listX + listW / 2 - listX / 2, listY - 8 + arrowOffset, 20);
						}
					}
					// Rows are rounded up, so 5 skills in 2 columns take 3 lines. The down arrow
					// appears when those lines, minus the scroll, exceed listH.
					if ((skillIds != null)
							&& ((skillIds.length / skillColumns + (skillIds.length % skillColumns == 0 ? 0 : 1)) * Utils.lineHeight
									+ scrollOffset > listH)) {
						if (GameMIDlet.self.cutImg) {
							graphics.drawImage(arrowFrames[1], listX + listW / 2, listY + listH + arrowOffset, 17);
						} else {
							graphics.drawRegion(arrowImage, 11, 0, 11, 7, 0, listX + listW / 2, listY + listH + arrowOffset, 17);
						}
					}
					// Shows the note and MP cost of the selected skill.
					if ((skillIds != null) && (skillCursor >= 0)) {
						graphics.setColor(0);
						graphics.drawString(skillNotes[(skillIds[skillCursor] - 1)], 6, GameData.screenHeight - 4, 36);
						short mp = skillMp[(skillIds[skillCursor] - 1)];
						// A 48x17 box above the bottom bar, ending 2 pixels from the right edge.
						int boxX = GameData.screenWidth - 50;
						int boxY = GameData.screenHeight - Utils.font.getHeight() - 8 - 18;
						graphics.setColor(14540236);
						graphics.fillRoundRect(boxX, boxY, 48, 17, 4, 4);
						graphics.setColor(3355477);
						graphics.drawRoundRect(boxX, boxY, 48, 17, 4, 4);
						if (qiIcon == null) {
							qiIcon = Utils.loadImage("/sys/qi.ps");
						}
						graphics.drawImage(qiIcon, boxX + 5, boxY + 3, 20);
						if (GameMIDlet.self.cutImg) {
							Utils.drawNumber(graphics, mp, boxX + 48 - 5, boxY + 5, whiteNumberFrames, 7, 24);
						} else {
							Utils.drawNumberStrip(graphics, mp, boxX + 48 - 5, boxY + 5, whiteNumbers, 7, 7, 24);
						}
					}
				}
				break;
			// Target view: the caption is the skill name followed by a question, and the hero rows
			// start under the top bar.
			case 5: {
				drawBar(graphics, 0, 0);
				graphics.setColor(0);
				graphics.drawString(new StringBuffer().append(skillNames[(skillIds[skillCursor] - 1)]).append("对谁使用？").toString(), 8, 4,
						20);
				int top = Utils.font.getHeight() + 8;
				for (int k = 0; (heroes != null) && (k < heroes.length); k++) {
					drawHeroRow(graphics, heroes[k], 10, top + k * rowHeight);
				}
				// Range 1 puts the cursor on partnerIndex, and range 2 marks every hero. Other
				// ranges show no cursor.
				if (skillRanges[(skillIds[skillCursor] - 1)] == 1) {
					if (GameMIDlet.self.cutImg) {
						graphics.drawImage(cloudCursorMirrored, 42 + arrowOffset, top + 6 + partnerIndex * rowHeight, 20);
					} else {
						graphics.drawRegion(cloudCursor, 0, 0, 19, 11, Sprite.TRANS_MIRROR, 42 + arrowOffset, top + 6 + partnerIndex * rowHeight, 20);
					}
				} else if (skillRanges[(skillIds[skillCursor] - 1)] == 2) {
					for (int k = 0; (heroes != null) && (k < heroes.length); k++) {
						if (GameMIDlet.self.cutImg) {
							graphics.drawImage(cloudCursorMirrored, 42 + arrowOffset, top + 6 + k * rowHeight, 20);
						} else {
							graphics.drawRegion(cloudCursor, 0, 0, cloudCursor.getWidth(), cloudCursor.getHeight(), Sprite.TRANS_MIRROR, 42 + arrowOffset,
									top + 6 + k * rowHeight, 20);
						}
					}
				}
				break;
			}
			// Item grid: the same layout and scroll as the skill grid, using itemColumns and
			// itemColumnWidth.
			case 6:
				drawBar(graphics, 0, GameData.screenHeight - Utils.font.getHeight() - 8);
				// Only the bar is drawn when the inventory is null.
				if (GameData.itemInventory != null) {
					savedClipX = (short) graphics.getClipX();
					savedClipY = (short) graphics.getClipY();
					savedClipW = (short) graphics.getClipWidth();
					savedClipH = (short) graphics.getClipHeight();
					graphics.setClip(listX, listY, listW, listH);
					int cursorY;
					// The same cursor-following scroll as the skill grid, using itemCursor's row.
					if ((cursorY = listY + itemCursor / itemColumns * Utils.lineHeight + scrollOffset) < listY) {
						int remainder = (listY - cursorY) % Utils.lineHeight;
						int rows;
						if (remainder > 0) {
							rows = (listY - cursorY) / Utils.lineHeight + 1;
						} else {
							rows = (listY - cursorY) / Utils.lineHeight;
						}
						scrollOffset = (short) (scrollOffset + Utils.lineHeight * rows);
					} else if (cursorY + 10 > listY + listH) {
						int remainder = (cursorY + 10 - listY - listH) % Utils.lineHeight;
						int rows;
						if (remainder > 0) {
							rows = (cursorY + 10 - listY - listH) / Utils.lineHeight + 1;
						} else {
							rows = (cursorY + 10 - listY - listH) / Utils.lineHeight;
						}
						scrollOffset = (short) (scrollOffset - Utils.lineHeight * rows);
					}
					graphics.translate(0, scrollOffset);
					// Each entry shows the item icon, the name, a sign glyph and the count. An id
					// past itemNames gets a fallback label and no count.
					for (int k = 0; (GameData.itemInventory != null) && (k < GameData.itemInventory.length); k++) {
						if (GameMIDlet.self.cutImg) {
							graphics.drawImage(equipIconFrames[5], listX + k % itemColumns * itemColumnWidth,
									listY + 2 + k / itemColumns * Utils.lineHeight, 20);
						} else {
							graphics.drawRegion(equipIcons, 65, 0, 13, 13, 0, listX + k % itemColumns * itemColumnWidth,
									listY + 2 + k / itemColumns * Utils.lineHeight, 20);
						}
						if (GameData.itemInventory[k][0] <= GameData.itemNames.length) {
							if (itemCursor == k) {
								Utils.drawOutlinedString(graphics, GameData.itemNames[(GameData.itemInventory[k][0] - 1)],
										listX + 15 + k % itemColumns * itemColumnWidth, listY + k / itemColumns * Utils.lineHeight, focusColor, 0,
										20);
							} else {
								graphics.setColor(0);
								graphics.drawString(GameData.itemNames[(GameData.itemInventory[k][0] - 1)],
										listX + 15 + k % itemColumns * itemColumnWidth, listY + k / itemColumns * Utils.lineHeight, 20);
							}
							if (GameMIDlet.self.cutImg) {
								graphics.drawImage(addDelFrames[2], listX + 15 + k % itemColumns * itemColumnWidth
										+ Utils.font.stringWidth(GameData.itemNames[(GameData.itemInventory[k][0] - 1)]),
										listY + 5 + k / itemColumns * Utils.lineHeight, 20);
							} else {
								graphics.drawRegion(addDelImage, 14, 0, 7, 7, 0, listX + 15 + k % itemColumns * itemColumnWidth
										+ Utils.font.stringWidth(GameData.itemNames[(GameData.itemInventory[k][0] - 1)]),
										listY + 5 + k / itemColumns * Utils.lineHeight, 20);
							}
							if (GameMIDlet.self.cutImg) {
								Utils.drawNumber(graphics, GameData.itemInventory[k][1], listX + 15 + k % itemColumns * itemColumnWidth
										+ Utils.font.stringWidth(GameData.itemNames[(GameData.itemInventory[k][0] - 1)]) + 10,
										listY + 5 + k / itemColumns * Utils.lineHeight, whiteNumberFrames, 7, 20);
							} else {
								Utils.drawNumberStrip(graphics, GameData.itemInventory[k][1], listX + 15 + k % itemColumns * itemColumnWidth
										+ Utils.font.stringWidth(GameData.itemNames[(GameData.itemInventory[k][0] - 1)]) + 10,
										listY + 5 + k / itemColumns * Utils.lineHeight, whiteNumbers, 7, 7, 20);
							}
						} else {
							graphics.drawString("未知物品", listX + 15 + k % itemColumns * itemColumnWidth,
									listY + k / itemColumns * Utils.lineHeight, 20);
						}
					}
					graphics.translate(0, -scrollOffset);
					graphics.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
					if (scrollOffset < 0) {
						if (GameMIDlet.self.cutImg) {
							graphics.drawImage(arrowFrames[0], listX + listW / 2, listY - 8 + arrowOffset, 20);
						} else {
							graphics.drawRegion(arrowImage, 0, 0, 11, 7, 0, listX + listW / 2, listY - 8 + arrowOffset, 20);
						}
					}
					// The row count is rounded up across itemColumns, as in the skill grid.
					if ((GameData.itemInventory == null ? 0
							: (GameData.itemInventory.length / itemColumns + (GameData.itemInventory.length % itemColumns == 0 ? 0 : 1))
									* Utils.lineHeight + scrollOffset) > listH) {
						if (GameMIDlet.self.cutImg) {
							graphics.drawImage(arrowFrames[1], listX + listW / 2, listY + listH + arrowOffset, 20);
						} else {
							graphics.drawRegion(arrowImage, 11, 0, 11, 7, 0, listX + listW / 2 - listX / 2, listY + listH + arrowOffset, 20);
						}
					}
					graphics.setColor(0);
					// The note line is skipped when the cursor is past the inventory or the id is
					// past itemNotes.
					if ((GameData.itemInventory != null) && (itemCursor < GameData.itemInventory.length)
							&& (GameData.itemInventory[itemCursor][0] - 1 < GameData.itemNotes.length)) {
						graphics.drawString(GameData.itemNotes[(GameData.itemInventory[itemCursor][0] - 1)], 7, GameData.screenHeight - 4, 36);
					}
				}
				break;
			// Item target view: the caption uses the selected inventory row's name, and the cursor
			// marks partnerIndex.
			case 7: {
				drawBar(graphics, 0, 0);
				graphics.setColor(0);
				graphics.drawString(new StringBuffer().append(GameData.itemNames[(GameData.itemInventory[itemCursor][0] - 1)])
						.append("对谁使用？").toString(), 8, 4, 20);
				int top = Utils.font.getHeight() + 8;
				for (int k = 0; (heroes != null) && (k < heroes.length); k++) {
					drawHeroRow(graphics, heroes[k], 10, top + k * rowHeight);
				}
				if (GameMIDlet.self.cutImg) {
					graphics.drawImage(cloudCursorMirrored, 42 + arrowOffset, top + 6 + partnerIndex * rowHeight, 20);
				} else {
					graphics.drawRegion(cloudCursor, 0, 0, cloudCursor.getWidth(), cloudCursor.getHeight(), Sprite.TRANS_MIRROR, 42 + arrowOffset,
							top + 6 + partnerIndex * rowHeight, 20);
				}
				break;
			}
			// Equipment view: the hero row, four stat values beside the atkIcon cells, then the
			// five slots as a scrolled list.
			case 8: {
				drawBar(graphics, 0, GameData.screenHeight - Utils.font.getHeight() - 8);
				drawHeroRow(graphics, heroes[heroIndex], 10, 25);
				// atkIcon cells 0 and 1 go in the left column and cells 2 and 3 in the right. They
				// match attack and defense drawn at x 38 and the magic values at x 90.
				graphics.drawRegion(atkIcon, 0, 0, 12, 12, 0, 20, 80, 20);
				graphics.drawRegion(atkIcon, 12, 0, 12, 12, 0, 20, 95, 20);
				graphics.drawRegion(atkIcon, 24, 0, 12, 12, 0, 74, 80, 20);
				graphics.drawRegion(atkIcon, 36, 0, 12, 12, 0, 74, 95, 20);
				if (GameMIDlet.self.cutImg) {
					Utils.drawNumber(graphics, heroes[heroIndex].getAttack(), 38, 82, whiteNumberFrames, 7, 20);
					Utils.drawNumber(graphics, heroes[heroIndex].getDefense(), 38, 98, whiteNumberFrames, 7, 20);
					Utils.drawNumber(graphics, heroes[heroIndex].getMagicAttack(), 90, 82, whiteNumberFrames, 7, 20);
					Utils.drawNumber(graphics, heroes[heroIndex].getMagicDefense(), 90, 98, whiteNumberFrames, 7, 20);
				} else {
					Utils.drawNumberStrip(graphics, heroes[heroIndex].getAttack(), 38, 82, whiteNumbers, 7, 7, 20);
					Utils.drawNumberStrip(graphics, heroes[heroIndex].getDefense(), 38, 98, whiteNumbers, 7, 7, 20);
					Utils.drawNumberStrip(graphics, heroes[heroIndex].getMagicAttack(), 90, 82, whiteNumbers, 7, 7, 20);
					Utils.drawNumberStrip(graphics, heroes[heroIndex].getMagicDefense(), 90, 98, whiteNumbers, 7, 7, 20);
				}
				// The caller's clip is saved before the scroll is computed; the list clip is set
				// afterwards.
				savedClipX = (short) graphics.getClipX();
				savedClipY = (short) graphics.getClipY();
				savedClipW = (short) graphics.getClipWidth();
				savedClipH = (short) graphics.getClipHeight();
				int cursorY;
				// The same cursor-following scroll, with slotCursor as the row.
				if ((cursorY = listY + slotCursor * Utils.lineHeight + scrollOffset) < listY) {
					int remainder = (listY - cursorY) % Utils.lineHeight;
					int rows;
					if (remainder > 0) {
						rows = (listY - cursorY) / Utils.lineHeight + 1;
					} else {
						rows = (listY - cursorY) / Utils.lineHeight;
					}
					scrollOffset = (short) (scrollOffset + Utils.lineHeight * rows);
				} else if (cursorY + 10 > listY + listH) {
					int remainder = (cursorY + 10 - listY - listH) % Utils.lineHeight;
					int rows;
					if (remainder > 0) {
						rows = (cursorY + 10 - listY - listH) / Utils.lineHeight + 1;
					} else {
						rows = (cursorY + 10 - listY - listH) / Utils.lineHeight;
					}
					scrollOffset = (short) (scrollOffset - Utils.lineHeight * rows);
				}
				graphics.setClip(listX, listY, listW, listH);
				graphics.translate(0, scrollOffset);
				for (int k = 0; k < 5; k++) {
					if (GameMIDlet.self.cutImg) {
						graphics.drawImage(equipIconFrames[k], listX, listY + k * Utils.lineHeight, 20);
					} else {
						graphics.drawRegion(equipIcons, k * 13, 0, 13, 13, 0, listX, listY + k * Utils.lineHeight, 20);
					}
				}
				graphics.setColor(0);
				for (int k = 0; k < 5; k++) {
					if (heroes[heroIndex].equipment[k] > 0) {
						graphics.drawString(equipNames[(heroes[heroIndex].equipment[k] - 1)], listX + 17, listY + k * Utils.lineHeight - 1, 20);
					}
				}
				graphics.translate(0, -scrollOffset);
				graphics.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
				if (scrollOffset < 0) {
					if (GameMIDlet.self.cutImg) {
						graphics.drawImage(arrowFrames[0], listX + listW / 2, listY - 8 + arrowOffset, 20);
					} else {
						graphics.drawRegion(arrowImage, 0, 0, 11, 7, 0, listX + listW / 2, listY - 8 + arrowOffset, 20);
					}
				}
				// There are always five slot rows, so the down arrow depends only on the scroll
				// and listH.
				if (5 * Utils.lineHeight + scrollOffset > listH) {
					if (GameMIDlet.self.cutImg) {
						graphics.drawImage(arrowFrames[1], listX + listW / 2, listY + listH + arrowOffset, 20);
					} else {
						graphics.drawRegion(arrowImage, 11, 0, 11, 7, 0, listX + listW / 2, listY + listH + arrowOffset, 20);
					}
				}
				if (detailMode == 6) {
					graphics.setColor(0);
					// Mode 6 puts the cursor on the selected slot (anchor 24, TOP|RIGHT, so it
					// sits left of listX) and shows the equipped piece's note on the bottom line.
					if ((heroes[heroIndex].equipment != null) && (slotCursor < heroes[heroIndex].equipment.length)) {
						graphics.drawImage(cloudCursor, listX + arrowOffset, listY + slotCursor * Utils.lineHeight + scrollOffset, 24);
						if (heroes[heroIndex].equipment[slotCursor] > 0) {
							graphics.drawString(equipNotes[(heroes[heroIndex].equipment[slotCursor] - 1)], 6, GameData.screenHeight - 4, 36);
						}
					}
					if (GameData.screenWidth > 128) {
						if (heroIndex < heroes.length - 1) {
							if (GameMIDlet.self.cutImg) {
								graphics.drawImage(arrowFrames[2], 64 + arrowOffset, 35, 3);
							} else {
								graphics.drawRegion(arrowImage, 0, 0, 11, 7, Sprite.TRANS_ROT90, 64 + arrowOffset, 35, 3);
							}
						}
						if (heroIndex > 0) {
							if (GameMIDlet.self.cutImg) {
								graphics.drawImage(arrowFrames[3], 8 + arrowOffset, 35, 3);
							} else {
								graphics.drawRegion(arrowImage, 0, 0, 11, 7, Sprite.TRANS_ROT270, 8 + arrowOffset, 35, 3);
							}
						}
					} else {
						if (heroIndex < heroes.length - 1) {
							if (GameMIDlet.self.cutImg) {
								graphics.drawImage(arrowFrames[2], 64 + arrowOffset, 27, 3);
							} else {
								graphics.drawRegion(arrowImage, 0, 0, 11, 7, Sprite.TRANS_ROT90, 64 + arrowOffset, 27, 3);
							}
						}
						if (heroIndex > 0) {
							if (GameMIDlet.self.cutImg) {
								graphics.drawImage(arrowFrames[3], 8 + arrowOffset, 27, 3);
							} else {
								graphics.drawRegion(arrowImage, 0, 0, 11, 7, Sprite.TRANS_ROT270, 8 + arrowOffset, 27, 3);
							}
						}
					}
				} else if (detailMode == 7) {
					savedClipX = (short) graphics.getClipX();
					savedClipY = (short) graphics.getClipY();
					savedClipW = (short) graphics.getClipWidth();
					savedClipH = (short) graphics.getClipHeight();
					// Mode 7 compares the slot's current piece with the popup's choice. An empty
					// slot counts as 0, and subSlotCursor 0 (remove) makes every new value 0. A
					// positive difference draws in blue with the plus sign, a negative one in red
					// with the minus sign, and zero draws nothing. Example: current attack 12 and
					// new 20 show a blue 8.
					int currentAttack = heroes[heroIndex].equipment[slotCursor] == 0 ? 0
							: GameData.getEquipAttack(heroes[heroIndex].equipment[slotCursor]);
					int currentDefense = heroes[heroIndex].equipment[slotCursor] == 0 ? 0
							: GameData.getEquipDefense(heroes[heroIndex].equipment[slotCursor]);
					int currentMagicAttack = heroes[heroIndex].equipment[slotCursor] == 0 ? 0
							: GameData.getEquipMagicAttack(heroes[heroIndex].equipment[slotCursor]);
					int currentMagicDefense = heroes[heroIndex].equipment[slotCursor] == 0 ? 0
							: GameData.getEquipMagicDefense(heroes[heroIndex].equipment[slotCursor]);
					int newAttack = 0;
					int newDefense = 0;
					int newMagicAttack = 0;
					int newMagicDefense = 0;
					if (subSlotCursor > 0) {
						newAttack = subSlotCursor == 0 ? 0 : GameData.getEquipAttack(filteredItems[slotCursor][(subSlotCursor - 1)]);
						newDefense = subSlotCursor == 0 ? 0 : GameData.getEquipDefense(filteredItems[slotCursor][(subSlotCursor - 1)]);
						newMagicAttack = subSlotCursor == 0 ? 0 : GameData.getEquipMagicAttack(filteredItems[slotCursor][(subSlotCursor - 1)]);
						newMagicDefense = subSlotCursor == 0 ? 0
								: GameData.getEquipMagicDefense(filteredItems[slotCursor][(subSlotCursor - 1)]);
					}
					if (newAttack - currentAttack > 0) {
						if (GameMIDlet.self.cutImg) {
							graphics.drawImage(addDelFrames[0], 52, 90, 24);
							Utils.drawNumber(graphics, newAttack - currentAttack, 52, 90, blueNumberFrames, 7, 20);
						} else {
							graphics.drawRegion(addDelImage, 0, 0, 7, 7, 0, 52, 90, 24);
							Utils.drawNumberStrip(graphics, newAttack - currentAttack, 52, 90, blueNumbers, 7, 7, 20);
						}
					} else if (newAttack - currentAttack < 0) {
						if (GameMIDlet.self.cutImg) {
							graphics.drawImage(addDelFrames[1], 52, 90, 24);
							Utils.drawNumber(graphics, currentAttack - newAttack, 52, 90, redNumberFrames, 7, 20);
						} else {
							graphics.drawRegion(addDelImage, 7, 0, 7, 7, 0, 52, 90, 24);
							Utils.drawNumberStrip(graphics, currentAttack - newAttack, 52, 90, redNumbers, 7, 7, 20);
						}
					}
					if (newDefense - currentDefense > 0) {
						if (GameMIDlet.self.cutImg) {
							graphics.drawImage(addDelFrames[0], 52, 106, 24);
							Utils.drawNumber(graphics, newDefense - currentDefense, 52, 106, blueNumberFrames, 7, 20);
						} else {
							graphics.drawRegion(addDelImage, 0, 0, 7, 7, 0, 52, 106, 24);
							Utils.drawNumberStrip(graphics, newDefense - currentDefense, 52, 106, blueNumbers, 7, 7, 20);
						}
					} else if (newDefense - currentDefense < 0) {
						if (GameMIDlet.self.cutImg) {
							graphics.drawImage(addDelFrames[1], 52, 106, 24);
							Utils.drawNumber(graphics, currentDefense - newDefense, 52, 106, redNumberFrames, 7, 20);
						} else {
							graphics.drawRegion(addDelImage, 7, 0, 7, 7, 0, 52, 106, 24);
							Utils.drawNumberStrip(graphics, currentDefense - newDefense, 52, 106, redNumbers, 7, 7, 20);
						}
					}
					if (newMagicAttack - currentMagicAttack > 0) {
						if (GameMIDlet.self.cutImg) {
							graphics.drawImage(addDelFrames[0], 103, 90, 24);
							Utils.drawNumber(graphics, newMagicAttack - currentMagicAttack, 104, 90, blueNumberFrames, 7, 20);
						} else {
							graphics.drawRegion(addDelImage, 0, 0, 7, 7, 0, 103, 90, 24);
							Utils.drawNumberStrip(graphics, newMagicAttack - currentMagicAttack, 104, 90, blueNumbers, 7, 7, 20);
						}
					} else if (newMagicAttack - currentMagicAttack < 0) {
						if (GameMIDlet.self.cutImg) {
							graphics.drawImage(addDelFrames[1], 103, 90, 24);
							Utils.drawNumber(graphics, currentMagicAttack - newMagicAttack, 104, 90, redNumberFrames, 7, 20);
						} else {
							graphics.drawRegion(addDelImage, 7, 0, 7, 7, 0, 103, 90, 24);
							Utils.drawNumberStrip(graphics, currentMagicAttack - newMagicAttack, 104, 90, redNumbers, 7, 7, 20);
						}
					}
					if (newMagicDefense - currentMagicDefense > 0) {
						if (GameMIDlet.self.cutImg) {
							graphics.drawImage(addDelFrames[0], 103, 106, 24);
							Utils.drawNumber(graphics, newMagicDefense - currentMagicDefense, 104, 106, blueNumberFrames, 7, 20);
						} else {
							graphics.drawRegion(addDelImage, 0, 0, 7, 7, 0, 103, 106, 24);
							Utils.drawNumberStrip(graphics, newMagicDefense - currentMagicDefense, 104, 106, blueNumbers, 7, 7, 20);
						}
					} else if (newMagicDefense - currentMagicDefense < 0) {
						if (GameMIDlet.self.cutImg) {
							graphics.drawImage(addDelFrames[1], 103, 106, 24);
							Utils.drawNumber(graphics, currentMagicDefense - newMagicDefense, 104, 106, redNumberFrames, 7, 20);
						} else {
							graphics.drawRegion(addDelImage, 7, 0, 7, 7, 0, 103, 106, 24);
							Utils.drawNumberStrip(graphics, currentMagicDefense - newMagicDefense, 104, 106, redNumbers, 7, 7, 20);
						}
					}
					// The popup is drawn after the slot list so it covers it, and is then clipped
					// for its own rows.
					graphics.setColor(13421755);
					graphics.fillRoundRect(popupX, popupY, popupW, popupH, 4, 4);
					graphics.setColor(0);
					graphics.drawRoundRect(popupX, popupY, popupW, popupH, 4, 4);
					graphics.setClip(popupX, popupY, popupW, popupH);
					int popupCursorY;
					// The popup scroll follows subSlotCursor, with the cursor image height as the
					// bottom margin.
					if ((popupCursorY = popupY + subSlotCursor * Utils.lineHeight + popupScroll) < popupY) {
						int remainder = (popupY - popupCursorY) % Utils.lineHeight;
						int rows;
						if (remainder > 0) {
							rows = (popupY - popupCursorY) / Utils.lineHeight + 1;
						} else {
							rows = (popupY - popupCursorY) / Utils.lineHeight;
						}
						popupScroll = (short) (popupScroll + Utils.lineHeight * rows);
					} else if (popupCursorY + cloudCursor.getHeight() > popupY + popupH) {
						int remainder = (popupCursorY + cloudCursor.getHeight() - popupY - popupH) % Utils.lineHeight;
						int rows;
						if (remainder > 0) {
							rows = (popupCursorY + cloudCursor.getHeight() - popupY - popupH) / Utils.lineHeight + 1;
						} else {
							rows = (popupCursorY + cloudCursor.getHeight() - popupY - popupH) / Utils.lineHeight;
						}
						popupScroll = (short) (popupScroll - Utils.lineHeight * rows);
					}
					graphics.translate(0, popupScroll);
					graphics.setColor(0);
					// Row 0 is always the remove entry; allowed pieces follow from row 1.
					graphics.drawString("卸下", popupX + 5, popupY + 3, 20);
					for (int k = 0; (filteredItems != null) && (filteredItems[slotCursor] != null)
							&& (k < filteredItems[slotCursor].length); k++) {
						graphics.drawString(equipNames[(filteredItems[slotCursor][k] - 1)], popupX + 5,
								popupY + 3 + (k + 1) * Utils.lineHeight, 20);
					}
					// The clip is restored before the cursor is drawn because anchor 24
					// (TOP|RIGHT) puts the image left of popupX, outside the popup clip. The
					// translation is reapplied so the cursor still follows popupScroll.
					graphics.translate(0, -popupScroll);
					graphics.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
					graphics.translate(0, popupScroll);
					graphics.drawImage(cloudCursor, popupX + arrowOffset, popupY + 6 + subSlotCursor * Utils.lineHeight, 24);
					graphics.translate(0, -popupScroll);
					if (popupScroll < 0) {
						if (GameMIDlet.self.cutImg) {
							graphics.drawImage(arrowFrames[0], popupX + popupW / 2, popupY - 8 + arrowOffset, 17);
						} else {
							graphics.drawRegion(arrowImage, 0, 0, 11, 7, 0, popupX + popupW / 2, popupY - 8 + arrowOffset, 17);
						}
					}
					// The row count includes the remove entry, hence the plus 1.
					if ((filteredItems[slotCursor] == null ? 0 : filteredItems[slotCursor].length + 1) * Utils.lineHeight
							+ popupScroll > popupH) {
						if (GameMIDlet.self.cutImg) {
							graphics.drawImage(arrowFrames[1], popupX + popupW / 2, popupY + popupH - 2 + arrowOffset, 17);
						} else {
							graphics.drawRegion(arrowImage, 11, 0, 11, 7, 0, popupX + popupW / 2, popupY + popupH - 2 + arrowOffset, 17);
						}
					}
					graphics.setColor(0);
					// The bottom line explains the popup choice: the remove label for row 0,
					// otherwise the chosen piece's note.
					if (subSlotCursor == 0) {
						graphics.drawString("卸下", 6, GameData.screenHeight - 4, 36);
					} else if ((subSlotCursor > 0) && (filteredItems != null) && (filteredItems[slotCursor] != null)
							&& (subSlotCursor <= filteredItems[slotCursor].length)) {
						graphics.drawString(equipNotes[(filteredItems[slotCursor][(subSlotCursor - 1)] - 1)], 6,
								GameData.screenHeight - 4, 36);
					}
				}
				break;
			}
			// System menu, staff text or version text, chosen by subState.
			case 9:
				// The menu is centered in the area below the 20-pixel top. Example: a 208-pixel
				// screen, five items and a 16-pixel font give top = (208 - 20 - 80) / 2 + 20 = 74.
				if (subState == 0) {
					short top = (short) ((GameData.screenHeight - 20 - menuItems.length * Utils.font.getHeight()) / 2 + 20);
					for (int k = 0; (menuItems != null) && (k < menuItems.length); k++) {
						if (k == menuCursor) {
							Utils.drawOutlinedString(graphics, menuItems[k], GameData.screenWidth / 2, top + k * Utils.font.getHeight(),
									focusColor, 0, 17);
						} else {
							graphics.setColor(0);
							graphics.drawString(menuItems[k], GameData.screenWidth / 2, top + k * Utils.font.getHeight(), 17);
						}
						// With music allowed, the on/off state is drawn on row 1, beside the
						// toggle entry.
						if (GameMIDlet.self.allowMusic) {
							graphics.setColor(0);
							graphics.drawString(GameMIDlet.self.playMusic ? "开" : "关",
									GameData.screenWidth / 2 + Utils.font.stringWidth("声音开"), top + 1 * Utils.font.getHeight(), 17);
						}
					}
					// The x is mid-screen minus the width of a two-glyph string, the left edge of
					// a four-glyph label centered at mid-screen. Anchor 24 (TOP|RIGHT) puts the
					// cursor just left of the text.
					if (cloudCursor != null) {
						graphics.drawImage(cloudCursor, GameData.screenWidth / 2 - Utils.font.stringWidth("储存") + arrowOffset,
								top + menuCursor * Utils.font.getHeight() + 3, 24);
					}
					// The image loads on first use and is dropped when the timer runs out, so it
					// holds memory only while shown.
					if (showSaveOk) {
						if (saveOkImage == null) {
							saveOkImage = Utils.loadImage("/sys/savebar_ok.ps");
						}
						if (saveOkImage != null) {
							graphics.drawImage(saveOkImage, GameData.screenWidth / 2, GameData.screenHeight / 2, 3);
						}
						saveTimer--;
						if (saveTimer <= 0) {
							showSaveOk = false;
							saveOkImage = null;
						}
					}
				} else if (subState == 1) {
					// Lines are centered as if the block were six lines tall. Even lines use
					// focusColor and odd lines black.
					short top = (short) ((GameData.screenHeight - 20 - 6 * Utils.lineHeight) / 2 + 20);
					for (int k = 0; k < staffLines.length; k++) {
						if (k % 2 == 0) {
							graphics.setColor(focusColor);
						} else {
							graphics.setColor(0);
						}
						graphics.drawString(staffLines[k], GameData.screenWidth / 2, top + Utils.lineHeight * k, 17);
					}
				} else if (subState == 2) {
					// Anchor 65 (BASELINE|HCENTER) centers each line. The lines start at
					// mid-screen and go down one font height each.
					for (int k = 0; k < versionLines.length; k++) {
						graphics.setColor(0);
						graphics.drawString(versionLines[k], GameData.screenWidth / 2, GameData.screenHeight / 2 + Utils.font.getHeight() * k,
								65);
					}
				}
				break;
			// Shop panel: bars, title, money, the scrolled shopItems list with the quantity
			// selector on the cursor row, the note or confirmation, and the price line. Equipment
			// shops also show each hero's attack and defense change for the selected piece.
			case 10: {
				drawBar(graphics, 0, 0);
				drawBar(graphics, 0, GameData.screenHeight - Utils.font.getHeight() - 8);
				int rowY = Utils.font.getHeight() + 8;
				graphics.setColor(0);
				if (title != null) {
					graphics.drawString(title, 9, 3, 20);
				}
				if ((shopType == 3) || (shopType == 4)) {
					// Each hero column is 55 pixels wide: the sprite at 8, the icons at 24, the
					// change signs at 38 and the numbers at 49.
					for (int k = 0; k < heroes.length; k++) {
						if (heroes[k].sprite != null) {
							graphics.drawRegion(heroes[k].sprite, 0, 0, heroes[k].spriteWidth, heroes[k].spriteHeight, 0, 8 + k * 55, rowY - 3,
									20);
						}
						graphics.drawRegion(atkIcon, 0, 0, 12, 12, 0, 24 + k * 55, rowY - 1, 20);
						graphics.drawRegion(atkIcon, 12, 0, 12, 12, 0, 24 + k * 55, rowY + 15, 20);
					}
				}
				drawMoney(graphics, GameData.screenWidth - 60, 3);
				if (shopItems == null) {
					return;
				}
				savedClipX = (short) graphics.getClipX();
				savedClipY = (short) graphics.getClipY();
				savedClipW = (short) graphics.getClipWidth();
				savedClipH = (short) graphics.getClipHeight();
				graphics.setClip(listX, listY, listW, listH);
				int cursorY;
				// Cursor-following scroll with a fixed 12-pixel row margin.
				if ((cursorY = listY + shopCursor * Utils.lineHeight + scrollOffset) < listY) {
					int remainder = (listY - cursorY) % Utils.lineHeight;
					int rows;
					if (remainder > 0) {
						rows = (listY - cursorY) / Utils.lineHeight + 1;
					} else {
						rows = (listY - cursorY) / Utils.lineHeight;
					}
					scrollOffset = (short) (scrollOffset + Utils.lineHeight * rows);
				} else if (cursorY + 12 > listY + listH) {
					int remainder = (cursorY + 12 - listY - listH) % Utils.lineHeight;
					int rows;
					if (remainder > 0) {
						rows = (cursorY + 12 - listY - listH) / Utils.lineHeight + 1;
					} else {
						rows = (cursorY + 12 - listY - listH) / Utils.lineHeight;
					}
					scrollOffset = (short) (scrollOffset - Utils.lineHeight * rows);
				}
				graphics.translate(0, scrollOffset);
				for (int k = 0; (shopItems != null) && (k < shopItems.length); k++) {
					if (k == shopCursor) {
						graphics.setColor(focusColor);
					} else {
						graphics.setColor(0);
					}
					// Item shops draw the item icon; the selling item shop also shows the owned
					// count after the name.
					if (shopType == 1) {
						if (GameMIDlet.self.cutImg) {
							graphics.drawImage(equipIconFrames[5], 9, listY + 3 + k * Utils.lineHeight, 20);
						} else {
							graphics.drawRegion(equipIcons, 65, 0, 13, 13, 0, 9, listY + 3 + k * Utils.lineHeight, 20);
						}
						if (k == shopCursor) {
							Utils.drawOutlinedString(graphics, GameData.itemNames[(shopItems[k][0] - 1)], 28, listY + k * Utils.lineHeight,
									focusColor, 0, 20);
						} else {
							graphics.setColor(0);
							graphics.drawString(GameData.itemNames[(shopItems[k][0] - 1)], 28, listY + k * Utils.lineHeight, 20);
						}
					} else if (shopType == 2) {
						if (GameMIDlet.self.cutImg) {
							graphics.drawImage(equipIconFrames[5], 9, listY + 3 + k * Utils.lineHeight, 20);
						} else {
							graphics.drawRegion(equipIcons, 65, 0, 13, 13, 0, 9, listY + 3 + k * Utils.lineHeight, 20);
						}
						// In the selling item shop, a row whose id is past itemNames shows only
						// its icon.
						if (shopItems[k][0] - 1 < GameData.itemNames.length) {
							if (k == shopCursor) {
								Utils.drawOutlinedString(graphics, GameData.itemNames[(shopItems[k][0] - 1)], 28,
										listY + k * Utils.lineHeight, focusColor, 0, 20);
							} else {
								graphics.setColor(0);
								graphics.drawString(GameData.itemNames[(shopItems[k][0] - 1)], 28, listY + k * Utils.lineHeight, 20);
							}
							if (GameMIDlet.self.cutImg) {
								graphics.drawImage(addDelFrames[2], 30 + Utils.font.stringWidth(GameData.itemNames[(shopItems[k][0] - 1)]),
										listY + 5 + k * Utils.lineHeight, 20);
							} else {
								graphics.drawRegion(addDelImage, 14, 0, 7, 7, 0,
										30 + Utils.font.stringWidth(GameData.itemNames[(shopItems[k][0] - 1)]),
										listY + 5 + k * Utils.lineHeight, 20);
							}
							if (GameMIDlet.self.cutImg) {
								Utils.drawNumber(graphics, shopCounts[k],
										30 + Utils.font.stringWidth(GameData.itemNames[(shopItems[k][0] - 1)]) + 10,
										listY + 6 + k * Utils.lineHeight, whiteNumberFrames, 7, 20);
							} else {
								Utils.drawNumberStrip(graphics, shopCounts[k],
										30 + Utils.font.stringWidth(GameData.itemNames[(shopItems[k][0] - 1)]) + 10,
										listY + 6 + k * Utils.lineHeight, whiteNumbers, 7, 7, 20);
							}
						}
					} else if (shopType == 3) {
						// Equipment rows use the slot icon found through equipIconIndex.
						if (GameMIDlet.self.cutImg) {
							graphics.drawImage(equipIconFrames[(equipIconIndex[(shopItems[k][0] - 1)] - 1)], 9,
									listY + 3 + k * Utils.lineHeight, 20);
						} else {
							graphics.drawRegion(equipIcons, (equipIconIndex[(shopItems[k][0] - 1)] - 1) * 13, 0, 13, 13, 0, 9,
									listY + 3 + k * Utils.lineHeight, 20);
						}
						if (k == shopCursor) {
							Utils.drawOutlinedString(graphics, equipNames[(shopItems[k][0] - 1)], 28, listY + k * Utils.lineHeight,
									focusColor, 0, 20);
						} else {
							graphics.setColor(0);
							graphics.drawString(equipNames[(shopItems[k][0] - 1)], 28, listY + k * Utils.lineHeight, 20);
						}
					} else if (shopType == 4) {
						if (GameMIDlet.self.cutImg) {
							graphics.drawImage(equipIconFrames[(equipIconIndex[(shopItems[k][0] - 1)] - 1)], 9,
									listY + 3 + k * Utils.lineHeight, 20);
							graphics.drawImage(addDelFrames[2], 30 + Utils.font.stringWidth(equipNames[(shopItems[k][0] - 1)]),
									listY + 5 + k * Utils.lineHeight, 20);
							Utils.drawNumber(graphics, shopCounts[k], 30 + Utils.font.stringWidth(equipNames[(shopItems[k][0] - 1)]) + 10,
									listY + 6 + k * Utils.lineHeight, whiteNumberFrames, 7, 20);
						} else {
							graphics.drawRegion(equipIcons, (equipIconIndex[(shopItems[k][0] - 1)] - 1) * 13, 0, 13, 13, 0, 9,
									listY + 3 + k * Utils.lineHeight, 20);
							graphics.drawRegion(addDelImage, 14, 0, 7, 7, 0, 30 + Utils.font.stringWidth(equipNames[(shopItems[k][0] - 1)]),
									listY + 5 + k * Utils.lineHeight, 20);
							Utils.drawNumberStrip(graphics, shopCounts[k],
									30 + Utils.font.stringWidth(equipNames[(shopItems[k][0] - 1)]) + 10, listY + 6 + k * Utils.lineHeight,
									whiteNumbers, 7, 7, 20);
						}
						if (k == shopCursor) {
							Utils.drawOutlinedString(graphics, equipNames[(shopItems[k][0] - 1)], 28, listY + k * Utils.lineHeight,
									focusColor, 0, 20);
						} else {
							graphics.setColor(0);
							graphics.drawString(equipNames[(shopItems[k][0] - 1)], 28, listY + k * Utils.lineHeight, 20);
						}
					}
				}
				// The quantity sits between two arrows at the right end of the cursor row, still
				// inside the translated list.
				if (GameMIDlet.self.cutImg) {
					graphics.drawImage(arrowFrames[3], GameData.screenWidth - 36, listY + 4 + shopCursor * Utils.lineHeight, 20);
					graphics.drawImage(arrowFrames[2], GameData.screenWidth - 15, listY + 4 + shopCursor * Utils.lineHeight, 20);
					Utils.drawNumber(graphics, quantity, GameData.screenWidth - 18, listY + 6 + shopCursor * Utils.lineHeight,
							whiteNumberFrames, 7, 24);
				} else {
					graphics.drawRegion(arrowImage, 0, 0, 11, 7, Sprite.TRANS_ROT270, GameData.screenWidth - 36, listY + 4 + shopCursor * Utils.lineHeight,
							20);
					graphics.drawRegion(arrowImage, 0, 0, 11, 7, Sprite.TRANS_ROT90, GameData.screenWidth - 15, listY + 4 + shopCursor * Utils.lineHeight,
							20);
					Utils.drawNumberStrip(graphics, quantity, GameData.screenWidth - 18, listY + 6 + shopCursor * Utils.lineHeight,
							whiteNumbers, 7, 7, 24);
				}
				graphics.translate(0, -scrollOffset);
				graphics.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
				if (scrollOffset < 0) {
					if (GameMIDlet.self.cutImg) {
						graphics.drawImage(arrowFrames[0], GameData.screenWidth / 2, listY - 5 + arrowOffset, 17);
					} else {
						graphics.drawRegion(arrowImage, 0, 0, 11, 7, 0, GameData.screenWidth / 2, listY - 5 + arrowOffset, 17);
					}
				}
				if (shopItems.length * Utils.lineHeight + scrollOffset > listH) {
					if (GameMIDlet.self.cutImg) {
						graphics.drawImage(arrowFrames[1], GameData.screenWidth / 2, listY + listH + arrowOffset, 17);
					} else {
						graphics.drawRegion(arrowImage, 11, 0, 11, 7, 0, GameData.screenWidth / 2, listY + listH + arrowOffset, 17);
					}
				}
				graphics.setColor(0);
				if ((shopType == 1) || (shopType == 2)) {
					// Shown only outside the confirmation. A unit price of 0 adds a suffix to the
					// note. In the buying item shop, the owned count follows in brackets.
					if ((confirmMode == 0) && (shopItems[shopCursor][0] - 1 < GameData.itemNotes.length)) {
						if (shopItems[shopCursor][1] > 0) {
							graphics.drawString(GameData.itemNotes[(shopItems[shopCursor][0] - 1)], 7, GameData.screenHeight - 4, 36);
						} else {
							graphics.drawString(new StringBuffer().append(GameData.itemNotes[(shopItems[shopCursor][0] - 1)]).append("(非卖品)")
									.toString(), 7, GameData.screenHeight - 4, 36);
						}
						if ((shopType == 1) && (shopCounts[shopCursor] > 0)) {
							graphics.drawString(new StringBuffer().append("(").append(shopCounts[shopCursor]).append(")").toString(),
									7 + Utils.font.stringWidth(GameData.itemNotes[(shopItems[shopCursor][0] - 1)]), GameData.screenHeight - 4,
									36);
						}
					}
				} else if ((shopType == 3) || (shopType == 4)) {
					if (confirmMode == 0) {
						graphics.drawString(equipNotes[(shopItems[shopCursor][0] - 1)], 7, GameData.screenHeight - 4, 36);
						if ((shopType == 3) && (shopCounts[shopCursor] > 0)) {
							graphics.drawString(new StringBuffer().append("(").append(shopCounts[shopCursor]).append(")").toString(),
									7 + Utils.font.stringWidth(equipNotes[(shopItems[shopCursor][0] - 1)]), GameData.screenHeight - 4, 36);
						}
					}
					// Heroes who cannot wear the piece's type are skipped. Each other hero is
					// compared with what it wears in the same slot, found through equipIconIndex
					// minus 1.
					for (int k = 0; (heroes != null) && (k < heroes.length); k++) {
						byte equipType = equipTypes[(shopItems[shopCursor][0] - 1)];
						if ((heroes[k].allowedEquipTypes == null) || (Utils.contains(heroes[k].allowedEquipTypes, equipType))) {
							int currentAttack = heroes[k].equipment[(equipIconIndex[(shopItems[shopCursor][0] - 1)] - 1)] == 0 ? 0
									: GameData.getEquipAttack(heroes[k].equipment[(equipIconIndex[(shopItems[shopCursor][0] - 1)] - 1)]);
							int currentDefense = heroes[k].equipment[(equipIconIndex[(shopItems[shopCursor][0] - 1)] - 1)] == 0 ? 0
									: GameData.getEquipDefense(heroes[k].equipment[(equipIconIndex[(shopItems[shopCursor][0] - 1)] - 1)]);
							int newAttack = GameData.getEquipAttack(shopItems[shopCursor][0]);
							int newDefense = GameData.getEquipDefense(shopItems[shopCursor][0]);
							// The using icon goes on the attack row when the piece has attack,
							// otherwise on the defense row.
							if (shopItems[shopCursor][0] == heroes[k].equipment[(equipIconIndex[(shopItems[shopCursor][0] - 1)] - 1)]) {
								if (newAttack > 0) {
									graphics.drawImage(equipUsingIcon, 38 + k * 55, rowY, 20);
								} else {
									graphics.drawImage(equipUsingIcon, 38 + k * 55, rowY + 15, 20);
								}
							}
							if (newAttack - currentAttack > 0) {
								if (GameMIDlet.self.cutImg) {
									graphics.drawImage(addDelFrames[0], 38 + k * 55, rowY + 1, 20);
									Utils.drawNumber(graphics, newAttack - currentAttack, 49 + k * 55, rowY, blueNumberFrames, 7, 20);
								} else {
									graphics.drawRegion(addDelImage, 0, 0, 7, 7, 0, 38 + k * 55, rowY + 1, 20);
									Utils.drawNumberStrip(graphics, newAttack - currentAttack, 49 + k * 55, rowY, blueNumbers, 7, 7, 20);
								}
							} else if (newAttack - currentAttack < 0) {
								if (GameMIDlet.self.cutImg) {
									graphics.drawImage(addDelFrames[1], 38 + k * 55, rowY + 1, 20);
									Utils.drawNumber(graphics, currentAttack - newAttack, 49 + k * 55, rowY, redNumberFrames, 7, 20);
								} else {
									graphics.drawRegion(addDelImage, 7, 0, 7, 7, 0, 38 + k * 55, rowY + 1, 20);
									Utils.drawNumberStrip(graphics, currentAttack - newAttack, 49 + k * 55, rowY, redNumbers, 7, 7, 20);
								}
							}
							if (newDefense - currentDefense > 0) {
								if (GameMIDlet.self.cutImg) {
									graphics.drawImage(addDelFrames[0], 38 + k * 55, rowY + 18, 20);
									Utils.drawNumber(graphics, newDefense - currentDefense, 49 + k * 55, rowY + 17, blueNumberFrames, 7, 20);
								} else {
									graphics.drawRegion(addDelImage, 0, 0, 7, 7, 0, 38 + k * 55, rowY + 16, 20);
									Utils.drawNumberStrip(graphics, newDefense - currentDefense, 49 + k * 55, rowY + 17, blueNumbers, 7, 7, 20);
								}
							} else if (newDefense - currentDefense < 0) {
								if (GameMIDlet.self.cutImg) {
									graphics.drawImage(addDelFrames[1], 38 + k * 55, rowY + 18, 20);
									Utils.drawNumber(graphics, currentDefense - newDefense, 49 + k * 55, rowY + 17, redNumberFrames, 7, 20);
								} else {
									graphics.drawRegion(addDelImage, 7, 0, 7, 7, 0, 38 + k * 55, rowY + 16, 20);
									Utils.drawNumberStrip(graphics, currentDefense - newDefense, 49 + k * 55, rowY + 17, redNumbers, 7, 7, 20);
								}
							}
						}
					}
				}
				graphics.setColor(0);
				// Anchor 40 (BOTTOM|RIGHT) ends the price line at the right edge, just above the
				// bottom bar. Example: unit price 50 and quantity 3 show a total of 150.
				graphics.drawString(new StringBuffer().append("单价:").append(shopItems[shopCursor][1]).append(" 总价:")
						.append(shopItems[shopCursor][1] * quantity).toString(), GameData.screenWidth - 3,
						GameData.screenHeight - Utils.font.getHeight() - 8, 40);
				// The question states the total and whether it is a buy or a sell. yesNoChoice 1
				// highlights the first answer and puts the cursor beside it.
				if (confirmMode == 1) {
					if (shopType == 1) {
						graphics.drawString(new StringBuffer().append("一共").append(shopItems[shopCursor][1] * quantity).append("元,是否买入？")
								.toString(), 7, GameData.screenHeight - 22, 20);
					} else if (shopType == 3) {
						graphics.drawString(new StringBuffer().append("一共").append(shopItems[shopCursor][1] * quantity).append("元,是否买入？")
								.toString(), 7, GameData.screenHeight - 22, 20);
					} else if (shopType == 2) {
						graphics.drawString(new StringBuffer().append("一共").append(shopItems[shopCursor][1] * quantity).append("元,是否卖出？")
								.toString(), 7, GameData.screenHeight - 22, 20);
					} else if (shopType == 4) {
						graphics.drawString(new StringBuffer().append("一共").append(shopItems[shopCursor][1] * quantity).append("元,是否卖出？")
								.toString(), 7, GameData.screenHeight - 22, 20);
					}
					if (yesNoChoice == 1) {
						Utils.drawOutlinedString(graphics, "是", GameData.screenWidth - 22, GameData.screenHeight - 45, focusColor, 0, 40);
						graphics.setColor(0);
						graphics.drawString("否", GameData.screenWidth - 2, GameData.screenHeight - 45, 40);
						graphics.drawImage(cloudCursor, GameData.screenWidth - 22 - 15 + arrowOffset, GameData.screenHeight - 45, 40);
					} else {
						graphics.setColor(0);
						graphics.drawString("是", GameData.screenWidth - 22, GameData.screenHeight - 45, 40);
						Utils.drawOutlinedString(graphics, "否", GameData.screenWidth - 2, GameData.screenHeight - 45, focusColor, 0, 40);
						graphics.drawImage(cloudCursor, GameData.screenWidth - 2 - 15 + arrowOffset, GameData.screenHeight - 45, 40);
					}
				}
				break;
			}
			// Hiring panel: a name column, an affinity column, the cursor, and the selected row's
			// level description scrolling along the bottom line.
			case 11: {
				drawBar(graphics, 0, 0);
				drawBar(graphics, 0, GameData.screenHeight - Utils.font.getHeight() - 8);
				graphics.setColor(0);
				if (title != null) {
					graphics.drawString(title, 9, 3, 20);
				}
				graphics.setColor(focusColor);
				// Column headers sit one line above the list. The second is right-aligned at the
				// list's right edge (anchor 24).
				graphics.drawString("名字", listX, listY - Utils.lineHeight, 20);
				graphics.drawString("好感", listX + listW, listY - Utils.lineHeight, 24);
				graphics.setColor(0);
				savedClipX = (short) graphics.getClipX();
				savedClipY = (short) graphics.getClipY();
				savedClipW = (short) graphics.getClipWidth();
				savedClipH = (short) graphics.getClipHeight();
				int cursorY;
				// The same cursor-following scroll, with listIndex as the row and the cursor image
				// height as the margin.
				if ((cursorY = listY + listIndex * Utils.lineHeight + scrollOffset) < listY) {
					int remainder = (listY - cursorY) % Utils.lineHeight;
					int rows;
					if (remainder > 0) {
						rows = (listY - cursorY) / Utils.lineHeight + 1;
					} else {
						rows = (listY - cursorY) / Utils.lineHeight;
					}
					scrollOffset = (short) (scrollOffset + Utils.lineHeight * rows);
				} else if (cursorY + cloudCursor.getHeight() > listY + listH) {
					int remainder = (cursorY + cloudCursor.getHeight() - listY - listH) % Utils.lineHeight;
					int rows;
					if (remainder > 0) {
						rows = (cursorY + cloudCursor.getHeight() - listY - listH) / Utils.lineHeight + 1;
					} else {
						rows = (cursorY + cloudCursor.getHeight() - listY - listH) / Utils.lineHeight;
					}
					scrollOffset = (short) (scrollOffset - Utils.lineHeight * rows);
				}
				graphics.setClip(listX, listY, listW, listH);
				graphics.translate(0, scrollOffset);
				for (int k = 0; (characterIds != null) && (k < characterIds.length); k++) {
					if (subType == 1) {
						// hireable was filled in enterState for subType 1 only, and is read only
						// in that branch.
						if (hireable[k]) {
							graphics.drawString(new StringBuffer().append(GameData.characterNames[(characterIds[k] - 1)]).append("(可雇佣)").toString(),
									listX, listY + Utils.lineHeight * k, 20);
						} else {
							graphics.drawString(new StringBuffer().append(GameData.characterNames[(characterIds[k] - 1)]).append("(需购买)").toString(),
									listX, listY + Utils.lineHeight * k, 20);
						}
					} else {
						graphics.drawString(GameData.characterNames[(characterIds[k] - 1)], listX, listY + Utils.lineHeight * k, 20);
					}
					// Affinity values are right-aligned in the second column.
					graphics.drawString(String.valueOf(affinities[k]), listX + listW, listY + Utils.lineHeight * k, 24);
				}
				graphics.translate(0, -scrollOffset);
				graphics.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
				graphics.setColor(0);
				// Scrolling description line at the bottom
				graphics.setClip(6, GameData.screenHeight - 4 - Utils.font.getHeight(), GameData.screenWidth - 12, Utils.font.getHeight());
				// Marquee: the text is drawn at marqueeX, which moves left 2 pixels each frame
				// until the text has fully left, then restarts. Example: on a 176-pixel screen,
				// 300-pixel text restarts after 239 frames.
				if ((levelDescriptions != null) && (levelDescriptions[listIndex] != null)) {
					graphics.drawString(levelDescriptions[listIndex], marqueeX, GameData.screenHeight - 4, 36);
					marqueeX = (short) (marqueeX - 2);
					if (marqueeX < marqueeLimit) {
						marqueeX = marqueeStart;
					}
				}
				graphics.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
				if (scrollOffset < 0) {
					if (GameMIDlet.self.cutImg) {
						graphics.drawImage(arrowFrames[0], listX + listW / 2, listY - 5 + arrowOffset, 17);
					} else {
						graphics.drawRegion(arrowImage, 0, 0, 11, 7, 0, listX + listW / 2, listY - 5 + arrowOffset, 17);
					}
				}
				if ((characterIds != null) && (characterIds.length * Utils.lineHeight + scrollOffset > listH)) {
					if (GameMIDlet.self.cutImg) {
						graphics.drawImage(arrowFrames[1], listX + listW / 2, listY + listH + arrowOffset, 17);
					} else {
						graphics.drawRegion(arrowImage, 11, 0, 11, 7, 0, listX + listW / 2, listY + listH + arrowOffset, 17);
					}
				}
				// The cursor follows listIndex and the scroll, left of the names (anchor 24).
				if ((characterIds != null) && (cloudCursor != null)) {
					graphics.drawImage(cloudCursor, listX + arrowOffset, 5 + listY + Utils.lineHeight * listIndex + scrollOffset, 24);
				}
				break;
			}
			// Crafting panel: material rows with counts, the cursor in steps 1 and 2, and a prompt
			// or result on the bottom line.
			case 12:
				drawBar(graphics, 0, 0);
				drawBar(graphics, 0, GameData.screenHeight - Utils.font.getHeight() - 8);
				graphics.setColor(0);
				if (title != null) {
					graphics.drawString(title, 9, 3, 20);
				}
				if (materialList != null) {
					savedClipX = (short) graphics.getClipX();
					savedClipY = (short) graphics.getClipY();
					savedClipW = (short) graphics.getClipWidth();
					savedClipH = (short) graphics.getClipHeight();
					graphics.setClip(listX, listY, listW, listH);
					int cursorY;
					if ((cursorY = listY + materialCursor * Utils.lineHeight + scrollOffset) < listY) {
						int remainder = (listY - cursorY) % Utils.lineHeight;
						int rows;
						if (remainder > 0) {
							rows = (listY - cursorY) / Utils.lineHeight + 1;
						} else {
							rows = (listY - cursorY) / Utils.lineHeight;
						}
						scrollOffset = (short) (scrollOffset + Utils.lineHeight * rows);
					} else if (cursorY + cloudCursor.getHeight() > listY + listH) {
						int remainder = (cursorY + cloudCursor.getHeight() - listY - listH) % Utils.lineHeight;
						int rows;
						if (remainder > 0) {
							rows = (cursorY + cloudCursor.getHeight() - listY - listH) / Utils.lineHeight + 1;
						} else {
							rows = (cursorY + cloudCursor.getHeight() - listY - listH) / Utils.lineHeight;
						}
						scrollOffset = (short) (scrollOffset - Utils.lineHeight * rows);
					}
					graphics.translate(0, scrollOffset);
					for (int k = 0; (materialList != null) && (k < materialList.length); k++) {
						if (GameMIDlet.self.cutImg) {
							graphics.drawImage(equipIconFrames[5], listX, listY + 2 + k * Utils.lineHeight, 20);
						} else {
							graphics.drawRegion(equipIcons, 65, 0, 13, 13, 0, listX, listY + 2 + k * Utils.lineHeight, 20);
						}
						// The cursor row and the other rows differ in color; a highlighted pick
						// overrides both.
						if (materialCursor == k) {
							graphics.setColor(16776960);
						} else {
							graphics.setColor(16579813);
						}
						if (((firstHighlight >= 0) && (k == firstHighlight)) || ((secondHighlight >= 0) && (k == secondHighlight))) {
							graphics.setColor(16628595);
						}
						// Ids up to itemNames.length get a name and count; others get a fallback
						// label.
						if (materialList[k][0] <= GameData.itemNames.length) {
							graphics.drawString(GameData.itemNames[(materialList[k][0] - 1)], listX + 15, listY + k * Utils.lineHeight, 20);
							if (GameMIDlet.self.cutImg) {
								graphics.drawImage(addDelFrames[2], listX + 15 + Utils.font.stringWidth(GameData.itemNames[(materialList[k][0] - 1)]),
										listY + 5 + k * Utils.lineHeight, 20);
								Utils.drawNumber(graphics, materialList[k][1],
										listX + 15 + Utils.font.stringWidth(GameData.itemNames[(materialList[k][0] - 1)]) + 10,
										listY + 5 + k * Utils.lineHeight, whiteNumberFrames, 7, 20);
							} else {
								graphics.drawRegion(addDelImage, 14, 0, 7, 7, 0,
										listX + 15 + Utils.font.stringWidth(GameData.itemNames[(materialList[k][0] - 1)]),
										listY + 5 + k * Utils.lineHeight, 20);
								Utils.drawNumberStrip(graphics, materialList[k][1],
										listX + 15 + Utils.font.stringWidth(GameData.itemNames[(materialList[k][0] - 1)]) + 10,
										listY + 5 + k * Utils.lineHeight, whiteNumbers, 7, 7, 20);
							}
						} else {
							graphics.drawString("未知物品", listX + 15, listY + k * Utils.lineHeight, 20);
						}
					}
					graphics.translate(0, -scrollOffset);
					graphics.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
					// The cursor is drawn after the clip is restored, with the scroll reapplied,
					// because anchor 24 places it left of listX.
					if ((craftMode == 1) || (craftMode == 2)) {
						graphics.translate(0, scrollOffset);
						if (GameMIDlet.self.cutImg) {
							graphics.drawImage(cloudCursor, listX + arrowOffset, listY + 4 + materialCursor * Utils.lineHeight, 24);
						} else {
							graphics.drawRegion(cloudCursor, 0, 0, 19, 11, 0, listX + arrowOffset, listY + 4 + materialCursor * Utils.lineHeight,
									24);
						}
						graphics.translate(0, -scrollOffset);
					}
					if (scrollOffset < 0) {
						if (GameMIDlet.self.cutImg) {
							graphics.drawImage(arrowFrames[0], listX + listW / 2 - listX / 2, listY - 10 + arrowOffset, 20);
						} else {
							graphics.drawRegion(arrowImage, 0, 0, 11, 7, 0, listX + listW / 2 - listX / 2, listY - 10 + arrowOffset, 20);
						}
					}
					if ((materialList == null ? 0 : materialList.length * Utils.lineHeight + scrollOffset) > listH) {
						if (GameMIDlet.self.cutImg) {
							graphics.drawImage(arrowFrames[1], listX + listW / 2 - listX / 2, listY + listH + arrowOffset, 20);
						} else {
							graphics.drawRegion(arrowImage, 11, 0, 11, 7, 0, listX + listW / 2 - listX / 2, listY + listH + arrowOffset, 20);
						}
					}
					graphics.setColor(0);
					if (craftMode == 1) {
						graphics.drawString("请选择一项素材", 7, GameData.screenHeight - 4, 36);
					} else if (craftMode == 2) {
						graphics.drawString("请选择与之合成的素材", 7, GameData.screenHeight - 4, 36);
					} else if (craftMode == 3) {
						// Mode 3 shows the crafted item, else the crafted equipment, else a
						// failure. Both ids are 1-based, and 0 means none.
						if (craftedItemId > 0) {
							graphics.drawString(new StringBuffer().append("合成出了").append(GameData.itemNames[(craftedItemId - 1)]).toString(), 7,
									GameData.screenHeight - 4, 36);
						} else if (craftedEquipId > 0) {
							graphics.drawString(new StringBuffer().append("合成出了").append(equipNames[(craftedEquipId - 1)]).toString(), 7,
									GameData.screenHeight - 4, 36);
						} else {
							graphics.drawString("合成失败", 7, GameData.screenHeight - 4, 36);
						}
					}
				}
				break;
			// Item-list variant for shop types 1 and 2 with no confirmation. It keeps the quantity
			// selector on the cursor row and the owned count after the note.
			case 13: {
				drawBar(graphics, 0, 0);
				drawBar(graphics, 0, GameData.screenHeight - Utils.font.getHeight() - 8);
				graphics.setColor(0);
				if (title != null) {
					graphics.drawString(title, 9, 3, 20);
				}
				if (shopItems == null) {
					return;
				}
				savedClipX = (short) graphics.getClipX();
				savedClipY = (short) graphics.getClipY();
				savedClipW = (short) graphics.getClipWidth();
				savedClipH = (short) graphics.getClipHeight();
				graphics.setClip(listX, listY, listW, listH);
				int cursorY;
				if ((cursorY = listY + shopCursor * Utils.lineHeight + scrollOffset) < listY) {
					int remainder = (listY - cursorY) % Utils.lineHeight;
					int rows;
					if (remainder > 0) {
						rows = (listY - cursorY) / Utils.lineHeight + 1;
					} else {
						rows = (listY - cursorY) / Utils.lineHeight;
					}
					scrollOffset = (short) (scrollOffset + Utils.lineHeight * rows);
				} else if (cursorY + 12 > listY + listH) {
					int remainder = (cursorY + 12 - listY - listH) % Utils.lineHeight;
					int rows;
					if (remainder > 0) {
						rows = (cursorY + 12 - listY - listH) / Utils.lineHeight + 1;
					} else {
						rows = (cursorY + 12 - listY - listH) / Utils.lineHeight;
					}
					scrollOffset = (short) (scrollOffset - Utils.lineHeight * rows);
				}
				graphics.translate(0, scrollOffset);
				for (int k = 0; (shopItems != null) && (k < shopItems.length); k++) {
					if (k == shopCursor) {
						graphics.setColor(focusColor);
					} else {
						graphics.setColor(0);
					}
					if (GameMIDlet.self.cutImg) {
						graphics.drawImage(equipIconFrames[5], 9, listY + 3 + k * Utils.lineHeight, 20);
					} else {
						graphics.drawRegion(equipIcons, 65, 0, 13, 13, 0, 9, listY + 3 + k * Utils.lineHeight, 20);
					}
					graphics.drawString(GameData.itemNames[(shopItems[k][0] - 1)], 28, listY + k * Utils.lineHeight, 20);
				}
				if (GameMIDlet.self.cutImg) {
					graphics.drawImage(arrowFrames[3], GameData.screenWidth - 36, listY + 4 + shopCursor * Utils.lineHeight, 20);
					graphics.drawImage(arrowFrames[2], GameData.screenWidth - 15, listY + 4 + shopCursor * Utils.lineHeight, 20);
					Utils.drawNumber(graphics, quantity, GameData.screenWidth - 18, listY + 6 + shopCursor * Utils.lineHeight,
							whiteNumberFrames, 7, 24);
				} else {
					graphics.drawRegion(arrowImage, 0, 0, 11, 7, Sprite.TRANS_ROT270, GameData.screenWidth - 36, listY + 4 + shopCursor * Utils.lineHeight,
							20);
					graphics.drawRegion(arrowImage, 0, 0, 11, 7, Sprite.TRANS_ROT90, GameData.screenWidth - 15, listY + 4 + shopCursor * Utils.lineHeight,
							20);
					Utils.drawNumberStrip(graphics, quantity, GameData.screenWidth - 18, listY + 6 + shopCursor * Utils.lineHeight,
							whiteNumbers, 7, 7, 24);
				}
				graphics.translate(0, -scrollOffset);
				graphics.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
				if (scrollOffset < 0) {
					if (GameMIDlet.self.cutImg) {
						graphics.drawImage(arrowFrames[0], GameData.screenWidth / 2, listY - 5 + arrowOffset, 17);
					} else {
						graphics.drawRegion(arrowImage, 0, 0, 11, 7, 0, GameData.screenWidth / 2, listY - 5 + arrowOffset, 17);
					}
				}
				if (shopItems.length * Utils.lineHeight + scrollOffset > listH) {
					if (GameMIDlet.self.cutImg) {
						graphics.drawImage(arrowFrames[1], GameData.screenWidth / 2, listY + listH + arrowOffset, 17);
					} else {
						graphics.drawRegion(arrowImage, 11, 0, 11, 7, 0, GameData.screenWidth / 2, listY + listH + arrowOffset, 17);
					}
				}
				graphics.setColor(0);
				if (shopItems[shopCursor][0] - 1 < GameData.itemNotes.length) {
					graphics.drawString(GameData.itemNotes[(shopItems[shopCursor][0] - 1)], 7, GameData.screenHeight - 4, 36);
					if (shopCounts[shopCursor] > 0) {
						graphics.drawString(new StringBuffer().append("(").append(shopCounts[shopCursor]).append(")").toString(),
								7 + Utils.font.stringWidth(GameData.itemNotes[(shopItems[shopCursor][0] - 1)]), GameData.screenHeight - 4, 36);
					}
				}
				break;
			}
			// Level-limit offer: levelLines in outlined text, and a yes or no choice at the bottom
			// right.
			case 14:
				drawBar(graphics, 0, 0);
				drawBar(graphics, 0, GameData.screenHeight - Utils.font.getHeight() - 8);
				graphics.setColor(0);
				if (title != null) {
					graphics.drawString(title, 9, 3, 20);
				}
				// The lines start at listY, one font height apart.
				for (int k = 0; (levelLines != null) && (k < levelLines.length); k++) {
					Utils.drawOutlinedString(graphics, levelLines[k], 5, listY + k * Utils.font.getHeight(), 0, 16777215, 20);
				}
				if (yesNoChoice == 1) {
					graphics.setColor(focusColor);
					graphics.drawString("是", GameData.screenWidth - 22, GameData.screenHeight - 2, 40);
					graphics.setColor(0);
					graphics.drawString("否", GameData.screenWidth - 2, GameData.screenHeight - 2, 40);
					graphics.drawImage(cloudCursor, GameData.screenWidth - 22 - 15 + arrowOffset, GameData.screenHeight - 2, 40);
				} else {
					graphics.setColor(0);
					graphics.drawString("是", GameData.screenWidth - 22, GameData.screenHeight - 2, 40);
					graphics.setColor(focusColor);
					graphics.drawString("否", GameData.screenWidth - 2, GameData.screenHeight - 2, 40);
					graphics.drawImage(cloudCursor, GameData.screenWidth - 2 - 15 + arrowOffset, GameData.screenHeight - 2, 40);
				}
				break;
			}
		}
		// Overlays come after the panel so they cover it.
		if (showDialog) {
			paintDialog(graphics);
		}
		// The notice box is sized from a string two glyphs longer than the text drawn, which
		// leaves a margin. The text is centered at the top.
		if (SmsSender.sending) {
			graphics.setColor(13225382);
			graphics.fillRoundRect(GameData.screenWidth / 2 - Utils.font.stringWidth("发送短信中请等待啊啊") / 2, 5,
					Utils.font.stringWidth("发送短信中请等待啊啊"), Utils.font.getHeight(), 4, 4);
			graphics.setColor(0);
			graphics.drawRoundRect(GameData.screenWidth / 2 - Utils.font.stringWidth("发送短信中请等待啊啊") / 2, 5,
					Utils.font.stringWidth("发送短信中请等待啊啊"), Utils.font.getHeight(), 4, 4);
			Utils.drawOutlinedString(graphics, "发送短信中请等待", GameData.screenWidth / 2, 5, 0, 16777215, 17);
		}
		// The message box adds two glyph widths in the same way. messageTimer drops once per
		// painted frame; at 0 the message hides and input is enabled again, so a message lasts 20
		// frames from displayMessage.
		if (showMessage) {
			if (message != null) {
				graphics.setColor(13225382);
				graphics.fillRoundRect(
						GameData.screenWidth / 2 - Utils.font.stringWidth(new StringBuffer().append(message).append("啊啊").toString()) / 2, 5,
						Utils.font.stringWidth(new StringBuffer().append(message).append("啊啊").toString()), Utils.font.getHeight(), 4, 4);
				graphics.setColor(0);
				graphics.drawRoundRect(
						GameData.screenWidth / 2 - Utils.font.stringWidth(new StringBuffer().append(message).append("啊啊").toString()) / 2, 5,
						Utils.font.stringWidth(new StringBuffer().append(message).append("啊啊").toString()), Utils.font.getHeight(), 4, 4);
				Utils.drawOutlinedString(graphics, message, GameData.screenWidth / 2, 5, 0, 16777215, 17);
			}
			messageTimer = (byte) (messageTimer - 1);
			if (messageTimer <= 0) {
				showMessage = false;
				inputEnabled = true;
			}
		}
	}

	/**
	 * Collects the inventory rows usable for crafting: any item of type 3, plus ids 3, 4, 6, 30
	 * and 31. Vector.copyInto copies references, so materialList rows are the same short[] objects
	 * as the itemInventory rows.
	 */
	public final void buildMaterialList() {
		Vector materials = new Vector();
		for (int i = 0; (GameData.itemInventory != null) && (i < GameData.itemInventory.length); i++) {
			// itemTypes is read at id minus 1, so every inventory id must be at least 1.
			if ((GameData.itemTypes[(GameData.itemInventory[i][0] - 1)] == 3) || (GameData.itemInventory[i][0] == 3)
					|| (GameData.itemInventory[i][0] == 4) || (GameData.itemInventory[i][0] == 6) || (GameData.itemInventory[i][0] == 30)
					|| (GameData.itemInventory[i][0] == 31)) {
				materials.addElement(GameData.itemInventory[i]);
			}
		}
		// An empty result becomes null, and the crafting panel then draws no list.
		if (materials.size() > 0) {
			materialList = new short[materials.size()][2];
			materials.copyInto(materialList);
		} else {
			materialList = null;
		}
	}

	/**
	 * A 55x17 box at (x, y) holding the coin icon and GameData.money, ending 5 pixels from the
	 * box's right edge. The coin icon loads on first use.
	 */
	private void drawMoney(Graphics graphics, int x, int y) {
		graphics.setColor(14540236);
		graphics.fillRoundRect(x, y, 55, 17, 4, 4);
		graphics.setColor(3355477);
		graphics.drawRoundRect(x, y, 55, 17, 4, 4);
		graphics.setColor(12794422);
		if (coinIcon == null) {
			coinIcon = Utils.loadImage("/sys/coin.ps");
		}
		graphics.drawImage(coinIcon, x + 5, y + 5, 20);
		if (GameMIDlet.self.cutImg) {
			Utils.drawNumber(graphics, GameData.money, x + 55 - 5, y + 6, whiteNumberFrames, 7, 24);
		} else {
			Utils.drawNumberStrip(graphics, GameData.money, x + 55 - 5, y + 6, whiteNumbers, 7, 7, 24);
		}
	}

	/**
	 * Draws a bar across the whole screen width, one font height plus 8 pixels tall, starting at
	 * y.
	 */
	public static void drawBar(Graphics graphics, int x, int y) {
		graphics.setColor(13225382);
		graphics.fillRoundRect(0, y, GameData.screenWidth, Utils.font.getHeight() + 8, 4, 4);
		graphics.setColor(0);
		graphics.drawRoundRect(0, y, GameData.screenWidth, Utils.font.getHeight() + 8, 4, 4);
	}

	/**
	 * The layout depends on screen width. Below 176 pixels, the name and 64-pixel gauges go on the
	 * left with no portrait. From 176 up, the portrait is at the left, the name is centered under
	 * it, and wider gauges sit to its right. The level block is 45 pixels from the right in both
	 * layouts.
	 */
	private void drawHeroRow(Graphics graphics, Hero hero, int x, int y) {
		if (GameData.screenWidth < 176) {
			graphics.setColor(0);
			graphics.drawString(hero.name, 10, y, 20);
			if (GameMIDlet.self.cutImg) {
				drawGauges(graphics, hero, whiteNumberFrames, 64, 10, y + 18);
			} else {
				drawGaugesFromStrip(graphics, hero, whiteNumbers, 64, 10, y + 18);
			}
			drawLevelInfo(graphics, hero, GameData.screenWidth - 45, y + 3);
		} else if (GameData.screenWidth >= 176) {
			if (hero.portrait != null) {
				graphics.drawImage(hero.portrait, 10, y + 3, 20);
			}
			graphics.setColor(0);
			graphics.drawString(hero.name, 36, y + 29, 17);
			if (GameMIDlet.self.cutImg) {
				drawGauges(graphics, hero, whiteNumberFrames, GameData.screenWidth - 112, 62, y + 20);
			} else {
				drawGaugesFromStrip(graphics, hero, whiteNumbers, GameData.screenWidth - 112, 62, y + 20);
			}
			drawLevelInfo(graphics, hero, GameData.screenWidth - 45, y + 3);
		}
	}

	/**
	 * Draws the two icons and the first three stats as numbers 40 pixels right of x, at 1, 16 and
	 * 30 pixels below y.
	 */
	private void drawLevelInfo(Graphics graphics, Hero hero, int x, int y) {
		graphics.drawImage(lvIcon, x, y, 20);
		graphics.drawImage(expIcon, x, y + 21, 20);
		if (GameMIDlet.self.cutImg) {
			Utils.drawNumber(graphics, hero.stats[0], x + 40, y + 1, whiteNumberFrames, 7, 24);
		} else {
			Utils.drawNumberStrip(graphics, hero.stats[0], x + 40, y + 1, whiteNumbers, 7, 7, 24);
		}
		if (GameMIDlet.self.cutImg) {
			Utils.drawNumber(graphics, hero.stats[1], x + 40, y + 16, whiteNumberFrames, 7, 24);
		} else {
			Utils.drawNumberStrip(graphics, hero.stats[1], x + 40, y + 16, whiteNumbers, 7, 7, 24);
		}
		if (GameMIDlet.self.cutImg) {
			Utils.drawNumber(graphics, hero.stats[2], x + 40, y + 30, whiteNumberFrames, 7, 24);
		} else {
			Utils.drawNumberStrip(graphics, hero.stats[2], x + 40, y + 30, whiteNumbers, 7, 7, 24);
		}
	}

	/**
	 * Draws two gauges, one for stats[3] of stats[4] and one for stats[5] of stats[6]. The filled
	 * length is the value times (width - 2) divided by the maximum. Example: 30 of 60 at width 64
	 * fills 31 pixels. Each gauge is an outlined box with a dark two-line track and a bright fill,
	 * and its numbers sit above it, split by a short slanted line at the middle.
	 */
	public static void drawGaugesFromStrip(Graphics graphics, Hero hero, Image image, int width, int x, int y) {
		short hpWidth = (short) (hero.stats[3] * (width - 2) / hero.stats[4]);
		short mpWidth = (short) (hero.stats[5] * (width - 2) / hero.stats[6]);
		int hpX = x;
		int hpY = y + 8;
		int mpX = x;
		int mpY = y + 21;
		graphics.setColor(3539200);
		graphics.drawLine(x + width / 2 - 2, y + 6, x + width / 2 + 2, y + 2);
		graphics.drawLine(x + width / 2 - 2, y + 19, x + width / 2 + 2, y + 15);
		graphics.setColor(5709583);
		graphics.drawRect(hpX, hpY, width, 3);
		graphics.drawRect(mpX, mpY, width, 3);
		graphics.setColor(9830400);
		graphics.drawLine(hpX + 1, hpY + 1, hpX + 1 + width - 2, hpY + 1);
		graphics.drawLine(hpX + 1, hpY + 2, hpX + 1 + width - 2, hpY + 2);
		graphics.setColor(2509969);
		graphics.drawLine(mpX + 1, mpY + 1, mpX + 1 + width - 2, mpY + 1);
		graphics.drawLine(mpX + 1, mpY + 2, mpX + 1 + width - 2, mpY + 2);
		// A zero or negative length skips the fill and leaves only the track.
		if (hpWidth > 0) {
			graphics.setColor(16764108);
			graphics.drawLine(hpX + 1, hpY + 1, hpX + 1 + hpWidth, hpY + 1);
			graphics.setColor(16742006);
			graphics.drawLine(hpX + 1, hpY + 2, hpX + 1 + hpWidth, hpY + 2);
		}
		if (mpWidth > 0) {
			graphics.setColor(14543359);
			graphics.drawLine(mpX + 1, mpY + 1, mpX + 1 + mpWidth, mpY + 1);
			graphics.setColor(10469887);
			graphics.drawLine(mpX + 1, mpY + 2, mpX + 1 + mpWidth, mpY + 2);
		}
		Utils.drawNumberStrip(graphics, hero.stats[3], x + width / 2 - 3, y, image, 7, 7, 24);
		Utils.drawNumberStrip(graphics, hero.stats[4], x + width, y, image, 7, 7, 24);
		Utils.drawNumberStrip(graphics, hero.stats[5], x + width / 2 - 3, y + 13, image, 7, 7, 24);
		Utils.drawNumberStrip(graphics, hero.stats[6], x + width, y + 13, image, 7, 7, 24);
	}

	/**
	 * The same gauges as drawGaugesFromStrip, but with digits from the cut frames.
	 */
	public static void drawGauges(Graphics graphics, Hero hero, Image[] images, int width, int x, int y) {
		short hpWidth = (short) (hero.stats[3] * (width - 2) / hero.stats[4]);
		short mpWidth = (short) (hero.stats[5] * (width - 2) / hero.stats[6]);
		int hpX = x;
		int hpY = y + 8;
		int mpX = x;
		int mpY = y + 21;
		graphics.setColor(3539200);
		graphics.drawLine(x + width / 2 - 2, y + 6, x + width / 2 + 2, y + 2);
		graphics.drawLine(x + width / 2 - 2, y + 19, x + width / 2 + 2, y + 15);
		graphics.setColor(5709583);
		graphics.drawRect(hpX, hpY, width, 3);
		graphics.drawRect(mpX, mpY, width, 3);
		graphics.setColor(9830400);
		graphics.drawLine(hpX + 1, hpY + 1, hpX + 1 + width - 2, hpY + 1);
		graphics.drawLine(hpX + 1, hpY + 2, hpX + 1 + width - 2, hpY + 2);
		graphics.setColor(2509969);
		graphics.drawLine(mpX + 1, mpY + 1, mpX + 1 + width - 2, mpY + 1);
		graphics.drawLine(mpX + 1, mpY + 2, mpX + 1 + width - 2, mpY + 2);
		if (hpWidth > 0) {
			graphics.setColor(16764108);
			graphics.drawLine(hpX + 1, hpY + 1, hpX + 1 + hpWidth, hpY + 1);
			graphics.setColor(16742006);
			graphics.drawLine(hpX + 1, hpY + 2, hpX + 1 + hpWidth, hpY + 2);
		}
		if (mpWidth > 0) {
			graphics.setColor(14543359);
			graphics.drawLine(mpX + 1, mpY + 1, mpX + 1 + mpWidth, mpY + 1);
			graphics.setColor(10469887);
			graphics.drawLine(mpX + 1, mpY + 2, mpX + 1 + mpWidth, mpY + 2);
		}
		Utils.drawNumber(graphics, hero.stats[3], x + width / 2 - 3, y, images, 7, 24);
		Utils.drawNumber(graphics, hero.stats[4], x + width, y, images, 7, 24);
		Utils.drawNumber(graphics, hero.stats[5], x + width / 2 - 3, y + 13, images, 7, 24);
		Utils.drawNumber(graphics, hero.stats[6], x + width, y + 13, images, 7, 24);
	}

	/**
	 * Opens the panel for the top-menu choice: 1 goes to state 2, 2 to 3, 3 to 6, 4 to 8 and 5 to
	 * 9. The cursor moves into the panel (menuType 2) and the panel's soft keys are set before
	 * enterState prepares it.
	 */
	public final void openFromMenu() {
		ready = false;
		lastMenuChoice = menuChoice;
		menuType = 2;
		switch (lastMenuChoice) {
		case 1:
			screenState = 2;
			break;
		case 2:
			screenState = 3;
			break;
		case 3:
			screenState = 6;
			break;
		case 4:
			screenState = 8;
			break;
		case 5:
			screenState = 9;
			break;
		}
		SceneManager.setSoftKeys(3);
		enterState();
	}

	public final void navigateForward() {
		byte nextState;
		// Uses the transitions rows with the FIRE key. Returns quietly when no row matches the current
		// state.
		if ((nextState = Utils.findTransition(transitions, screenState, Canvas.FIRE)) > 0) {
			ready = false;
			screenState = nextState;
			// State 1 is the top menu, which uses menuType 1 and soft-key set 2; every other state
			// uses 2 and 3.
			if (screenState == 1) {
				menuType = 1;
				SceneManager.setSoftKeys(2);
			} else {
				menuType = 2;
				SceneManager.setSoftKeys(3);
			}
			enterState();
		}
	}

	/**
	 * Same as navigateForward but with the cancel-key rows, stepping one state back or to the top
	 * menu.
	 */
	public final void navigateBack() {
		byte nextState;
		if ((nextState = Utils.findTransition(transitions, screenState, Constants.cancelKey)) > 0) {
			ready = false;
			screenState = nextState;
			if (screenState == 1) {
				menuType = 1;
				SceneManager.setSoftKeys(2);
			} else {
				menuType = 2;
				SceneManager.setSoftKeys(3);
			}
			enterState();
		}
	}

	/**
	 * Steps up from 1 to 5 and wraps 5 back to 1.
	 */
	public final void nextMenuOption() {
		if (menuChoice < 5) {
			menuChoice = (byte) (menuChoice + 1);
		} else {
			menuChoice = 1;
		}
	}

	/**
	 * Steps down from 5 to 1 and wraps 1 back to 5.
	 */
	public final void previousMenuOption() {
		if (menuChoice > 1) {
			menuChoice = (byte) (menuChoice - 1);
		} else {
			menuChoice = 5;
		}
	}

	public final void useSkill(int skillId) {
		// skillId is 1-based. The effect is chosen by the skill's name text, so renaming a
		// skill in skill.txt turns its effect off here. The caster's MP (stats[5]) is reduced
		// without a check here, so the caller has to make sure there is enough MP.
		String skillName = skillNames[(skillId - 1)];
		// Restores 30 percent of the partner's maximum HP (stats[4]) to stats[3] if the partner is
		// alive, capped at the maximum. Example: maximum 200 and current 150 give 150 + 60 = 210,
		// cut to 200.
		if (skillName.equals("吐纳归元")) {
			heroes[heroIndex].stats[5] = (short) (heroes[heroIndex].stats[5] - skillMp[(skillId - 1)]);
			if (heroes[partnerIndex].stats[3] > 0) {
				heroes[partnerIndex].stats[3] = (short) (heroes[partnerIndex].stats[3] + heroes[partnerIndex].stats[4] * 30 / 100);
				if (heroes[partnerIndex].stats[3] > heroes[partnerIndex].stats[4]) {
					heroes[partnerIndex].stats[3] = heroes[partnerIndex].stats[4];
				}
			}
		} else if (skillName.equals("五气朝元")) {
			// Restores 50 percent of maximum HP to every living hero, each capped at its maximum.
			heroes[heroIndex].stats[5] = (short) (heroes[heroIndex].stats[5] - skillMp[(skillId - 1)]);
			for (int j = 0; j < heroes.length; j++) {
				if (heroes[j].stats[3] > 0) {
					heroes[j].stats[3] = (short) (heroes[j].stats[3] + heroes[j].stats[4] * 50 / 100);
					if (heroes[j].stats[3] > heroes[j].stats[4]) {
						heroes[j].stats[3] = heroes[j].stats[4];
					}
				}
			}
		} else if (skillName.equals("梵歌魂回")) {
			// Revives a partner at 0 HP or below to half its maximum. A living partner gains
			// nothing, but the MP is still spent.
			heroes[heroIndex].stats[5] = (short) (heroes[heroIndex].stats[5] - skillMp[(skillId - 1)]);
			if (heroes[partnerIndex].stats[3] <= 0) {
				heroes[partnerIndex].stats[3] = (short) (heroes[partnerIndex].stats[4] * 50 / 100);
			}
		} else if (skillName.equals("地遁大法")) {
			// Clears the world's path and the scene offsets before the state change. Game.scene is
			// cast to ShopScene, so the current scene must be one.
			heroes[heroIndex].stats[5] = (short) (heroes[heroIndex].stats[5] - skillMp[(skillId - 1)]);
			Game.scene.world.status = 0;
			Game.scene.world.path = null;
			((ShopScene) Game.scene).offsetX = 0;
			((ShopScene) Game.scene).offsetY = 0;
			Game.scene.world.status = 1;
			GameState.pendingScene = 2;
			Game.scene.world.changeState(3);
		}
		// Every party member is recalculated, whatever the skill, even when no name matched.
		for (int j = 0; j < GameData.partyMembers.length; j++) {
			GameData.recalculateStats(GameData.partyMembers[j]);
		}
	}

	/**
	 * Applies the state 8 popup choice to slot slotCursor of the current hero. Remove puts the
	 * equipped piece back into that slot's inventory row; a choice swaps the chosen piece with the
	 * equipped one. filteredItems is rebuilt after each inventory change, then the equipment
	 * bonuses are summed into stats 12 to 16 and the stats are recalculated.
	 */
	public final void applyEquipChange() {
		// A hero with no equipment array gets five empty slots.
		if (heroes[heroIndex].equipment == null) {
			heroes[heroIndex].equipment = new byte[5];
		}
		if (subSlotCursor == 0) {
			// Removing from an empty slot changes nothing, but the stats below are still
			// recomputed.
			if (heroes[heroIndex].equipment[slotCursor] > 0) {
				GameData.equipInventory[slotCursor] = Utils.append(GameData.equipInventory[slotCursor], heroes[heroIndex].equipment[slotCursor]);
				buildFilteredItems();
				heroes[heroIndex].equipment[slotCursor] = 0;
			}
		} else if (subSlotCursor > 0) {
			// The previous piece is saved before the slot is overwritten, then returned to the
			// inventory before the chosen piece is taken out.
			byte previous = heroes[heroIndex].equipment[slotCursor];
			heroes[heroIndex].equipment[slotCursor] = filteredItems[slotCursor][(subSlotCursor - 1)];
			if (previous > 0) {
				byte selected = filteredItems[slotCursor][(subSlotCursor - 1)];
				GameData.equipInventory[slotCursor] = Utils.append(GameData.equipInventory[slotCursor], previous);
				GameData.equipInventory[slotCursor] = Utils.remove(GameData.equipInventory[slotCursor], selected);
				buildFilteredItems();
			} else {
				byte selected = filteredItems[slotCursor][(subSlotCursor - 1)];
				GameData.equipInventory[slotCursor] = Utils.remove(GameData.equipInventory[slotCursor], selected);
				buildFilteredItems();
				subSlotCursor = 0;
			}
		}
		// The bonus fields are cleared and rebuilt from every slot, so after this call they match
		// the equipment. getEquipAttack goes to 12, magic attack to 13, defense to 14, magic
		// defense to 15 and speed to 16.
		heroes[heroIndex].stats[12] = 0;
		heroes[heroIndex].stats[14] = 0;
		heroes[heroIndex].stats[13] = 0;
		heroes[heroIndex].stats[15] = 0;
		heroes[heroIndex].stats[16] = 0;
		for (int i = 0; (heroes[heroIndex].equipment != null) && (i < heroes[heroIndex].equipment.length); i++) {
			heroes[heroIndex].stats[12] = (short) (heroes[heroIndex].stats[12] + GameData.getEquipAttack(heroes[heroIndex].equipment[i]));
			heroes[heroIndex].stats[14] = (short) (heroes[heroIndex].stats[14] + GameData.getEquipDefense(heroes[heroIndex].equipment[i]));
			heroes[heroIndex].stats[13] = (short) (heroes[heroIndex].stats[13] + GameData.getEquipMagicAttack(heroes[heroIndex].equipment[i]));
			heroes[heroIndex].stats[15] = (short) (heroes[heroIndex].stats[15] + GameData.getEquipMagicDefense(heroes[heroIndex].equipment[i]));
			heroes[heroIndex].stats[16] = (short) (heroes[heroIndex].stats[16] + GameData.getEquipSpeed(heroes[heroIndex].equipment[i]));
		}
		GameData.recalculateStats(heroes[heroIndex]);
		// The popup cursor returns to the remove entry.
		subSlotCursor = 0;
	}

	/**
	 * Applies the item through GameData, which may shrink or null the inventory. The cursor is
	 * then pulled back inside it, or set to -1 when the inventory is null, before the target's
	 * stats are recalculated.
	 */
	public final void useItemOn(Hero hero, int itemId) {
		GameData.applyItem(hero, itemId);
		if (GameData.itemInventory != null) {
			if (itemCursor > GameData.itemInventory.length - 1) {
				itemCursor = (byte) (GameData.itemInventory.length - 1);
			}
		} else {
			itemCursor = -1;
		}
		GameData.recalculateStats(hero);
	}

	/**
	 * Buys quantity of the cursor row in shop types 1 and 3 when money covers price times
	 * quantity; otherwise nothing changes. Example: price 40 and quantity 3 cost 120, so 100 money
	 * buys nothing. Other shop types are ignored.
	 */
	public final void buyItem() {
		if (shopType == 1) {
			int total = shopItems[shopCursor][1] * quantity;
			if (GameData.money >= total) {
				short id = shopItems[shopCursor][0];
				GameData.addItem(id, quantity);
				GameData.money -= total;
				quantity = 0;
				// Owned counts are refreshed so the list shows the new totals.
				setShopSellCounts(shopItems);
			}
			return;
		}
		if (shopType == 3) {
			int total = shopItems[shopCursor][1] * quantity;
			if (GameData.money >= total) {
				short id = shopItems[shopCursor][0];
				// Equipment is added one piece per loop pass.
				for (int j = 0; j < quantity; j++) {
					GameData.addEquip(id);
				}
				GameData.money -= total;
				quantity = 0;
				setShopSellCounts(shopItems);
			}
		}
	}

	/**
	 * Sells quantity of the cursor row in shop types 2 and 4 and adds price times quantity to
	 * money. Other shop types return at once.
	 */
	public final void sellItem() {
		int total;
		if (shopType == 2) {
			total = shopItems[shopCursor][1] * quantity;
			short id = shopItems[shopCursor][0];
			GameData.removeItem(id, quantity);
		} else if (shopType == 4) {
			total = shopItems[shopCursor][1] * quantity;
			short id = shopItems[shopCursor][0];
			for (int j = 0; j < quantity; j++) {
				GameData.removeEquip(id);
			}
		} else {
			return;
		}
		GameData.money += total;
		quantity = 0;
		// The list is rebuilt because a sold-out row must disappear and the cursor may need
		// clamping.
		loadShop();
	}

	/**
	 * Starts an SmsSender of type 1 unless one is already sending. SmsSender.sending also drives
	 * the notice paint draws.
	 */
	public static void sendPurchaseSms() {
		if (!SmsSender.sending) {
			System.out.println("发送购买短信");
			SmsSender sender = new SmsSender();
			sender.type = 1;
			sender.send();
		}
	}

	/**
	 * Same as sendPurchaseSms, with type 3.
	 */
	public static void sendLevelPurchaseSms() {
		if (!SmsSender.sending) {
			System.out.println("发送购买等级短信");
			SmsSender sender = new SmsSender();
			sender.type = 3;
			sender.send();
		}
	}

	/**
	 * Same as sendPurchaseSms, with type 2 and param passed to the sender.
	 */
	public static void sendBuyMessage(int param) {
		if (!SmsSender.sending) {
			System.out.println("发送购买短信");
			SmsSender sender = new SmsSender();
			sender.type = 2;
			sender.param = param;
			sender.send();
		}
	}

	/**
	 * Only overwrites existing entries, so hireable must have been built for the same
	 * characterIds, as enterState does for subType 1.
	 */
	public final void refreshHireable() {
		if (characterIds != null) {
			// Recomputes the hireable flag after hireableIds changes. It must stay parallel to
			// characterIds.
			for (int i = 0; i < characterIds.length; i++) {
				if (Utils.contains(GameData.hireableIds, characterIds[i])) {
					hireable[i] = true;
				} else {
					hireable[i] = false;
				}
			}
		}
	}

	/**
	 * Builds the level-limit text from GameData.levelLimit and the limit plus 5 (a limit of 30
	 * offers 35), adds TextTable hint 2, and wraps it to the screen width minus 10 for state 14.
	 */
	public final void buildLevelLimitText() {
		levelText = new StringBuffer().append("你现在的等级限制是").append(GameData.levelLimit).append("级，购买后等级上限为")
				.append(GameData.levelLimit + 5).append("，").append(TextTable.hints[2]).toString();
		levelLines = Utils.wrapText(levelText, GameData.screenWidth - 10);
		levelText = null;
	}

	/**
	 * Shows str at the top of the screen for 20 painted frames.
	 */
	public final void displayMessage(String str) {
		message = str;
		messageTimer = 20;
		showMessage = true;
	}

	/**
	 * Restarts the marquee for the description of listIndex: x returns to the right edge and the
	 * limit becomes the negative text width. Call it after listIndex changes; a null row leaves
	 * the marquee as it was.
	 */
	public final void updateMarquee() {
		if ((levelDescriptions != null) && (levelDescriptions[listIndex] != null)) {
			marqueeLimit = (short) -Utils.font.stringWidth(levelDescriptions[listIndex]);
			marqueeX = marqueeStart;
		}
	}

	/**
	 * Full-screen dialog over the panel: the title centered at the top, the lines starting two
	 * font heights down, and two buttons at the bottom right. buttonState 0 outlines the first
	 * button and puts the cursor on it; any other value selects the second.
	 */
	private void paintDialog(Graphics graphics) {
		// Loads the cursor image if it is missing, since the buttons draw it without a check.
		if (cloudCursor == null) {
			cloudCursor = Utils.loadImage("/sys/cloudCursor.ps");
		}
		graphics.setColor(14540236);
		graphics.fillRoundRect(0, 0, GameData.screenWidth, GameData.screenHeight, 5, 5);
		graphics.setColor(3487570);
		graphics.drawRoundRect(0, 0, GameData.screenWidth, GameData.screenHeight, 5, 5);
		graphics.setColor(0);
		graphics.drawString(dialogTitle, GameData.screenWidth / 2, 5, 17);
		for (int i = 0; (dialogLines != null) && (i < dialogLines.length); i++) {
			graphics.drawString(dialogLines[i], 3, 5 + (Utils.font.getHeight() << 1) + i * Utils.font.getHeight(), 20);
		}
		if (buttonState == 0) {
			Utils.drawOutlinedString(graphics, "购买", GameData.screenWidth - Utils.font.stringWidth("购买　　离开 "), GameData.screenHeight - 2,
					14902310, 16777215, 36);
			graphics.setColor(0);
			graphics.drawString("离开", GameData.screenWidth - Utils.font.stringWidth("离开 "), GameData.screenHeight - 2, 36);
			graphics.drawImage(cloudCursor, GameData.screenWidth - Utils.font.stringWidth("购买　　离开 "),
					GameData.screenHeight - 2 - Utils.font.getHeight(), 24);
		} else {
			graphics.setColor(0);
			graphics.drawString("购买", GameData.screenWidth - Utils.font.stringWidth("购买　　离开 "), GameData.screenHeight - 2, 36);
			Utils.drawOutlinedString(graphics, "离开", GameData.screenWidth - Utils.font.stringWidth("离开 "), GameData.screenHeight - 2,
					14902310, 16777215, 36);
			graphics.drawImage(cloudCursor, GameData.screenWidth - Utils.font.stringWidth("离开 "),
					GameData.screenHeight - 2 - Utils.font.getHeight(), 24);
		}
	}

}
