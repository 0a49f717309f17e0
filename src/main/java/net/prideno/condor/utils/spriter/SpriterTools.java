package net.prideno.condor.utils.spriter;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.ObjectMap;

import games.spooky.gdx.spriter.data.SpriterAnimation;
import games.spooky.gdx.spriter.data.SpriterAssetProvider;
import games.spooky.gdx.spriter.data.SpriterCharacterMap;
import games.spooky.gdx.spriter.data.SpriterData;
import games.spooky.gdx.spriter.data.SpriterElement;
import games.spooky.gdx.spriter.data.SpriterEntity;
import games.spooky.gdx.spriter.data.SpriterFile;
import games.spooky.gdx.spriter.data.SpriterFileInfo;
import games.spooky.gdx.spriter.data.SpriterFileType;
import games.spooky.gdx.spriter.data.SpriterFolder;
import games.spooky.gdx.spriter.data.SpriterMapInstruction;
import games.spooky.gdx.spriter.data.SpriterObject;
import games.spooky.gdx.spriter.data.SpriterObjectInfo;
import games.spooky.gdx.spriter.data.SpriterObjectType;
import games.spooky.gdx.spriter.data.SpriterSoundline;
import games.spooky.gdx.spriter.data.SpriterSoundlineKey;
import games.spooky.gdx.spriter.data.SpriterSpatial;
import games.spooky.gdx.spriter.data.SpriterTimeline;
import games.spooky.gdx.spriter.data.SpriterTimelineKey;
import games.spooky.gdx.spriter.data.SpriterVarDef;
import games.spooky.gdx.spriter.io.ScmlWriter;
import games.spooky.gdx.spriter.io.SpriterWriter;

import java.io.IOException;

import net.prideno.condor.utils.StringUtils;

/**
 * A set of utility methods to work with SpriterData and AssetProvider
 * 
 * <ul>
 * <li>Merge can be used to combine animations in several files into one</li>
 * <li>RemoveUnusedFiles could be used to strip unused file references</li>
 * <li>RemoveDuplicateFiles could be used to strip duplicate file references (ie: two files named the same and stored in two different folders)</li>
 * <li>ResizeImages will change all dimensions in data so you can use other dimension images</li>
 * </ul>
 */
public class SpriterTools {

	public static void changeFileId(Array<SpriterFileInfo> fileReferences, SpriterFolder oldFolder, SpriterFile file, int newId){
    	final int folderId = oldFolder.id;
    	final int oldId = file.id;
    	for (SpriterFileInfo fileReference : fileReferences){
    		if (fileReference.folderId == folderId && fileReference.fileId == oldId){
    			fileReference.fileId = newId;
    		}
    	}
    	// file.id is changed last because the loop matches references on the old id.
    	file.id = newId;
    }
    
    public static void changeFolderId(Array<SpriterFileInfo> fileReferences, SpriterFolder folder, int newId){
    	final int oldFolderId = folder.id;
    	for (SpriterFileInfo fileReference : fileReferences){
    		if (fileReference.folderId == oldFolderId){
    			fileReference.folderId = newId;
    		}
    	}
    	// folder.id is changed last because the loop matches references on the old id.
    	folder.id = newId;
    }
    
    public static SpriterData copyData(SpriterData data){
    	final SpriterData copy = new SpriterData();
    	
    	// Arrays are new, but entities, folders and tags are the same objects, so editing them
    	// changes both data and copy.
    	copy.assetProvider = data.assetProvider;
    	copy.entities = new Array<SpriterEntity>(data.entities);
    	copy.folders = new Array<SpriterFolder>(data.folders);
    	copy.generator = data.generator;
    	copy.generatorVersion = data.generatorVersion;
    	copy.tags = new Array<SpriterElement>(data.tags);
    	copy.version = data.version;
    	
    	return copy;
    }
    
    public static boolean fileIsUsed(Array<SpriterFileInfo> fileReferences, SpriterFolder folder, SpriterFile file){
    	SpriterFileInfo info = new SpriterFileInfo();
    	info.folderId = folder.id;
    	info.fileId = file.id;
    	// contains(..., false) compares with equals(), so a freshly built info only matches if
    	// equals compares folder and file ids.
    	return fileReferences.contains(info, false);
    }
    
