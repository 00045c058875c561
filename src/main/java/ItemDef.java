/**
 * A character's definition from role.txt.
 */
public final class ItemDef {
	/**
	 * The starting stats in Hero.stats order (0 to 16), then [17] the affinity (好感).
	 */
	public byte[] attributes;
	/** Pairs of skill id and skill level. */
	public byte[] skills;
	/** Null when the character may wear anything. */
	public byte[] allowedEquipTypes;
	/**
	 * Kept as a path; createHero copies it to the Hero unloaded, while the sprite path is loaded
	 * as an image.
	 */
	public String portraitPath;
	public String spritePath;
}
