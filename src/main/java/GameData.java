/*
 * Holds all game data as static state, with no instances. loadData must run before anything else
 * here, since hero creation, prices and equipment bonuses all index its tables by id - 1. newGame
 * and load both rebuild the progress fields from scratch and go through hire, so each party member
 * is a fresh Hero built from its table row. save and load write and read the same fields in the
 * same order, so a field added to one must be added to the other at the same place.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game's data: the item, equipment, skill and character tables read from the data files, and
 * the player's progress (money, chapter, party, inventories), which save and load keep in RMS.
 * Item, equipment and character ids are 1-based into the tables.
 */
public final class GameData {
	/**
	 * Set by Game.start from the canvas size.
	 */
	public static short screenWidth;
	public static short screenHeight;

	public static int money;
	public static byte chapter;
	public static short levelLimit;
	/**
	 * Ids of partyMembers in the same order; hire and dismiss change both together. Null before
	 * the first hire.
	 */
	public static byte[] partyIds;
	public static Hero[] partyMembers;
	/** Characters that can be hired without buying them. */
	public static byte[] hireableIds;
	/** Characters the story has made available beyond a chapter's own. */
	public static byte[] unlockedIds;

	/**
	 * Each table below is indexed by id - 1, so row i holds the entry for id i + 1.
	 */
	public static String[] characterNames;
	public static String[] itemNames;
	public static String[] itemNotes;
	/** 1 medicine, 2 other, 3 material. */
	public static byte[] itemTypes;
	public static short[] itemBuyPrices;
	public static short[] itemSellPrices;
	/**
	 * The HP and MP that each item restores, read by applyItem.
	 */
	private static short[] itemHp;
	private static short[] itemMp;
	/** The slot (1 to 5) of each equipment id. */
	private static byte[] equipSlots;
	/** Per equipment id: attack, magic attack, defense, magic defense, speed. */
	private static byte[][] equipBonuses;
	private static String[] skillNames;
	/**
	 * Rows per character, handed out by findCharacter.
	 */
	private static byte[][] roleAttributes;
	private static byte[][] roleSkills;
	private static byte[][] roleEquipTypes;
	private static String[] rolePortraits;
	private static String[] roleSprites;

	/** Rows { item id, count }; null when no item is owned. */
	public static short[][] itemInventory;
	/** One row of unequipped equipment ids per slot; a row is null when empty. */
	public static byte[][] equipInventory = new byte[5][];

	/**
	 * Reads each table from its section of a resource file; every section must be present, since
	 * later lookups index these arrays directly.
	 */
	public static void loadData() {
		String text = Utils.readText("/txt/item.txt");
		itemNames = Utils.parseStrings(text, "itemName:", "end", "=");
		itemNotes = Utils.parseStrings(text, "itemNote:", "end", "=");
		itemTypes = Utils.parseBytes(text, "itemType:", "end", "=");
		itemBuyPrices = Utils.parseShorts(text, "itemBuyPrice:", "end", "=");
		itemSellPrices = Utils.parseShorts(text, "itemSellPrice:", "end", "=");
		itemHp = Utils.parseShorts(text, "itemHP:", "end", "=");
		itemMp = Utils.parseShorts(text, "itemMP:", "end", "=");
		text = Utils.readText("/txt/equip.txt");
		// The slot numbers come from the equipName section, split on ',' rather than '='.
		equipSlots = Utils.parseBytes(text, "equipName:", "end", ",");
		equipBonuses = Utils.parseByteTable(text, "equipAttr:", "end", "=");
		skillNames = Utils.parseStrings(Utils.readText("/txt/skill.txt"), "skillName:", "end", "=");
		text = Utils.readText("/txt/role.txt");
		characterNames = Utils.parseStrings(text, "roleName:", "end", "=");
		roleAttributes = Utils.parseByteTable(text, "roleAttr:", "end", "=");
		roleSkills = Utils.parseByteTable(text, "roleSkill:", "end", "=");
		roleEquipTypes = Utils.parseByteTable(text, "roleEquipType:", "end", "=");
		rolePortraits = Utils.parseStrings(text, "rolePortrait:", "end", "=");
		roleSprites = Utils.parseStrings(text, "roleSprite:", "end", "=");
	}

