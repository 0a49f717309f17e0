package games.spooky.gdx.spriter.loader;

/**
 * Stand-in for the Spriter library's data format, written from this project's callers: the format
 * of the file a loader reads.
 */
public enum SpriterDataFormat {
	SCML
}
