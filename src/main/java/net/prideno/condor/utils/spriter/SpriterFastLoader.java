package net.prideno.condor.utils.spriter;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;

import games.spooky.gdx.spriter.data.SpriterData;
import games.spooky.gdx.spriter.data.SpriterEntity;
import games.spooky.gdx.spriter.data.SpriterFile;
import games.spooky.gdx.spriter.data.SpriterFileInfo;
import games.spooky.gdx.spriter.data.SpriterFileType;
import games.spooky.gdx.spriter.data.SpriterFolder;
import games.spooky.gdx.spriter.loader.SpriterDataFormat;

import java.io.IOException;

/**
 * Fast Spriter loader
 * 
 */
public class SpriterFastLoader extends SynchronousAssetLoader<SpriterFastEntity, SpriterFastLoader.SpriterFastParameter> {

	/**
	 * These fields carry state from getDependencies to load. If a second file's getDependencies
	 * runs before the first file's load, it overwrites them.
	 */
	public String rootPath = null;
	public String atlas = null;
	public SpriterData data = null;
	
	/**
	 * Creates a new Spriter loader
	 * 
	 * @param resolver
	 *            File handle resolver
	 */
	public SpriterFastLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	public final String defineRootPath(FileHandle file, SpriterFastParameter parameter) {
		String value;
		if (parameter != null && (value = parameter.rootFolder) != null) {
			// Use given rootFolder
		} else {
			// Else just use scml' folder
			value = file.parent().path();
		}

		// Names are appended to the root directly, so "data/anim" becomes "data/anim/".
		if (!value.endsWith("/")) {
			// All root need to have a '/' at the end
			value += "/";
		}
		
		return value;
	}
	
	/**
	 * Define the texture atlas for further loading, from either parameters or the scml folder
	 * @param file scml file handle
	 * @param rootPath root folder path
	 * @param parameter loader parameters
	 * @return the definitive atlas file path, or null if no atlas has been found
	 */
	@Deprecated
	public final String defineTextureAtlas(FileHandle file, String rootPath, SpriterFastParameter parameter) {
		
		String atlas;
		
		if (parameter != null && (atlas = parameter.textureAtlas) != null) {
			// We have a given atlas file, so use this one
		} else {
			// Otherwise scan scml folder for matching atlas file
			atlas = null;
			// The atlas is searched for under the scml base name inside rootPath, trying ".atlas"
			// before ".pack". The first file that exists is used.
			final String[] extensions = new String[] { "atlas", "pack" };

			for (int i = 0; i < extensions.length; i++) {
				final FileHandle handle = resolve(rootPath + file.nameWithoutExtension() + "." + extensions[i]);
				if (handle.exists()) {
					atlas = handle.path();
					break;
				}
			}
		}
		
		// Root "data/" with "data/hero.atlas" gives "hero.atlas".
		if (atlas != null && atlas.startsWith(rootPath)) {
			// Reduce atlas file path, removing rootPath which will be added by
			// dependencies loader
			atlas = atlas.substring(rootPath.length());
		}
		
		return atlas;
	}
							
	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, SpriterFastParameter parameter) {
		rootPath = defineRootPath(file, parameter);
		atlas = defineTextureAtlas(file, rootPath, parameter);
		
		try {
			// Read Spriter data from the scml file
			final SpriterFastScmlReader reader = new SpriterFastScmlReader();
			data = reader.load(file);

			final Array<AssetDescriptor> dependencies = new Array<>();

			if (atlas != null) {
				dependencies.add(new AssetDescriptor(rootPath + atlas, TextureAtlas.class));
			}

			// Add all sounds and images to dependencies (not texture atlas
			// images as the atlas is
			// already added as dependency)
			for (SpriterFolder folder : data.folders) {
				for (SpriterFile spriterFile : folder.files) {
					switch (spriterFile.type) {
					case Image:
						// When there is an atlas, images come from it, so no separate textures are
						// queued. The load method makes the same choice.
						if (atlas == null) {
							dependencies.add(new AssetDescriptor(rootPath
									+ spriterFile.name, Texture.class));
						}
						break;
					case Sound:
						dependencies.add(new AssetDescriptor(rootPath
								+ spriterFile.name, Sound.class));
						break;
					}
				}
			}

			return dependencies;
		} catch (IOException e) {
			// The IOException is wrapped because this override cannot throw checked exceptions.
			throw new GdxRuntimeException("An error happened when loading Spriter data", e);
		}
	}

	@Override
	public SpriterFastEntity load(AssetManager assetManager,
			String fileName, FileHandle file, SpriterFastParameter parameter) {

		// The fields are read into locals because they are cleared before the entity is built.
		String rootPath = this.rootPath;
		String atlas = this.atlas;
		SpriterData data = this.data;
		
		// Prepare entity
		final SpriterEntity baseEntity = data.entities.first();
		
		IntMap<IntMap<SpriterFile>> files = new IntMap<>();
		IntMap<IntMap<Sprite>> sprites = new IntMap<>();
		ObjectMap<SpriterFileInfo, Sound> sounds = new ObjectMap<>();

		// Browse all files, preparing internals
		for (final SpriterFolder folder : data.folders) {
			final int folderId = folder.id;

			// Initialize folder for file->sprite mapping
			final IntMap<SpriterFile> folderFiles = new IntMap<>();
			final IntMap<Sprite> folderSprites = new IntMap<>();

			for (SpriterFile spriterFile : folder.files) {
				final int fileId = spriterFile.id;

				// Map file instances
				folderFiles.put(fileId, spriterFile);

				final SpriterFileInfo fileInfo = new SpriterFileInfo();
				fileInfo.folderId = folderId;
				fileInfo.fileId = fileId;

				final String path = spriterFile.name;

				final Sound sound;
				// Any file that is not a Sound is handled as an image.
				if (spriterFile.type == SpriterFileType.Sound) {
					// Each asset fetched here must use the same rootPath + name key and type that
					// getDependencies declared. Otherwise the get fails because the asset was
					// never queued.
					sound = assetManager.get(rootPath + path, Sound.class);
					sounds.put(fileInfo, sound);
				} else {
					if (atlas == null) {
						// Internal image
						final Texture texture = assetManager.get(rootPath + path, Texture.class);
						folderSprites.put(fileId, new Sprite(texture));
					} else {
						// Image from atlas
						final TextureAtlas textureAtlas = assetManager.get(rootPath + atlas, TextureAtlas.class);
						// The region name is the file name with its last extension stripped, so
						// "body/arm.png" becomes "body/arm". A name with no '.' makes substring
						// throw.
						final Sprite sprite = textureAtlas.createSprite(path.substring(0, path.lastIndexOf('.')));
	
						folderSprites.put(fileId, sprite);
					}
				}
			}
			
			files.put(folderId, folderFiles);
			sprites.put(folderId, folderSprites);
		}

		// Release references
		this.rootPath = null;
		this.atlas = null;
		this.data = null;
		
		return new SpriterFastEntity(baseEntity, files, sprites, sounds);
	}

	public static class SpriterFastParameter
			extends AssetLoaderParameters<SpriterFastEntity> {

		public String rootFolder = null;
		public SpriterDataFormat format = null;
		public String textureAtlas = null;
		
	}
}