	/**
	 * A new game: chapter 1, a party of two, some money, medicines, materials and equipment.
	 */
	public static void newGame() {
		money = 2000;
		chapter = 1;
		levelLimit = 30;
		// Cleared first so hire starts a new party instead of adding to a loaded one; partyMembers
		// is emptied for the same reason.
		partyIds = null;
		partyMembers = new Hero[0];
		hire((byte) 1);
		hire((byte) 2);
		// Equipment id 1 goes straight into the first hero's slot 0 without passing through the
		// inventory, then the stats are recomputed so stats 12 to 16 include its bonus.
		partyMembers[0].equipment[0] = 1;
		recalculateStats(partyMembers[0]);
		// Cleared so the items below fill an empty inventory rather than merging with a loaded
		// one.
		itemInventory = null;
		addItem((short) 1, (byte) 5);
		addItem((short) 2, (byte) 3);
		addItem((short) 5, (byte) 2);
		addItem((short) 3, (byte) 2);
		addItem((short) 4, (byte) 2);
		addItem((short) 6, (byte) 1);
		addItem((short) 30, (byte) 1);
		equipInventory = new byte[5][];
		addEquip((short) 2);
		addEquip((short) 4);
		addEquip((short) 5);
		addEquip((short) 7);
		hireableIds = new byte[] { 13, 14, 17, 18, 21, 22 };
		unlockedIds = null;
	}

	/**
	 * The ItemDef holds the table rows themselves rather than copies, so changing its arrays
	 * changes the tables; null for an id outside 1 to the number of names.
	 */
	public static ItemDef findCharacter(byte id) {
		if ((id < 1) || (id > characterNames.length)) {
			return null;
		}
		ItemDef character = new ItemDef();
		character.attributes = roleAttributes[(id - 1)];
		character.skills = roleSkills[(id - 1)];
		character.allowedEquipTypes = roleEquipTypes[(id - 1)];
		character.portraitPath = rolePortraits[(id - 1)];
		character.spritePath = roleSprites[(id - 1)];
		return character;
	}

	/**
	 * One LevelInfo per id, in order; the skill pairs are split into names, looked up by skill id
	 * - 1, and levels. For skills {3, 1, 7, 2} the info gets the names of skills 3 and 7 with
	 * levels 1 and 2. Every id must be valid, since findCharacter's null is not checked.
	 */
	public static LevelInfo[] getLevelInfos(byte[] ids) {
		LevelInfo[] infos = new LevelInfo[ids.length];
		for (int i = 0; i < ids.length; i++) {
			ItemDef character = findCharacter(ids[i]);
			infos[i] = new LevelInfo();
			infos[i].level = character.attributes[0];
			int count = character.skills == null ? 0 : character.skills.length / 2;
			infos[i].skillNames = new String[count];
			infos[i].skillLevels = new byte[count];
			for (int j = 0; j < count; j++) {
				infos[i].skillNames[j] = skillNames[(character.skills[j * 2] - 1)];
				infos[i].skillLevels[j] = character.skills[j * 2 + 1];
			}
		}
		return infos;
	}

	/**
	 * Builds a Hero from the table row: the first 17 attributes become stats, only the skill ids
	 * at even positions become skills, and the sprite is loaded now while the portrait stays a
	 * path.
	 */
	private static Hero createHero(byte id) {
		ItemDef character = findCharacter(id);
		Hero hero = new Hero();
		hero.id = id;
		hero.name = characterNames[(id - 1)];
		for (int i = 0; i < hero.stats.length; i++) {
			hero.stats[i] = character.attributes[i];
		}
		for (int i = 0; (character.skills != null) && (i < character.skills.length); i += 2) {
			hero.skills = Utils.append(hero.skills, character.skills[i]);
		}
		hero.allowedEquipTypes = character.allowedEquipTypes;
		hero.portraitPath = character.portraitPath;
		hero.sprite = Utils.loadImage(character.spritePath);
		// The sprite size stays 0 when loadImage gives null.
		if (hero.sprite != null) {
			hero.spriteWidth = hero.sprite.getWidth();
			hero.spriteHeight = hero.sprite.getHeight();
		}
		return hero;
	}

	/**
	 * Adds the character to the party; false when the party of three is full.
	 */
	public static boolean hire(byte id) {
		// A null partyIds counts as empty; three ids means full.
		if ((partyIds != null) && (partyIds.length >= 3)) {
			return false;
		}
		partyIds = Utils.append(partyIds, id);
		// partyMembers grows by one with the new hero at the end, keeping it in step with
		// partyIds.
		Hero[] members = new Hero[partyMembers.length + 1];
		System.arraycopy(partyMembers, 0, members, 0, partyMembers.length);
		members[partyMembers.length] = createHero(id);
		partyMembers = members;
		return true;
	}

