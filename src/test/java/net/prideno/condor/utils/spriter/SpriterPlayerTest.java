/*
 * Drives SpriterPlayer, SpriterEffectDrawable and SpriterPlayerActor over an entity read from the
 * inline SCML. Sprites record themselves when drawn, and a proxy Batch stands in for the renderer.
 * setUp writes the SCML to a temporary file and maps folder 0's files 0, 1 and 2 to sprites a, b
 * and c. It then starts "Loop" and registers a listener that appends each animation change, finish
 * and character-map change to told. Tests advance time with update and compare objects, bones,
 * frame data, draw order and listener output.
 */
package net.prideno.condor.utils.spriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;

import games.spooky.gdx.spriter.data.SpriterAnimation;
import games.spooky.gdx.spriter.data.SpriterCharacterMap;
import games.spooky.gdx.spriter.data.SpriterObject;
import games.spooky.gdx.spriter.data.SpriterSound;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Plays a small SCML file read by SpriterFastScmlReader. In "Loop", a bone (x 100, scale x 2)
 * turns from 350 to 10 degrees counter-clockwise over 500 ms and carries "arm" (z 1) and the point
 * "hand|1" (an instant key, gone after the mainline key at 500); "back" (z 0) moves along a
 * quadratic curve then a cubic one back. "Once" does not loop.
 */
public class SpriterPlayerTest {

	/**
	 * Key times and lengths are in milliseconds while update takes seconds: update(0.1f) moves the
	 * player's time by 100.
	 */
	static final String Scml = "<spriter_data scml_version=\"1.0\">"
			+ "<folder id=\"0\"><file id=\"0\" name=\"a.png\" width=\"10\" height=\"20\" pivot_x=\"0.5\" pivot_y=\"0.5\"/>"
			+ "<file id=\"1\" name=\"b.png\" width=\"10\" height=\"20\"/><file id=\"2\" name=\"c.png\" width=\"10\" height=\"20\" pivot_x=\"0.5\" pivot_y=\"0.5\"/>"
			+ "<file id=\"3\" name=\"s.ogg\" type=\"sound\"/></folder>"
			+ "<entity id=\"0\" name=\"E\">"
			+ "<character_map id=\"0\" name=\"Swap\"><map folder=\"0\" file=\"0\" target_folder=\"0\" target_file=\"1\"/></character_map>"
			+ "<character_map id=\"1\" name=\"Hide\"><map folder=\"0\" file=\"0\"/></character_map>"
			+ "<animation id=\"0\" name=\"Loop\" length=\"1000\"><mainline>"
			+ "<key id=\"0\"><bone_ref id=\"0\" timeline=\"0\" key=\"0\"/><object_ref id=\"0\" parent=\"0\" timeline=\"1\" key=\"0\" z_index=\"1\"/>"
			+ "<object_ref id=\"1\" timeline=\"2\" key=\"0\" z_index=\"0\"/><object_ref id=\"2\" parent=\"0\" timeline=\"3\" key=\"0\" z_index=\"2\"/></key>"
			+ "<key id=\"1\" time=\"500\"><bone_ref id=\"0\" timeline=\"0\" key=\"1\"/><object_ref id=\"0\" parent=\"0\" timeline=\"1\" key=\"0\" z_index=\"1\"/>"
			+ "<object_ref id=\"1\" timeline=\"2\" key=\"1\" z_index=\"0\"/></key></mainline>"
			+ "<timeline id=\"0\" name=\"bone\" object_type=\"bone\"><key id=\"0\"><bone x=\"100\" angle=\"350\" scale_x=\"2\"/></key>"
			+ "<key id=\"1\" time=\"500\"><bone x=\"100\" angle=\"10\" scale_x=\"2\"/></key></timeline>"
			+ "<timeline id=\"1\" name=\"arm\"><key id=\"0\"><object folder=\"0\" file=\"0\" x=\"10\"/></key></timeline>"
			+ "<timeline id=\"2\" name=\"back\"><key id=\"0\" curve_type=\"quadratic\"><object folder=\"0\" file=\"2\" a=\"0.5\"/></key>"
			+ "<key id=\"1\" time=\"500\" curve_type=\"cubic\"><object folder=\"0\" file=\"2\" x=\"100\" a=\"0.5\"/></key></timeline>"
			+ "<timeline id=\"3\" name=\"hand|1\" object_type=\"point\"><key id=\"0\" curve_type=\"instant\"><object x=\"5\" y=\"5\"/></key>"
			+ "<key id=\"1\" time=\"500\"><object x=\"50\"/></key></timeline>"
			+ "<eventline id=\"0\" name=\"Flipendo\"><key id=\"0\" time=\"500\"/></eventline>"
			+ "<soundline id=\"0\" name=\"s\"><key id=\"0\"><object folder=\"0\" file=\"3\"/></key></soundline></animation>"
			+ "<animation id=\"1\" name=\"Once\" length=\"200\" looping=\"false\"><mainline><key id=\"0\"><object_ref id=\"0\" timeline=\"0\" key=\"0\"/></key></mainline>"
			+ "<timeline id=\"0\" name=\"fx\"><key id=\"0\"><object folder=\"0\" file=\"2\"/></key><key id=\"1\" time=\"200\"><object folder=\"0\" file=\"2\" x=\"100\"/></key></timeline>"
			+ "<eventline id=\"0\" name=\"end\"><key id=\"0\" time=\"200\"/></eventline></animation>"
			+ "</entity></spriter_data>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Sprites append themselves here on draw; names reads and clears it, so each check sees one
	 * draw pass only.
	 */
	final Array<Sprite> drawn = new Array<Sprite>();
	final Array<String> told = new Array<String>();
	final Color batchColor = new Color(1, 0.5f, 1, 0.8f);
	/**
	 * The proxy answers getColor with batchColor and returns null for every other call, so the
	 * batch does no drawing; batch green 0.5 and alpha 0.8 show up in the sprites' tint.
	 */
	final Batch batch = (Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class<?>[] { Batch.class },
			(proxy, method, args) -> method.getName().equals("getColor") ? batchColor : null);
	/**
	 * Sprites are sized 10 by 20 like the SCML files, so their origin is (5, 10).
	 */
	final Sprite a = sprite(), b = sprite(), c = sprite();
	SpriterFastEntity entity;
	SpriterPlayer player;

