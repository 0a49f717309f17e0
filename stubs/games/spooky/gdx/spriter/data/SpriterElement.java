package games.spooky.gdx.spriter.data;

/**
 * Stand-in for the Spriter library's named element: an id
 * and a name (a tag of the SCML tag list, and the base of every named SCML element).
 */
public class SpriterElement {
	public int id;
	public String name;
}