    public static void fillUselessFiles(FileHandle directory, final Array<String> importantFiles, final Array<String> uselessFiles){
    	for (FileHandle fileHandle : directory.list()) {
    		if (fileHandle.isDirectory()){
    			// Browse all folders
    			fillUselessFiles(fileHandle, importantFiles, uselessFiles);
    		} else {
    			// A file whose path contains no important file name is useless
        		final String filePath = fileHandle.path();
        		boolean important = false;
        		for (String importantFile : importantFiles){
        			// A substring test: an important name "arm.png" also keeps "longarm.png", and
        			// names are matched without their folder.
        			if (filePath.contains(importantFile)){
        				important = true;
        				break;
        			}
        		}
        		if (!important){
        			uselessFiles.add(filePath);
        		}
    		}
    	}
    }
    
    public static SpriterAnimation findAnimation(SpriterEntity entity, String name){
		for (SpriterAnimation animation : entity.animations){
			if (name.equals(animation.name)){
				return animation;
			}
		}
		
		return null;
    }
    
    public static SpriterCharacterMap findCharacterMap(SpriterEntity entity, String name){
    	for (SpriterCharacterMap map : entity.characterMaps){
			if (name.equals(map.name)){
				return map;
			}
		}
		
		return null;
    }
    
    /**
     * Returns the first later file with the same name. Folders are skipped by id, not by position
     * in the array.
     */
    public static SpriterFileInfo findDuplicateFile(Array<SpriterFolder> folders, SpriterFolder currentFolder, SpriterFile currentFile){
    	// Only files after the current one are searched:
    	// later files of the same folder and files of following folders
    	final int currentFolderId = currentFolder.id;
    	final int currentFileId = currentFile.id;
    	final String currentName = currentFile.name;
    	
    	for (SpriterFolder otherFolder : folders){
    		final int otherFolderId = otherFolder.id;
    		if (otherFolderId < currentFolderId){
    			// Nothing to do before currentFile folder
    			continue;
    		}
    		
    		for (SpriterFile otherFile : otherFolder.files){
    			final int otherFileId = otherFile.id;
    			if ((otherFolderId != currentFolderId || otherFileId > currentFileId) && currentName.equals(otherFile.name)){
        			// Found a duplicate file
    				SpriterFileInfo duplicate = new SpriterFileInfo();
    				duplicate.folderId = otherFolderId;
    				duplicate.fileId = otherFileId;
        		
    				return duplicate;
    			}
    		}
    	}
    	
    	return null;
    }

    public static SpriterEntity findEntity(SpriterData data, String name){
    	return findEntity(data.entities, name);
    }
    
    public static SpriterEntity findEntity(Array<SpriterEntity> entities, String name){
    	for (SpriterEntity entity : entities){
			if (name.equals(entity.name)){
				return entity;
			}
		}
		
		return null;
    }
    
    public static SpriterFile findFile(Array<SpriterFile> files, String name){
    	for (SpriterFile file : files) {
    		if (name.equals(file.name)){
    			return file;
    		}
    	}
    	return null;
    }

	public static SpriterFolder findFolder(Array<SpriterFolder> folders, int id){
		for (SpriterFolder folder : folders){
			if (id == folder.id){
				return folder;
			}
		}
		
		return null;
	}
	
	public static SpriterFolder findFolder(Array<SpriterFolder> folders, String name){
		for (SpriterFolder folder : folders){
			String fn = folder.name;
			// A null name matches a folder whose name is null; the other finders throw on a null
			// name.
			if (name == null ? name == fn : name.equals(fn)){
				return folder;
			}
		}
		
		return null;
	}

	public static SpriterElement findTag(Array<SpriterElement> tags, String tagName){
		for (SpriterElement tag : tags){
			if (tagName.equals(tag.name)){
				return tag;
			}
		}
		
		return null;
	}