	Sprite sprite() {
		Sprite sprite = new Sprite() {
			@Override
			public void draw(Batch batch) {
				drawn.add(this);
			}
		};
		sprite.setSize(10, 20);
		return sprite;
	}

	@Before
	public void setUp() throws Exception {
		FileHandle file = new FileHandle(folder.newFile("test.scml"));
		file.writeString(Scml, false);
		IntMap<Sprite> sprites = new IntMap<Sprite>();
		sprites.put(0, a);
		sprites.put(1, b);
		sprites.put(2, c);
		IntMap<IntMap<Sprite>> folders = new IntMap<IntMap<Sprite>>();
		folders.put(0, sprites);
		entity = new SpriterFastEntity(new SpriterFastScmlReader().load(file).entities.first(), null, folders, new ObjectMap<>());
		player = new SpriterPlayer(entity, "Loop");
		player.addAnimationListener(new SpriterPlayerAdapter() {
			@Override
			public void onAnimationChanged(SpriterPlayer player, SpriterAnimation previousAnimation, SpriterAnimation animation) {
				told.add(previousAnimation.name + ">" + animation.name);
			}
			@Override
			public void onAnimationFinished(SpriterPlayer player, SpriterAnimation animation) {
				told.add("end " + animation.name);
			}
			@Override
			public void onCharacterMapAdded(SpriterPlayer player, SpriterCharacterMap characterMap) {
				told.add("+" + characterMap.name);
			}
			@Override
			public void onCharacterMapRemoved(SpriterPlayer player, SpriterCharacterMap characterMap) {
				told.add("-" + characterMap.name);
			}
		});
	}

