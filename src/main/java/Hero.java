/*
 * A party member's data, read and changed in place by GameData and the screens. Each get method
 * adds a base stat to the equipment bonus that recalculateStats keeps in stats 12 to 16: base
 * attack 10 and equipment attack 5 give getAttack 15.
 */
import javax.microedition.lcdui.Image;

/**
 * A party member.
 */
public final class Hero {
	public byte id;
	public String name;
	/**
	 * 0 level, 1 exp, 2 exp for the next level, 3 HP, 4 max HP, 5 MP, 6 max MP, 7 attack, 8 magic
	 * attack, 9 defense, 10 magic defense, 11 speed, then the equipment bonuses: 12 attack, 13
	 * magic attack, 14 defense, 15 magic defense, 16 speed.
	 */
	public short[] stats = new short[17];
	public byte[] skills;
	/** One equipment id per slot, 0 when empty. */
	public byte[] equipment = new byte[5];
	/** Null when the hero may wear anything. */
	public byte[] allowedEquipTypes;
	public Image portrait;
	public String portraitPath;
	public Image sprite;
	public int spriteWidth;
	public int spriteHeight;

	public final int getAttack() {
		return stats[7] + stats[12];
	}

	public final int getMagicAttack() {
		return stats[8] + stats[13];
	}

	public final int getDefense() {
		return stats[9] + stats[14];
	}

	public final int getMagicDefense() {
		return stats[10] + stats[15];
	}

	public final int getSpeed() {
		return stats[11] + stats[16];
	}
}