	/**
	 * Lists the files under spriterDirectory whose path contains none of the names of the files used by data.
	 * @param repositoryDirectory not used
	 * @param data describe current app resources name
	 * @param spriterDirectory directory browsed recursively for files
	 * @return a list of files that could be removed
	 */
	public static Array<String> findUselessFiles(FileHandle repositoryDirectory, SpriterData data, FileHandle spriterDirectory) {
		// Direction : Assets files -> Spriter
		// For each file in assets, check if this file is in spriter data. If it isn't then report it

		// Index spriter data
		Array<SpriterFileInfo> fileReferences = getAllFileInfos(data);
		
		// List useful file names
		Array<String> importantFiles = new Array<String>();
		for (SpriterFolder folder : data.folders){
			for (SpriterFile file : folder.files){
				if (fileIsUsed(fileReferences, folder, file)){
					// Important file found
					importantFiles.add(file.name);
				}
			}
		}
		
		// List useless paths
		Array<String> uselessFiles = new Array<String>();
		fillUselessFiles(spriterDirectory, importantFiles, uselessFiles);

		return uselessFiles;
	}

	public static boolean folderIsEmpty(SpriterFolder folder){
		return folder.files.size == 0;
	}

	/**
	 * Returns the SpriterFileInfo objects held by data, not copies. Editing them edits data, and
	 * the same ids may appear many times.
	 */
	public static Array<SpriterFileInfo> getAllFileInfos(SpriterData data){
		Array<SpriterFileInfo> fileReferences = new Array<SpriterFileInfo>();

		for (SpriterEntity entity : data.entities){

			for (SpriterObjectInfo objectInfo : entity.objectInfos){
				for (SpriterFileInfo frame : objectInfo.frames){
					fileReferences.add(frame);
				}
			}

			for (SpriterCharacterMap map : entity.characterMaps){
				for (SpriterMapInstruction instruction : map.maps){
					fileReferences.add(instruction.file);
					fileReferences.add(instruction.target);
				}
			}

			for(SpriterAnimation animation : entity.animations){
				for (SpriterTimeline timeline : animation.timelines){
					for (SpriterTimelineKey key : timeline.keys){
						SpriterObject objectInfo = key.objectInfo;
						// Keys without an object, such as bone keys, reference no file.
						if (objectInfo != null){
							fileReferences.add(objectInfo.file);
						}
					}
				}
				for (SpriterSoundline soundLine : animation.soundlines){
					for (SpriterSoundlineKey soundKey : soundLine.keys){
						fileReferences.add(soundKey.soundObject.file);
					}
				}
			}

		}

		return fileReferences;
	}
	
	/**
	 * Reads the asset of each file from data's provider under the file's current ids, or gives null
	 * without a provider. putAssets stores them again once files are renumbered.
	 */
	public static ObjectMap<SpriterFile, Object> getAssets(SpriterData data){
		final SpriterAssetProvider provider = data.assetProvider;
		if (provider == null){
			return null;
		}
		final ObjectMap<SpriterFile, Object> assets = new ObjectMap<SpriterFile, Object>();
		for (SpriterFolder folder : data.folders){
			for (SpriterFile file : folder.files){
				SpriterFileInfo fileReference = new SpriterFileInfo();
				fileReference.folderId = folder.id;
				fileReference.fileId = file.id;
				Object asset = file.type == SpriterFileType.Sound ? provider.getSound(fileReference) : provider.getSprite(fileReference);
				if (asset != null){
					assets.put(file, asset);
				}
			}
		}
		return assets;
	}

	/**
	 * Merges data into another. There are some limitations and assumptions :
	 * <ul>
	 * <li>a sourceData entity with the same name as a dstData entity gets its animations, character maps, object infos and variables appended to the dstData one.</li>
	 * </ul>
	 * 
	 * @param dstData will hold other's data
	 * @param sourceData source data to consume in order to fill destination
	 */
	public static void mergeData(SpriterData dstData, SpriterData sourceData){
		// Metadata
		dstData.generator = mergeMetadata(dstData.generator, sourceData.generator);
		dstData.generatorVersion = mergeMetadata(dstData.generatorVersion, sourceData.generatorVersion);
		dstData.version = mergeMetadata(dstData.version, sourceData.version);
		
		// Folders and assets
		mergeFoldersAndAssetProviders(dstData, sourceData);

		// Entities
		mergeEntities(dstData, sourceData);

		// Tags
		mergeTags(dstData.tags, sourceData.tags);
	}
	