	@Test
	public void loopingAnimationInterpolatesThroughBonesCurvesAndLoops() {
		player.update(0.25f);
		// Bone angle 350 + 20 / 2 = 360; arm at 100 + 10 * 2
		SpriterObject arm = player.objects.get(1);
		assertEquals(120, arm.x, 0.01f);
		assertEquals(0, arm.y, 0.05f);
		assertEquals(360, arm.angle, 0.01f);
		assertEquals(2, arm.scaleX, 0);
		// Quadratic with c1 0 at half time: a quarter of the way
		assertEquals(25, player.objects.get(0).x, 0.01f);
		// hand hangs on the bone: x is 100 + 5 * 2 = 110, and y stays 5 because the bone's y scale
		// is left at its default; the point is keyed by "hand".
		SpriterObject hand = player.getCurrentFrameData().pointData.get("hand");
		assertEquals(110, hand.x, 0.01f);
		assertEquals(5, hand.y, 0.05f);
		SpriterSound sound = player.getCurrentFrameData().sounds.first();
		// Cleared here so that a later true shows the next pass over the sound key set trigger
		// again on this same object.
		sound.trigger = false;
		assertEquals(0, player.getCurrentFrameData().events.size);

		player.update(0.5f);
		// Bone from 10 back to 350 counter-clockwise, half way; cubic back from 100 to 0
		assertEquals(180, player.bones.first().angle, 0.01f);
		// Cubic with both control values 0 at t 0.5 gives 0.5 cubed, 0.125 of the way, so x is 100
		// - 12.5 = 87.5.
		assertEquals(87.5f, player.objects.get(0).x, 0.01f);
		// The mainline key at 500 has no ref to the point's timeline, so the point leaves
		// pointData.
		assertFalse(player.getCurrentFrameData().pointData.containsKey("hand"));
		// The step from 250 to 750 crosses the event at 500 and reports it once, but not the sound
		// keyed at 0.
		assertEquals("[Flipendo]", player.getCurrentFrameData().events.toString());
		assertEquals(0, player.getCurrentFrameData().sounds.size);
		assertEquals(0, told.size);

		// 0.3 s takes time from 750 to 1050, wrapping to 50 and firing one finish for Loop;
		// crossing 0 again brings back the same sound object.
		player.update(0.3f);
		assertEquals(50, player.time, 0.01f);
		assertEquals("[end Loop]", told.toString());
		assertSame(sound, player.getCurrentFrameData().sounds.first());
		assertTrue(sound.trigger);
	}

	@Test
	public void nonLoopingAnimationEndsOnceWithItsLastEvent() {
		// Once lasts 200 ms, so 0.5 s clamps time at 200 instead of wrapping, leaves fx at its
		// last key's x of 100 and reports the end event.
		player.play("Once");
		player.update(0.5f);
		assertEquals(200, player.time, 0);
		assertEquals(100, player.objects.first().x, 0);
		assertEquals("[end]", player.getCurrentFrameData().events.toString());
		player.update(0.5f);
		assertEquals(0, player.getCurrentFrameData().events.size);
		// The switch logs Loop>Once, and the finish is logged once across both updates.
		assertEquals("[Loop>Once, end Once]", told.toString());
	}

	@Test
	public void playAcceptsOnlyKnownAnimationsAndKeepsTheCurrentOne() {
		// Playing the running animation keeps its 100 ms and fires no change event; an unknown
		// name returns false and changes nothing.
		player.update(0.1f);
		assertFalse(player.play("Nope"));
		assertTrue(player.play("Loop"));
		assertEquals(100, player.time, 0.01f);
		assertEquals("Loop", player.getCurrentAnimation().name);
		assertEquals(0, told.size);
	}

