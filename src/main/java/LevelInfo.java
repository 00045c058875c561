/**
 * A character's level and skills as the hire list shows them.
 */
public final class LevelInfo {
	/**
	 * Attribute 0 of the character's definition, copied by getLevelInfos.
	 */
	public short level;
	public String[] skillNames;
	public byte[] skillLevels;
}
