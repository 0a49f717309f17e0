package games.spooky.gdx.spriter.data;

import com.badlogic.gdx.utils.Array;

/**
 * Stand-in for the Spriter library's entity: a SCML
 * &lt;entity&gt; with its object infos, character maps, variables and animations.
 */
public class SpriterEntity extends SpriterElement {
	/** The data holding this entity */
	public SpriterData data;
	public Array<SpriterObjectInfo> objectInfos = new Array<SpriterObjectInfo>();
	public Array<SpriterCharacterMap> characterMaps = new Array<SpriterCharacterMap>();
	/** The entity's &lt;var_defs&gt; */
	public Array<SpriterVarDef> variables = new Array<SpriterVarDef>();
	public Array<SpriterAnimation> animations = new Array<SpriterAnimation>();
}