	@Test
	public void drawsInZOrderWithTransformTintAndCharacterMaps() {
		player.update(0.25f);
		player.setPosition(1000, 0);
		player.setScale(0.5f, 0.5f);
		player.setPivot(20, 0);
		player.setAlpha(0.5f);
		player.draw(batch);
		// back (sprite c, z 0) is drawn before arm (sprite a, z 1); the point has no sprite.
		assertEquals("[c, a]", names());
		// (120 - 20) * 0.5 from 1000, minus the origin (5, 10)
		assertEquals(1045, a.getX(), 0.01f);
		assertEquals(-10, a.getY(), 0.05f);
		// Player scale 0.5 times bone scale 2 gives a an x scale of 1.
		assertEquals(1, a.getScaleX(), 0);
		// Alpha is player 0.5 times batch 0.8, 0.4 for a; c's own alpha of 0.5 halves it again to
		// 0.2; green 0.5 comes from the batch colour.
		assertEquals(0.4f, a.getColor().a, 0.01f);
		assertEquals(0.5f, a.getColor().g, 0.01f);
		assertEquals(0.2f, c.getColor().a, 0.01f);

		// Swap redirects file 0 to file 1, so b replaces a; Hide maps file 0 to nothing, so a is
		// not drawn.
		assertFalse(player.addCharacterMap("Nope"));
		assertTrue(player.addCharacterMap("Swap"));
		player.draw(batch);
		assertEquals("[c, b]", names());
		// The later map wins
		player.addCharacterMap("Hide");
		player.draw(batch);
		assertEquals("[c]", names());
		// Clearing removes maps newest first, as the -Hide, -Swap order in the log shows.
		player.clearCharacterMaps();
		player.draw(batch);
		assertEquals("[c, a]", names());
		assertEquals("[+Swap, +Hide, -Hide, -Swap]", told.toString());
	}

	@Test
	public void oneTimeEffectFollowsItsPointAndEndsWithItsAnimation() {
		player.setPosition(3, 4);
		player.setScale(2, 2);
		// Plays Once's fx timeline as an effect attached to the player.
		SpriterEffectDrawable effect = new SpriterEffectDrawable(entity, "fx", "Once", false, true, "f/p/blood", player, true);
		SpriterObject point = new SpriterObject();
		point.x = 5;
		// Point x 5 scaled by 2 from the player's x of 3 gives 13.
		assertFalse(effect.update(3, 4, player, point, 0.1f));
		assertEquals(13, effect.getX(), 0);
		// The second 0.1 s reaches Once's 200 ms end, so update returns true and the effect's
		// listeners list is empty.
		assertTrue(effect.update(3, 4, player, point, 0.1f));
		assertEquals(0, effect.listeners.size);
	}

	@Test
	public void actorAdvancesItsPlayerAndCentresItsBounds() {
		SpriterPlayerActor actor = new SpriterPlayerActor(new SpriterPlayer(entity, "Once"));
		actor.scaling = Scaling.none;
		// Scaling.none keeps the player's own bounds of 10 by 20, so with scale 2 pack gives a
		// height of 40.
		actor.setScale(2);
		actor.pack();
		actor.setPosition(300, 400);
		actor.draw(batch, 1);
		// Bounds (-5, -10, 10, 20) drawn twice as big around the actor's centre (310, 420)
		assertEquals(40, actor.getHeight(), 0);
		// c lands at the centre minus its origin, 310 - 5 and 420 - 10, with the actor's scale of
		// 2.
		assertEquals(305, c.getX(), 0.01f);
		assertEquals(410, c.getY(), 0.01f);
		assertEquals(2, c.getScaleX(), 0);
		// act forwards its delta to the player, so 0.1 s becomes 100 ms.
		actor.act(0.1f);
		assertEquals(100, actor.player.time, 0.01f);
	}

	/**
	 * Names drawn sprites by identity, printing any sprite other than a or b as c, then clears
	 * drawn for the next pass.
	 */
	String names() {
		StringBuilder names = new StringBuilder("[");
		for (Sprite sprite : drawn) {
			names.append(names.length() > 1 ? ", " : "").append(sprite == a ? "a" : sprite == b ? "b" : "c");
		}
		drawn.clear();
		return names.append(']').toString();
	}
}