	public static void mergeEntities(SpriterData dstData, SpriterData sourceData){
		// Entities with the same name are merged into the existing one
		// Other objects from sourceData will be copied to dstData with new ids
		
		final Array<SpriterEntity> dstEntities = dstData.entities;
		final Array<SpriterEntity> sourceEntities = sourceData.entities;
		
		for (SpriterEntity sourceEntity : sourceEntities){
			final SpriterEntity dstEntity = findEntity(dstEntities, sourceEntity.name);
			if (dstEntity == null){
				// A new entity's id is its index in dstEntities, and its data link is repointed to
				// dstData.
				sourceEntity.id = dstEntities.size;
				sourceEntity.data = dstData;
				dstEntities.add(sourceEntity);
			} else {
				// Animations
				for(SpriterAnimation animation : sourceEntity.animations){
					// Animations, maps, object infos and variables are moved, not copied, and
					// renumbered by their position in dstEntity. sourceEntity still holds the same
					// objects.
					animation.id = dstEntity.animations.size;
					dstEntity.animations.add(animation);
				}
				// CharacterMaps
				for(SpriterCharacterMap characterMap : sourceEntity.characterMaps){
					characterMap.id = dstEntity.characterMaps.size;
					dstEntity.characterMaps.add(characterMap);
				}
				// ObjectInfos
				for(SpriterObjectInfo objectInfo : sourceEntity.objectInfos){
					objectInfo.id = dstEntity.objectInfos.size;
					dstEntity.objectInfos.add(objectInfo);
				}
				// Variables
				for(SpriterVarDef varDef : sourceEntity.variables){
					// Should check that others from sourceData are the same as the ones managed by dstData
					varDef.id = dstEntity.variables.size;
					dstEntity.variables.add(varDef);
				}
			}
		}
	}
	
