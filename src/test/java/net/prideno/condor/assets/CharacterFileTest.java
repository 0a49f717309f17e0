/*
 * Loads the Spriter character asset through Assets and an AssetManager inside a headless libGDX
 * app, with GL replaced by a proxy so textures can be created without a display. One test checks
 * that every animation, character map and texture region the game names exists. The other rebuilds
 * the body-part lookup from ZeroPoint's timelines and checks one death animation's event lines
 * against the particle list. Both tests share the single entity loaded in load().
 */
package net.prideno.condor.assets;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import games.spooky.gdx.spriter.data.SpriterAnimation;
import games.spooky.gdx.spriter.data.SpriterEventline;
import games.spooky.gdx.spriter.data.SpriterTimeline;

import java.lang.reflect.Proxy;

import net.prideno.condor.CondorGame;
import net.prideno.condor.model.BodyPart;
import net.prideno.condor.model.Stunt;
import net.prideno.condor.model.WeaponType;
import net.prideno.condor.utils.spriter.SpriterFastEntity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The character file, loaded as the game loads it, holds what the game asks for.
 */
public class CharacterFileTest {

	static HeadlessApplication application;
	static Assets assets;
	static SpriterFastEntity entity;

	@BeforeClass
	public static void load() {
		// The headless app supplies the Gdx statics, and Gdx.gl is replaced right after, before
		// any asset loads.
		application = new HeadlessApplication(new ApplicationAdapter() {});
		// Textures without a display: GL calls answer 1, false or nothing
		Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[] { GL20.class },
				(proxy, method, args) -> method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null);
		assets = new Assets(new AssetManager());
		// Queues only the character descriptor; updateToEnd runs the manager before
		// characterEntity reads the loaded entity.
		assets.load(new AssetDescriptor[] { Assets.desc(Assets.CondorCharacters, SpriterFastEntity.class) });
		assets.updateToEnd();
		entity = assets.characterEntity();
	}

	@AfterClass
	public static void exit() {
		application.exit();
	}

	@Test
	public void everyAnimationMapAndImageExists() {
		// Fixed names plus each stunt's, then the deaths: two cliff deaths and one per weapon type
		// and body part, each also with a _B form, so W weapons and P parts give (2 + W·P)·2 death
		// names.
		Array<String> names = Array.with("Player_Idle", "Player_ReverseWalk", "Player_Land", "Player_Pushed", "Falling_Idle", "Falling_Flip",
				"Falling_Wind_1", "Falling_Wind_5", "Executioner_Push", "Monk_Idle", "Monk_Walk", "Monk_Wait");
		for (Stunt stunt : Stunt.All)
			names.add(stunt.spriter);
		Array<String> deaths = Array.with("Falling_Cliff_" + BodyPart.RightForearm.spriter, "Falling_Cliff_" + BodyPart.Pelvis.spriter);
		for (WeaponType weapon : WeaponType.values())
			for (BodyPart part : BodyPart.All)
				deaths.add("Falling_" + weapon.spriter + "_" + part.spriter);
		for (String death : deaths)
			names.addAll(death, death + "_B");
		for (String name : names)
			assertTrue(name, entity.animations.containsKey(name));

		// The indexes pick single entries from the game's map tables, so a shorter table throws an
		// index error instead of failing an assertion.
		names = Array.with(assets.condorWeaponTextureNames());
		names.addAll("NoObject", CondorGame.PlayerCharacterMaps[3], CondorGame.PlayerPainCharacterMaps[3], CondorGame.PlayerStuntsCharacterMaps[5],
				CondorGame.GuardCharacterMaps[11], CondorGame.GuardWeaponMaps[2]);
		for (String name : names)
			assertTrue(name, entity.characterMaps.containsKey(name));

		// The background is wrapped as a one-element array so every texture getter goes through
		// the same null check.
		for (TextureRegion[] regions : new TextureRegion[][] { { assets.condorBackgroundTexture() }, assets.condorBordersTexturesExt(),
				assets.condorBordersTexturesMore(), assets.condorBordersTexturesLess(), assets.condorBordersTexturesInt(),
				assets.condorBordersTexturesTop(), assets.condorBordersTexturesGrass(), assets.condorCloudTextures(), assets.condorWeaponTextures() })
			for (TextureRegion region : regions)
				assertNotNull(region);
	}

	@Test
	public void bodyPartsAndDeathEventsAreFound() {
		// As CondorGame finds them: by ZeroPoint's timeline names, with their first key's image
		Array<BodyPart> parts = new Array<BodyPart>();
		// A part counts as found when some timeline name contains its objName and that timeline's
		// first key image resolves to a sprite; every part in BodyPart.All must be found, and
		// duplicates are allowed.
		for (SpriterTimeline timeline : entity.animations.get("ZeroPoint").timelines)
			for (BodyPart part : BodyPart.All)
				if (timeline.name.contains(part.objName) && entity.sprite(timeline.keys.first().objectInfo.file) != null)
					parts.add(part);
		assertTrue(parts.containsAll(Array.with(BodyPart.All), true));

		SpriterAnimation death = entity.animations.get("Falling_Slash_Head_B");
		boolean removal = false;
		for (SpriterEventline event : death.eventlines) {
			// name/where/kind/particle, at the point of that name, or a bare name removing that effect
			String[] words = event.name.split("/");
			// At least one bare-name event must occur for the final assertion.
			removal |= words.length == 1;
			// words[3] must appear within the comma-joined particle names, words[2] must start
			// with p, and words[0] must name a timeline of this animation; a two- or three-part
			// name throws an index error.
			if (words.length > 1)
				assertTrue(event.name, String.join(",", Assets.CondorParticles).contains(words[3]) && words[2].startsWith("p")
						&& death.timelines.select(timeline -> timeline.name.equals(words[0])).iterator().hasNext());
		}
		// Requires exactly one sound line in this animation and exactly one sound in the whole
		// entity.
		assertTrue(removal && death.soundlines.size == 1 && entity.sounds.size == 1);
	}
}
