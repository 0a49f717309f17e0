package games.spooky.gdx.spriter.loader;

/**
 * Stand-in for the Spriter library's data format: the format
 * of the file a loader reads.
 */
public enum SpriterDataFormat {
	SCML
}