	public static void mergeFoldersAndAssetProviders(SpriterData dstData, SpriterData sourceData){
		
		final Array<SpriterFolder> dstFolders = dstData.folders;
		final Array<SpriterFolder> sourceFolders = sourceData.folders;
		
		final SpriterAssetProvider dstProvider = dstData.assetProvider;
		final SpriterAssetProvider sourceProvider = sourceData.assetProvider;
		
		final PassiveSpriterAssetProvider newProvider = new PassiveSpriterAssetProvider();
		int currentFolderId;
		int currentFileId;
		
		// Seed provider with current assets
		if (dstProvider != null){
			for (SpriterFolder folder : dstData.folders){
				currentFolderId = folder.id;
				for (SpriterFile file : folder.files){					
					
					SpriterFileInfo fileReference = new SpriterFileInfo();
					fileReference.folderId = currentFolderId;				
					fileReference.fileId = file.id;
					
					if (file.type == SpriterFileType.Sound){
						Sound originalSound = dstProvider.getSound(fileReference);
						newProvider.putSound(fileReference, originalSound);
					} else {
						Sprite originalSprite = dstProvider.getSprite(fileReference);
						newProvider.putSprite(fileReference, originalSprite);
					}
				}
			}
		}

		// Add data from sourceData (if any)
		
		// First we create an index of all files used by anims in sourceData
		Array<SpriterFileInfo> fileReferences = getAllFileInfos(sourceData);
		
		// Maps source folder ids to new folder ids
		IntIntMap folderMapping = new IntIntMap();
		
		// Note about next declared maps contents :
		// key = folder id
		// Map minFileId will contain the lowest file id
		// Map maxFileId will contain the highest file id
		
		final IntIntMap minFileId = new IntIntMap();
		final IntIntMap maxFileId = new IntIntMap();
		
		for (SpriterFileInfo fileReference : fileReferences){
			currentFolderId = fileReference.folderId;
			currentFileId = fileReference.fileId;
			// Only mergeData's folder and file ids go through fileReferences further down; these
			// two maps are not read again in this method.
			minFileId.put(currentFolderId, Math.min(currentFileId, minFileId.get(currentFolderId, 20000)));
			maxFileId.put(currentFolderId, Math.max(currentFileId, maxFileId.get(currentFolderId, -1)));
		}
		
		// Copy sourceFolders into dstFolders
		for (SpriterFolder sourceFolder : sourceFolders){
			
			SpriterFolder newFolder = new SpriterFolder();
			newFolder.name = sourceFolder.name;
			// Assumes dst folder ids run 0..size-1, so size is the next free id.
			newFolder.id = dstFolders.size;
			// The new folder shares the source folder's files list, and file ids are kept, so only
			// the folder id changes. With two dst folders (0, 1), source folders 0 and 1 become 2
			// and 3, and a source reference (0, 5) becomes (2, 5).
			newFolder.files = sourceFolder.files;
			
			// Get all sourceFiles from this sourceFolder to newFolder and register folder mapping
			int originalFolderId = sourceFolder.id;
			dstFolders.add(newFolder);			
			// Without a source provider the folders are still added and remapped, but no assets
			// are registered for them.
			if (sourceProvider != null){
				for (SpriterFile sourceFile : newFolder.files){
					SpriterFileInfo originalFileInfo = new SpriterFileInfo();
					originalFileInfo.folderId = originalFolderId;
					originalFileInfo.fileId = sourceFile.id;
	
					SpriterFileInfo newFileInfo = new SpriterFileInfo();
					newFileInfo.folderId = newFolder.id;
					newFileInfo.fileId = originalFileInfo.fileId;
					
					if (sourceFile.type == SpriterFileType.Sound){
						Sound originalSound = sourceProvider.getSound(originalFileInfo);
						newProvider.putSound(newFileInfo, originalSound);
					} else {
						Sprite originalSprite = sourceProvider.getSprite(originalFileInfo);
						newProvider.putSprite(newFileInfo, originalSprite);
					}
				}
			}
			
			folderMapping.put(originalFolderId, newFolder.id);
		}
		
		// Fix anims
		for (SpriterFileInfo fileReference : fileReferences){
			currentFolderId = fileReference.folderId;
			// Runs only after every folder has been added, so each mapped id is final. A reference
			// to a folder absent from sourceFolders keeps its id and then points into dst's
			// folders.
			fileReference.folderId = folderMapping.get(currentFolderId, currentFolderId);
		}
		
		// Set new provider in place of old
		dstData.assetProvider = newProvider;
	}

	/**
	 * Joins value onto onto with a "+" when both are non-empty and different.
	 * @param onto exiting value
	 * @param value new value
	 * @return string representing both onto and value meaning
	 */
	public static String mergeMetadata(String onto, String value){
		if (StringUtils.isEmpty(onto)){
			return value;
		} else if (onto.equals(value) || StringUtils.isEmpty(value)){
			return onto;
		} else {
			// For example "1.0" and "1.1" give "1.0+1.1".
			return onto + "+" + value;
		}
	}
	
	public static void mergePointNames(SpriterAnimation animation){
		Array<SpriterTimeline> timelines = animation.timelines;
		final int max = timelines.size;
		SpriterTimeline timeline;
		for (int i = 0;i<max;i++){
			timeline = timelines.get(i);
			if (timeline.objectType == SpriterObjectType.Point){
				String name = timeline.name;
				// "hand|2" becomes "hand". A name that starts with '|' is left unchanged, and a
				// null name throws.
				int separator = name.indexOf('|');
				if (separator > 0){
					timeline.name = name.substring(0, separator);
				}
			}
		}
	}

	public static void mergeTags(Array<SpriterElement> dstTags, Array<SpriterElement> sourceTags){
		// Add all tag from source not in dst
		for (SpriterElement tag : sourceTags){
			String tagName = tag.name;
			SpriterElement dstTag = findTag(dstTags, tagName);
			if (dstTag == null){
				// Merge it
				dstTags.add(tag);
			}
		}
	}