	/**
	 * Takes the character out of the party; what they wore goes back to the inventory.
	 */
	public static void dismiss(byte id) {
		// Allocates one slot fewer, so the id must be in the party; otherwise the copy loop runs
		// past the new array.
		Hero[] members = new Hero[partyMembers.length - 1];
		for (int i = 0, j = 0; i < partyMembers.length; i++) {
			if (partyMembers[i].id == id) {
				for (int k = 0; k < partyMembers[i].equipment.length; k++) {
					// Slot values above 0 are equipment ids, and each goes back into its slot's
					// inventory row.
					if (partyMembers[i].equipment[k] > 0) {
						addEquip(partyMembers[i].equipment[k]);
					}
				}
			} else {
				members[j++] = partyMembers[i];
			}
		}
		partyMembers = members;
		partyIds = Utils.remove(partyIds, id);
	}

	/**
	 * Drops the rows whose count has run out; the inventory is null when none is left.
	 */
	public static void refreshItems() {
		// Counts the rows to keep first so the new array has the exact size; the kept rows are
		// reused, not copied.
		int kept = 0;
		for (int i = 0; (itemInventory != null) && (i < itemInventory.length); i++) {
			if (itemInventory[i][1] > 0) {
				kept++;
			}
		}
		short[][] rows = kept == 0 ? null : new short[kept][];
		// Loops until j reaches the kept count, so it stops once every kept row is placed and does
		// not run when none are kept.
		for (int i = 0, j = 0; j < kept; i++) {
			if (itemInventory[i][1] > 0) {
				rows[j++] = itemInventory[i];
			}
		}
		itemInventory = rows;
	}

	/**
	 * Adds to the count of an existing row for the id, otherwise appends a row {id, count}; adding
	 * 3 of an item held 5 times makes that row 8.
	 */
	public static void addItem(short id, byte count) {
		for (int i = 0; (itemInventory != null) && (i < itemInventory.length); i++) {
			if (itemInventory[i][0] == id) {
				itemInventory[i][1] = (short) (itemInventory[i][1] + count);
				return;
			}
		}
		int length = itemInventory == null ? 0 : itemInventory.length;
		short[][] rows = new short[length + 1][];
		if (itemInventory != null) {
			System.arraycopy(itemInventory, 0, rows, 0, length);
		}
		rows[length] = new short[] { id, count };
		itemInventory = rows;
	}

	/**
	 * Subtracts from the count, then refreshItems drops rows at 0 or below; removing an id that is
	 * not held leaves the inventory as it was.
	 */
	public static void removeItem(short id, byte count) {
		for (int i = 0; (itemInventory != null) && (i < itemInventory.length); i++) {
			if (itemInventory[i][0] == id) {
				itemInventory[i][1] = (short) (itemInventory[i][1] - count);
			}
		}
		refreshItems();
	}

	/**
	 * The slot row is equipSlots[id - 1] - 1, so an id in slot 3 goes to equipInventory[2].
	 */
	public static void addEquip(short id) {
		equipInventory[(equipSlots[(id - 1)] - 1)] = Utils.append(equipInventory[(equipSlots[(id - 1)] - 1)], (byte) id);
	}

	/**
	 * Removes from the same slot row that addEquip fills.
	 */
	public static void removeEquip(short id) {
		equipInventory[(equipSlots[(id - 1)] - 1)] = Utils.remove(equipInventory[(equipSlots[(id - 1)] - 1)], (byte) id);
	}

	/**
	 * Uses one of the item on the hero: HP and MP restored up to the maximum.
	 */
	public static void applyItem(Hero hero, int id) {
		// Stat 3 is HP, capped by max HP at 4, and stat 5 is MP, capped by 6; at HP 40 of 50 an
		// item giving 20 leaves HP at 50.
		hero.stats[3] = (short) Math.min(hero.stats[3] + itemHp[(id - 1)], hero.stats[4]);
		hero.stats[5] = (short) Math.min(hero.stats[5] + itemMp[(id - 1)], hero.stats[6]);
		removeItem((short) id, (byte) 1);
	}

	/**
	 * Sums the equipment bonuses into stats 12 to 16 and keeps HP and MP within their maximum.
	 */
	public static void recalculateStats(Hero hero) {
		// Bonus column i goes to stat 12 + i, summed over all five slots with empty slots adding
		// 0; two pieces with attack 3 and 4 give stat 12 = 7.
		for (int i = 0; i < 5; i++) {
			hero.stats[12 + i] = 0;
			for (int k = 0; k < hero.equipment.length; k++) {
				hero.stats[12 + i] = (short) (hero.stats[12 + i] + getEquipBonus(hero.equipment[k], i));
			}
		}
		hero.stats[3] = (short) Math.min(hero.stats[3], hero.stats[4]);
		hero.stats[5] = (short) Math.min(hero.stats[5], hero.stats[6]);
	}

