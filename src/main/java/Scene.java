/*
 * Base for map scenes; Game increments frameCount every tick, and SceneManager reads the world's
 * state to switch scenes.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A map scene: counts the frames and holds its world.
 */
public abstract class Scene {
	public int frameCount;
	public World world = new World();
	/** The scene number; shops read their stock by it. */
	public byte number;

	public abstract void paint(Graphics graphics);
}