	/**
	 * Gives data a new provider with the assets read by getAssets, under the files' current ids.
	 * Null assets leave data as it is.
	 */
	public static void putAssets(SpriterData data, ObjectMap<SpriterFile, Object> assets){
		if (assets == null){
			return;
		}
		final PassiveSpriterAssetProvider provider = new PassiveSpriterAssetProvider();
		for (SpriterFolder folder : data.folders){
			for (SpriterFile file : folder.files){
				if (assets.containsKey(file)){
					SpriterFileInfo fileReference = new SpriterFileInfo();
					fileReference.folderId = folder.id;
					fileReference.fileId = file.id;
					provider.putAsset(file.type, fileReference, assets.get(file));
				}
			}
		}
		data.assetProvider = provider;
	}

	/**
	 * Removes duplicate files from SpriterData but keeps a reference (entities and anim timelines)
	 */
	public static void removeDuplicateFiles(SpriterData data) {

		// Initialize buffers
		Array<SpriterFolder> folders = new Array<SpriterFolder>();
		Array<SpriterFile> currentFiles = new Array<SpriterFile>();
		
		// Index spriter data
		Array<SpriterFolder> dstFolders = data.folders;
		// These are the live SpriterFileInfo objects held by data, so replaceReferences below
		// edits the data itself.
		Array<SpriterFileInfo> fileReferences = getAllFileInfos(data);
		// Removal renumbers files, so the assets are keyed anew afterwards
		ObjectMap<SpriterFile, Object> assets = getAssets(data);
		
		SpriterFolder folder;
		SpriterFile file;
		for (int folderId = 0;folderId<dstFolders.size;folderId++) {
			folder = dstFolders.get(folderId);
			for (int fileId = 0;fileId<folder.files.size;fileId++){
				file = folder.files.get(fileId);
				// Only later files are matched, so references always move forward. With three
				// same-named files A, B, C, A's references go to B, then B's (including A's) go to
				// C.
				SpriterFileInfo duplicate = findDuplicateFile(dstFolders, folder, file);
				if (duplicate != null){
					// Change references from fileReference to duplicate
					SpriterFileInfo fileRef = new SpriterFileInfo();
					fileRef.folderId = folder.id;
					fileRef.fileId = file.id;
					replaceReferences(fileReferences, fileRef, duplicate);
					
					// Add useless file : it will be deleted in removeFiles() method
					folders.add(folder);
					currentFiles.add(file);
				}
			}
			
		}
		
		removeFiles(dstFolders, fileReferences, folders, currentFiles);
		putAssets(data, assets);
	}

	/**
	 * removeFile using SpriterData infos
	 * @param fileReferences file usage repository
	 * @param folder to delete file from
	 * @param file to delete
	 */
	public static void removeFile(Array<SpriterFileInfo> fileReferences, SpriterFolder folder, SpriterFile file){
		Array<SpriterFile> files = folder.files;
		int i = 0;
    	int n = -1;
    	int folderSize = files.size;
    	for (; i < folderSize; ++i) {
    		SpriterFile otherFile = files.get(i);
    		int otherFileId = otherFile.id;
			if (otherFileId == file.id){
				n = i;
			}
			// Closes the gap left by the removed id: removing id 2 from ids 0..4 turns 3 and 4
			// into 2 and 3, along with their references.
			if (otherFileId > file.id){
				changeFileId(fileReferences, folder, otherFile, otherFileId - 1);
			}
		}
    			
		// The file must be in folder.files, or n stays -1 and removeIndex throws. References to
		// the removed file itself are not touched, so callers must redirect them first or have
		// none.
		files.removeIndex(n);
	}
	
	public static void removeFiles(Array<SpriterFolder> folders, Array<SpriterFileInfo> fileReferences, Array<SpriterFolder> fileFolders, Array<SpriterFile> currentFiles) {
		final int fileCount = fileFolders.size;
		SpriterFolder folder;
		
		for (int i = 0; i < fileCount; ++i) {
    		// Pairs are held as objects, not ids, so earlier removals that renumber files or
    		// folders do not break later entries.
    		folder = fileFolders.get(i);
			// Delete file
			removeFile(fileReferences, folder, currentFiles.get(i));
    		// A folder emptied by this removal is dropped too, which shifts the ids of all later
    		// folders.
    		if (folderIsEmpty(folder)){
    			removeFolder(fileReferences, folders, folder);
    		}
		}
	}

