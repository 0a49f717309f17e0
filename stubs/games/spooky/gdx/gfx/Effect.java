package games.spooky.gdx.gfx;

/**
 * Stand-in for the effects library's effect: anything a
 * {@link MultiTemporalVisualEffect} runs, either a {@link VisualEffect} drawn on each frame or a
 * {@link TemporalEffect} that lasts a while.
 */
public interface Effect {
}
