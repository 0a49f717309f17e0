package games.spooky.gdx.spriter.data;

/**
 * Stand-in for the Spriter library's variable definition:
 * an &lt;i&gt; of SCML &lt;var_defs&gt;, type being "int", "float" or "string".
 */
public class SpriterVarDef extends SpriterElement {
	public String type;
	public String defaultValue;
}
