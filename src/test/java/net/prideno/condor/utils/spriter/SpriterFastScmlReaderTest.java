/*
 * Checks that SpriterFastScmlReader turns SCML test resources into SpriterData with the right
 * values, including defaults where attributes are left out. It also checks that malformed or
 * missing files fail with IOException. Resources are read through SpriterToolsTest.read from the
 * /spriter classpath folder. Several fields are joined into one string per assertion, so one
 * comparison covers them and a failure shows them all.
 */
package net.prideno.condor.utils.spriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.files.FileHandle;

import games.spooky.gdx.spriter.data.SpriterAnimation;
import games.spooky.gdx.spriter.data.SpriterCurveType;
import games.spooky.gdx.spriter.data.SpriterData;
import games.spooky.gdx.spriter.data.SpriterEntity;
import games.spooky.gdx.spriter.data.SpriterFileType;
import games.spooky.gdx.spriter.data.SpriterMainlineKey;
import games.spooky.gdx.spriter.data.SpriterObject;
import games.spooky.gdx.spriter.data.SpriterObjectType;
import games.spooky.gdx.spriter.data.SpriterSound;
import games.spooky.gdx.spriter.data.SpriterSpatial;
import games.spooky.gdx.spriter.data.SpriterTimelineKey;

import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SpriterFastScmlReaderTest {

	/**
	 * A fresh folder for each test method, deleted by JUnit afterwards; it holds the bad files and
	 * the missing file's parent.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void readsScmlValuesAndTheirDefaults() throws Exception {
		final SpriterData data = SpriterToolsTest.read("hero.scml");
		assertEquals("1.0 Spriter r11 human", data.version + " " + data.generator + " " + data.generatorVersion + " " + data.tags.first().name);
		assertEquals(0.25f, data.folders.get(0).files.get(0).pivotX, 0f);
		assertEquals(1f, data.folders.get(0).files.get(1).pivotY, 0f);
		assertEquals(SpriterFileType.Sound, data.folders.get(2).files.get(0).type);

		final SpriterEntity hero = data.entities.first();
		assertEquals(SpriterObjectType.Bone, hero.objectInfos.get(1).type);
		assertEquals(200f, hero.objectInfos.get(1).width, 0f);
		// The second character map entry's target reads as folder -1, file -1, printed by id as
		// folder,file.
		assertEquals("-1,-1", SpriterToolsTest.id(hero.characterMaps.first().maps.get(1).target));
		assertEquals("speed float 2.5", hero.variables.first().name + " " + hero.variables.first().type + " " + hero.variables.first().defaultValue);

		final SpriterAnimation idle = hero.animations.first();
		assertEquals(1000f, idle.length, 0f);
		assertFalse(idle.looping);
		final SpriterMainlineKey mainKey = idle.mainlineKeys.get(1);
		assertEquals(SpriterCurveType.Cubic, mainKey.curveType);
		assertEquals("500.0 0.2 0.8", mainKey.time + " " + mainKey.c1 + " " + mainKey.c2);
		assertEquals(-1, mainKey.boneRefs.first().parentId);
		// The order in the string is parent, timeline, key, z index, which differs from the first
		// mainline key's z index of 3 checked next.
		assertEquals("0 1 1 0", mainKey.objectRefs.first().parentId + " " + mainKey.objectRefs.first().timelineId + " " + mainKey.objectRefs.first().keyId + " " + mainKey.objectRefs.first().zIndex);
		assertEquals(3, idle.mainlineKeys.first().objectRefs.first().zIndex);

		assertEquals(SpriterObjectType.Bone, idle.timelines.first().objectType);
		final SpriterTimelineKey boneKey = idle.timelines.first().keys.first();
		final SpriterSpatial bone = boneKey.boneInfo;
		assertEquals("-1 10.0 -20.0 90.0 2.0 0.5 0.5", boneKey.spin + " " + bone.x + " " + bone.y + " " + bone.angle + " " + bone.scaleX + " " + bone.scaleY + " " + bone.alpha);
		assertEquals(SpriterCurveType.Linear, boneKey.curveType);

		final SpriterTimelineKey first = idle.timelines.get(1).keys.get(0), second = idle.timelines.get(1).keys.get(1);
		assertEquals(SpriterCurveType.Instant, first.curveType);
		assertEquals(1, first.spin);
		// Without its own pivot an object takes the pivot of its file
		assertEquals("0.25 0.75 1.0", first.objectInfo.pivotX + " " + first.objectInfo.pivotY + " " + first.objectInfo.alpha);
		final SpriterObject object = second.objectInfo;
		assertEquals("8.0 45.0 0.1 0.2 1,0", object.x + " " + object.angle + " " + object.pivotX + " " + object.pivotY + " " + SpriterToolsTest.id(object.file));

		assertEquals(SpriterObjectType.Point, idle.timelines.get(2).objectType);
		// A point object carries no file, so its reference reads as -1,-1.
		assertEquals("-1,-1", SpriterToolsTest.id(idle.timelines.get(2).keys.first().objectInfo.file));

		final SpriterSound sound = idle.soundlines.first().keys.first().soundObject;
		assertEquals("250.0 false -0.5 0.8", idle.soundlines.first().keys.first().time + " " + sound.trigger + " " + sound.panning + " " + sound.volume);
		assertEquals("Blood/Gush 750.0", idle.eventlines.first().name + " " + idle.eventlines.first().keys.first().time);

		final SpriterData other = SpriterToolsTest.read("other.scml");
		// other.scml's animation loops, and its soundlines list must be empty rather than null.
		assertTrue(other.entities.first().animations.first().looping);
		assertTrue(other.entities.first().animations.first().soundlines.isEmpty());
	}

	@Test
	public void badFilesThrowIOException() throws Exception {
		// Four bad inputs: an unclosed element, a root other than spriter_data, a non-numeric
		// folder id and an unknown object type; fail(content) names any input that loaded without
		// error.
		for (String content : new String[] { "<spriter_data><folder id=\"0\">", "<svg/>", "<spriter_data><folder id=\"zero\"/></spriter_data>",
				"<spriter_data><entity id=\"0\"><obj_info type=\"spline\"/></entity></spriter_data>" }) {
			final FileHandle file = new FileHandle(temp.newFile());
			file.writeString(content, false);
			try {
				// Any exception other than IOException escapes the catch and fails the test as an
				// error.
				new SpriterFastScmlReader().load(file);
				fail(content);
			} catch (IOException expected) {
				// A bad file
			}
		}
		try {
			// A file that does not exist must also surface as IOException.
			new SpriterFastScmlReader().load(new FileHandle(temp.getRoot()).child("missing.scml"));
			fail();
		} catch (IOException expected) {
			// A missing file
		}
	}
}
