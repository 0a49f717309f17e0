package games.spooky.gdx.spriter.data;

import com.badlogic.gdx.utils.Array;

/**
 * Stand-in for the Spriter library's data root: the whole
 * content of a SCML file (&lt;spriter_data&gt;) and the provider of its assets.
 */
public class SpriterData {
	/** scml_version attribute */
	public String version;
	public String generator;
	public String generatorVersion;
	public Array<SpriterFolder> folders = new Array<SpriterFolder>();
	public Array<SpriterEntity> entities = new Array<SpriterEntity>();
	/** The tag list */
	public Array<SpriterElement> tags = new Array<SpriterElement>();
	/** Sprites and sounds of the files, null when none are loaded */
	public SpriterAssetProvider assetProvider;
}
