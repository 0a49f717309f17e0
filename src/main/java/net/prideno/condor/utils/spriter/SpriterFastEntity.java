package net.prideno.condor.utils.spriter;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;

import games.spooky.gdx.spriter.data.SpriterAnimation;
import games.spooky.gdx.spriter.data.SpriterCharacterMap;
import games.spooky.gdx.spriter.data.SpriterEntity;
import games.spooky.gdx.spriter.data.SpriterFile;
import games.spooky.gdx.spriter.data.SpriterFileInfo;
import games.spooky.gdx.spriter.data.SpriterObjectInfo;
import games.spooky.gdx.spriter.data.SpriterVarDef;

/**
 * SpriterFastEntity holds the data of a SpriterEntity along with its
 * characters maps, animations, files, and sprites.
 * 
 */
public class SpriterFastEntity {
	/** Name of the entity (useful to select the entity when using a SCML file
	 * that embeds more than one entity) */
	public final String name;
	/** All the Object_Infos of the entity */
	public final Array<SpriterObjectInfo> objectInfos;
	/** All the character maps of the entity */
	public final ObjectMap<String, SpriterCharacterMap> characterMaps = new ObjectMap<>();
	/** All the Var_Defs infos of the entity. */
	public final Array<SpriterVarDef> variables;
	/** Maps Spriter folders and files to their corresponding
	 * {@link SpriterFile}. First key is the folder id, and second key is
	 * the file id. */
	public final IntMap<IntMap<SpriterFile>> files;
	/** Sprites for all the entity files, first key is the folder id, and second
	 * key is the file id. */
	public final IntMap<IntMap<Sprite>> sprites;
	/** Sounds for all the entity files */
	public final ObjectMap<SpriterFileInfo, Sound> sounds;
	/** All the animations of the entity */
	public final ObjectMap<String, SpriterAnimation> animations = new ObjectMap<>();

    /**
     * Creates a SpriterFastEntity from a set of maps
     * 
     * @param entity
     *            Entity template
     * @param files
     *            Files map
     * @param sprites
     *            Sprites map
     * @param sounds
     *            Sounds map
     */
	public SpriterFastEntity(SpriterEntity entity, IntMap<IntMap<SpriterFile>> files,
			IntMap<IntMap<Sprite>> sprites, ObjectMap<SpriterFileInfo, Sound> sounds) {
		// Maps
		this.files = files;
		// The maps are kept by reference, so later changes made by the caller show up here.
		this.sprites = sprites;
		this.sounds = sounds;

		// Base object
		this.name = entity.name;
		this.objectInfos = entity.objectInfos;
		this.variables = entity.variables;

		// Mapify and store character maps
		for (final SpriterCharacterMap characterMap : entity.characterMaps) {
			// If two character maps share a name, the last one wins.
			characterMaps.put(characterMap.name, characterMap);
		}

		// Store and prepare animations
		for (final SpriterAnimation animation : entity.animations) {
			addAnimation(animation);
		}
	}

	public void addAnimation(SpriterAnimation animation) {
		// Every animation goes through mergePointNames before it can be looked up by name,
		// including animations added after construction.
		SpriterTools.mergePointNames(animation);
		// A later animation with the same name replaces the earlier one.
		animations.put(animation.name, animation);
	}

	public Sprite sprite(SpriterFileInfo fileInfo) {
		// This throws NullPointerException if the folder id has no entry. It returns null for an
		// unknown file id, and also for sound files, since those never get sprites.
		return sprites.get(fileInfo.folderId).get(fileInfo.fileId);
	}
}
