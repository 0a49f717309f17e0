package games.spooky.gdx.gfx;

/**
 * Stand-in for the effects library's temporal effect: an
 * effect that ends after its time.
 */
public interface TemporalEffect extends Effect {

	/**
	 * Ages the effect by delta seconds and returns true once it has ended.
	 */
	boolean update(float delta);

}