	public static void removeFolder(Array<SpriterFileInfo> fileReferences, Array<SpriterFolder> folders, SpriterFolder folder){
		int i = 0;
    	int n = -1;
    	final int folderSize = folders.size;
    	for (; i < folderSize; ++i) {
    		SpriterFolder otherFolder = folders.get(i);
    		int otherFolderId = otherFolder.id;
    		if (otherFolderId == folder.id){
    			n = i;
    		}
    		// Same gap closing as removeFile, applied to folder ids.
    		if (otherFolderId > folder.id){
    			changeFolderId(fileReferences, otherFolder, otherFolderId - 1);
    		}
    	}
    	
    	folders.removeIndex(n);
	}
	
	public static void removeUnusedFiles(SpriterData data){
		// A file is considered useful if it is used in an entity, a character map or in an animation (timelines keys)
		
		// Contains all file references used in data
		Array<SpriterFolder> folders = data.folders;
		Array<SpriterFileInfo> fileReferences = getAllFileInfos(data);
		// Removal renumbers files, so the assets are keyed anew afterwards
		ObjectMap<SpriterFile, Object> assets = getAssets(data);

		removeUnusedFiles(folders, fileReferences);
		putAssets(data, assets);
	}

	public static void removeUnusedFiles(Array<SpriterFolder> folders, Array<SpriterFileInfo> fileReferences){
		// Collected first and removed afterwards, since removal shifts folder contents and ids.
		Array<SpriterFolder> foldersBuffer = new Array<SpriterFolder>();
		Array<SpriterFile> filesBuffer = new Array<SpriterFile>();

		for (SpriterFolder folder : folders){
			for (SpriterFile file : folder.files){
				if (!fileIsUsed(fileReferences, folder, file)){
					foldersBuffer.add(folder);
					filesBuffer.add(file);
				}
			}
		}

		removeFiles(folders, fileReferences, foldersBuffer, filesBuffer);
	}

	/**
	 * Multiplies all image sizes and positions in data by the same scale
	 * @param scale scale to multiply all values of image files and entity objects by
	 * @return data itself (but modified) for better use
	 */
	public static SpriterData resizeImages(SpriterData data, float scale){
		resizeImages(data, scale, scale);
		return data;
	}
	
	/**
	 * Multiplies all image sizes and positions in data by the given scales
	 * @param scaleX scale to multiply all horizontal values of image files and entity objects by
	 * @param scaleY scale to multiply all vertical values of image files and entity objects by
	 * @return data itself (but modified) for better use
	 */
	public static SpriterData resizeImages(SpriterData data, float scaleX, float scaleY){
		for (SpriterFolder folder : data.folders){
			for (SpriterFile file : folder.files){
				// Sound files have no size to scale.
				if (file.type == SpriterFileType.Image){
					// Image sizes are truncated to int: width 101 at scale 0.5 becomes 50.
					file.width = (int) (file.width * scaleX);
					file.height = (int) (file.height * scaleY);
				}
			}
		}
		
		for (SpriterEntity entity : data.entities){
			for (SpriterObjectInfo objectInfo : entity.objectInfos){
				// Object sizes stay float and are not truncated, unlike file sizes above.
				objectInfo.width *= scaleX;
				objectInfo.height *= scaleY;
			}
			for (SpriterAnimation animation : entity.animations){
				for (SpriterTimeline timeline : animation.timelines){
					for (SpriterTimelineKey key : timeline.keys){
						SpriterSpatial boneInfo = key.boneInfo;
						if (boneInfo != null){
							boneInfo.x *= scaleX;
							boneInfo.y *= scaleY;
						}
						SpriterSpatial objectInfo = key.objectInfo;
						if (objectInfo != null){
							objectInfo.x *= scaleX;
							objectInfo.y *= scaleY;
						}
					}
				}
			}
		}
		
		return data;
	}
	
