/**
 * Key codes shared by the screens.
 */
public final class Constants {
	/** The right soft key: steps back and closes. */
	public static final byte cancelKey = -7;
	/** The left soft key: opens the menu on the map and confirms inside a screen. */
	public static final byte menuKey = -6;
}
