/**
 * The state of the map that a scene shows: whether it runs, the path being walked, and the state
 * SceneManager acts on (3: go to GameState.pendingScene).
 */
public final class World {
	public byte status = 1;
	public Object path;
	public byte state;

	/**
	 * Narrows newState to a byte, so values outside -128 to 127 wrap: 200 becomes -56.
	 */
	public final void changeState(int newState) {
		state = (byte) newState;
	}
}
