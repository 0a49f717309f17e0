package games.spooky.gdx.spriter.data;

/**
 * Stand-in for the Spriter library's object type: the SCML
 * type of an &lt;obj_info&gt; and object_type of a &lt;timeline&gt; (absent for a sprite).
 */
public enum SpriterObjectType {
	Sprite, Bone, Box, Point, Sound, Entity, Variable
}