	public static void replaceReferences(Array<SpriterFileInfo> fileReferences, SpriterFileInfo oldRef, SpriterFileInfo newRef){
		for (SpriterFileInfo fileReference : fileReferences){
			// Matches with equals() and rewrites entries in place, so every holder of those
			// objects sees the new ids.
			if (fileReference.equals(oldRef)){
				fileReference.folderId = newRef.folderId;
				fileReference.fileId = newRef.fileId;
			}
		}
	}
	
	public static void save(SpriterData data, FileHandle output){
		SpriterWriter writer = new ScmlWriter(0);
		try {
			writer.write(data, output);
		} catch (IOException e) {
			// The IOException is rethrown unchecked.
			throw new GdxRuntimeException(e);
		}
	}
	
	public static class MultiplexedAssetProvider implements SpriterAssetProvider {
		
		public final Array<SpriterAssetProvider> providers;
		public final ObjectMap<SpriterFileInfo, Sprite> spriteCache;
		public final ObjectMap<SpriterFileInfo, Sound> soundCache;
		
		public MultiplexedAssetProvider(SpriterAssetProvider first, SpriterAssetProvider second){
			providers = new Array<SpriterAssetProvider>();
			spriteCache = new ObjectMap<SpriterFileInfo, Sprite>();
			soundCache = new ObjectMap<SpriterFileInfo, Sound>();
			
			addProvider(first);
			addProvider(second);
		}
		
		public MultiplexedAssetProvider addProvider(SpriterAssetProvider provider){
			// Lookups walk from the end, so the earliest added provider is asked first. After the
			// constructor, first is queried before second, and each later provider has the lowest
			// priority.
			providers.insert(0, provider);
			// Caches are emptied whenever the provider list changes.
			spriteCache.clear();
			soundCache.clear();
			return this;
		}
		
		@Override
		public Sound getSound(SpriterFileInfo fileReference) {
			Sound sound = soundCache.get(fileReference);
			if (sound == null){
				for (int i = providers.size - 1;i >= 0 && sound == null;i--){
					sound = providers.get(i).getSound(fileReference);
				}
				// Misses are not cached, so a null answer is asked of every provider again on each
				// call.
				if (sound != null){
					soundCache.put(fileReference, sound);
				}
			}
			return sound;
		}

		@Override
		public Sprite getSprite(SpriterFileInfo fileReference) {
			Sprite sprite = spriteCache.get(fileReference);
			if (sprite == null){
				for (int i = providers.size - 1;i >= 0 && sprite == null;i--){
					sprite = providers.get(i).getSprite(fileReference);
				}				
				if (sprite != null){
					spriteCache.put(fileReference, sprite);
				}
			}
			return sprite;
		}
	}
	
	public static class PassiveSpriterAssetProvider implements SpriterAssetProvider {

		public final ObjectMap<SpriterFileInfo, Sprite> sprites;
		public final ObjectMap<SpriterFileInfo, Sound> sounds;
		
		public PassiveSpriterAssetProvider(){
			sprites = new ObjectMap<SpriterFileInfo, Sprite>();
			sounds = new ObjectMap<SpriterFileInfo, Sound>();
		}
		
		public Object getAsset(SpriterFileType type, SpriterFileInfo fileReference){
			// Any type other than Sound is looked up among sprites.
			return (type == SpriterFileType.Sound ? sounds : sprites).get(fileReference);
		}

		@Override
		public Sound getSound(SpriterFileInfo fileReference) {
			return sounds.get(fileReference);
		}

		@Override
		public Sprite getSprite(SpriterFileInfo fileReference) {
			return sprites.get(fileReference);
		}

		public void putAsset(SpriterFileType type, SpriterFileInfo fileReference, Object asset){
			if (type == SpriterFileType.Sound){
				// The asset must match type, or the cast throws ClassCastException.
				sounds.put(fileReference, (Sound)asset);
			} else {
				sprites.put(fileReference, (Sprite)asset);
			}
		}

		public void putSound(SpriterFileInfo fileReference, Sound sound){
			sounds.put(fileReference, sound);			
		}

		public void putSprite(SpriterFileInfo fileReference, Sprite sprite){
			sprites.put(fileReference, sprite);
		}
	}
}
