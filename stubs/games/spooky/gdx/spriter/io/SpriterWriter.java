package games.spooky.gdx.spriter.io;

import com.badlogic.gdx.files.FileHandle;

import games.spooky.gdx.spriter.data.SpriterData;

import java.io.IOException;

/**
 * Stand-in for the Spriter library's writer: saves Spriter
 * data to a file.
 */
public interface SpriterWriter {

	void write(SpriterData data, FileHandle output) throws IOException;

}