	/**
	 * An id of 0 or less is an empty slot and adds nothing.
	 */
	private static int getEquipBonus(int id, int column) {
		return id <= 0 ? 0 : equipBonuses[(id - 1)][column];
	}

	public static int getEquipAttack(int id) {
		return getEquipBonus(id, 0);
	}

	public static int getEquipMagicAttack(int id) {
		return getEquipBonus(id, 1);
	}

	public static int getEquipDefense(int id) {
		return getEquipBonus(id, 2);
	}

	public static int getEquipMagicDefense(int id) {
		return getEquipBonus(id, 3);
	}

	public static int getEquipSpeed(int id) {
		return getEquipBonus(id, 4);
	}

	/**
	 * Writes a one-byte length and then the values; null is written as length 0.
	 */
	private static void writeBytes(DataOutputStream out, byte[] values) throws IOException {
		out.writeByte(values == null ? 0 : values.length);
		for (int i = 0; (values != null) && (i < values.length); i++) {
			out.writeByte(values[i]);
		}
	}

	/**
	 * Reads what writeBytes wrote; length 0 gives null, never an empty array.
	 */
	private static byte[] readBytes(DataInputStream in) throws IOException {
		int length = in.readByte();
		byte[] values = length == 0 ? null : new byte[length];
		for (int i = 0; i < length; i++) {
			values[i] = in.readByte();
		}
		return values;
	}

	/**
	 * Writes the progress to the one record of the "save" store.
	 */
	public static void save() throws IOException, RecordStoreException {
		// Record layout: money int, chapter byte, levelLimit short, party count byte, then per
		// hero the id byte, every stat as a short, skills and equipment with length prefixes; then
		// the item row count byte with an id and count short per row, the five equipment slot
		// rows, hireableIds and unlockedIds.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(money);
		out.writeByte(chapter);
		out.writeShort(levelLimit);
		out.writeByte(partyMembers.length);
		for (int i = 0; i < partyMembers.length; i++) {
			out.writeByte(partyMembers[i].id);
			for (int k = 0; k < partyMembers[i].stats.length; k++) {
				out.writeShort(partyMembers[i].stats[k]);
			}
			writeBytes(out, partyMembers[i].skills);
			writeBytes(out, partyMembers[i].equipment);
		}
		out.writeByte(itemInventory == null ? 0 : itemInventory.length);
		for (int i = 0; (itemInventory != null) && (i < itemInventory.length); i++) {
			out.writeShort(itemInventory[i][0]);
			out.writeShort(itemInventory[i][1]);
		}
		for (int i = 0; i < equipInventory.length; i++) {
			writeBytes(out, equipInventory[i]);
		}
		writeBytes(out, hireableIds);
		writeBytes(out, unlockedIds);
		byte[] record = bytes.toByteArray();
		// Created when absent; record 1 is overwritten when the store holds any record, otherwise
		// the record is added as the first.
		RecordStore store = RecordStore.openRecordStore("save", true);
		if (store.getNumRecords() > 0) {
			store.setRecord(1, record, 0, record.length);
		} else {
			store.addRecord(record, 0, record.length);
		}
		store.closeRecordStore();
	}

	/**
	 * Reads the progress back; false when nothing was saved.
	 */
	public static boolean load() throws IOException, RecordStoreException {
		// Opening with create true means a first run makes an empty store and returns false.
		RecordStore store = RecordStore.openRecordStore("save", true);
		byte[] record = store.getNumRecords() > 0 ? store.getRecord(1) : null;
		store.closeRecordStore();
		if (record == null) {
			return false;
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
		money = in.readInt();
		chapter = in.readByte();
		levelLimit = in.readShort();
		// Cleared so hire rebuilds the party from the saved ids; hire gives each hero its table
		// values and sprite, and the saved stats, skills and equipment then overwrite them.
		partyIds = null;
		partyMembers = new Hero[0];
		for (int i = in.readByte(); i > 0; i--) {
			hire(in.readByte());
			Hero hero = partyMembers[(partyMembers.length - 1)];
			for (int k = 0; k < hero.stats.length; k++) {
				hero.stats[k] = in.readShort();
			}
			hero.skills = readBytes(in);
			hero.equipment = readBytes(in);
		}
		int rows = in.readByte();
		itemInventory = rows == 0 ? null : new short[rows][];
		for (int i = 0; i < rows; i++) {
			itemInventory[i] = new short[] { in.readShort(), in.readShort() };
		}
		for (int i = 0; i < equipInventory.length; i++) {
			equipInventory[i] = readBytes(in);
		}
		hireableIds = readBytes(in);
		unlockedIds = readBytes(in);
		return true;
	}
}
