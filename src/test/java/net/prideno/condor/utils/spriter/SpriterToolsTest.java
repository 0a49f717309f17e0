/*
 * Tests SpriterTools' operations on SpriterData. These are merging a second file's folders,
 * entities and sprites, removing unused and duplicate files, and finding asset files no data uses.
 * They also include halving image sizes and saving SCML that reads back equal. Static helpers
 * build folders, asset providers and file references, print ids and folder listings as compact
 * strings, and compare data trees by reflection; SpriterFastScmlReaderTest uses read and id too.
 * The main test chains the operations in order, so each expected id reflects the merge, then the
 * removal of unused files, then of duplicates.
 */
package net.prideno.condor.utils.spriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Array;

import games.spooky.gdx.spriter.data.SpriterAnimation;
import games.spooky.gdx.spriter.data.SpriterAssetProvider;
import games.spooky.gdx.spriter.data.SpriterData;
import games.spooky.gdx.spriter.data.SpriterEntity;
import games.spooky.gdx.spriter.data.SpriterFile;
import games.spooky.gdx.spriter.data.SpriterFileInfo;
import games.spooky.gdx.spriter.data.SpriterFolder;
import games.spooky.gdx.spriter.data.SpriterObjectInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SpriterToolsTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	static SpriterData read(String name) throws Exception {
		// getResource returns null for an unknown name, so a missing resource fails here before
		// the reader runs.
		return new SpriterFastScmlReader().load(new FileHandle(new File(SpriterToolsTest.class.getResource("/spriter/" + name).toURI())));
	}

	@Test
	public void readsMergesStripsListsResizesAndSavesScml() throws Exception {
		final SpriterData data = read("hero.scml");
		SpriterTools.mergeData(data, read("other.scml"));
		SpriterTools.removeUnusedFiles(data);
		SpriterTools.removeDuplicateFiles(data);

		final File assets = temp.newFolder("assets");
		// The folder holds the files the data references plus body/unused.png, each with dummy
		// content.
		for (String path : new String[] { "body/arm.png", "body/leg.png", "body/unused.png", "enemy/body.png", "sfx/hit.ogg" }) {
			new FileHandle(new File(assets, path)).writeString("x", false);
		}
		// With null as its first argument, only the unreferenced file must be reported, given by
		// its FileHandle path.
		final Array<String> useless = SpriterTools.findUselessFiles(null, data, new FileHandle(assets));
		assertEquals(new FileHandle(new File(assets, "body/unused.png")).path(), useless.get(0));
		assertEquals(1, useless.size);

		// After halving, saving and reading back, the saved SCML must hold every field the reader
		// can load.
		SpriterTools.resizeImages(data, 0.5f);
		final FileHandle saved = new FileHandle(temp.newFile("saved.scml"));
		SpriterTools.save(data, saved);
		final SpriterData read = new SpriterFastScmlReader().load(saved);
		assertSameData("data", data, read);

		// The merge joins the two generator versions with + and keeps the tags of both files.
		assertEquals("r11+r12", read.generatorVersion);
		assertEquals(2, read.tags.size);
		// The unused file and the first copies of arm and leg are gone, emptying "body"
		assertEquals("0 alt: 0 body/leg.png 10x30 | 1 sfx: 0 sfx/hit.ogg 0x0 | 2 enemy: 0 enemy/body.png 25x25 1 body/arm.png 50x20 | ", folders(read));

		final SpriterEntity hero = read.entities.get(0), enemy = read.entities.get(1);
		assertEquals("Enemy", enemy.name);
		assertEquals(1, enemy.id);
		assertEquals("Run", hero.animations.get(1).name);
		assertEquals(1, hero.animations.get(1).id);
		final SpriterAnimation idle = hero.animations.get(0);
		// Hero's arm frames now point at enemy folder 2 file 1, the copy of body/arm.png that was
		// kept.
		assertEquals("2,1", id(hero.objectInfos.get(0).frames.get(0)));
		assertEquals("2,1 0,0", id(hero.characterMaps.get(0).maps.get(0).file) + " " + id(hero.characterMaps.get(0).maps.get(0).target));
		assertEquals("2,1 0,0", id(idle.timelines.get(1).keys.get(0).objectInfo.file) + " " + id(idle.timelines.get(1).keys.get(1).objectInfo.file));
		assertEquals("1,0", id(idle.soundlines.get(0).keys.get(0).soundObject.file));
		assertEquals("2,1", id(hero.animations.get(1).timelines.get(0).keys.get(0).objectInfo.file));
		assertEquals("2,0", id(enemy.animations.get(0).timelines.get(0).keys.get(0).objectInfo.file));

		// File sizes are truncated, object sizes and positions are not
		assertEquals(50.5f, hero.objectInfos.get(0).width, 0f);
		assertEquals(5f, idle.timelines.get(0).keys.get(0).boneInfo.x, 0f);
		assertEquals(3f, idle.timelines.get(1).keys.get(0).objectInfo.y, 0f);
	}

	@Test
	public void mergeGivesSourceFoldersNewIdsAndKeepsTheirAssets() throws Exception {
		final SpriterData data = read("hero.scml"), source = read("other.scml");
		final Sprite arm = new Sprite(), enemyBody = new Sprite(), enemyArm = new Sprite();
		// Both data sets have a sprite at folder 0 file 0, so a merge that kept the ids would
		// collide.
		data.assetProvider = provider(arm, info(0, 0));
		source.assetProvider = provider(enemyBody, info(0, 0));
		((SpriterTools.PassiveSpriterAssetProvider) source.assetProvider).putSprite(info(0, 1), enemyArm);

		// The source's folder 0 becomes folder 3, after the three ids the target already uses, and
		// its sprites move with it.
		SpriterTools.mergeData(data, source);

		final SpriterAssetProvider merged = data.assetProvider;
		assertSame(arm, merged.getSprite(info(0, 0)));
		assertSame(enemyBody, merged.getSprite(info(3, 0)));
		assertSame(enemyArm, merged.getSprite(info(3, 1)));
		assertNull(merged.getSprite(info(0, 1)));
		// Merged entities are relinked to the target data.
		assertSame(data, data.entities.get(1).data);
	}

	@Test
	public void duplicatesPassTheirReferencesToTheLastCopy() {
		final SpriterData data = new SpriterData();
		// Folder 0 holds a.png twice and d.png, and folder 1 holds a.png; every a.png reference
		// must move to folder 1 file 0, and d.png must be renumbered from file 2 to file 0.
		folder(data, "a.png", "a.png", "d.png");
		folder(data, "a.png");
		final SpriterEntity entity = new SpriterEntity();
		final SpriterObjectInfo info = new SpriterObjectInfo();
		info.frames.addAll(info(0, 0), info(0, 1), info(0, 2));
		entity.objectInfos.add(info);
		data.entities.add(entity);
		final Sprite a = new Sprite(), d = new Sprite();
		data.assetProvider = provider(d, info(0, 2));
		((SpriterTools.PassiveSpriterAssetProvider) data.assetProvider).putSprite(info(1, 0), a);

		SpriterTools.removeDuplicateFiles(data);

		assertEquals("1,0 1,0 0,0", id(info.frames.get(0)) + " " + id(info.frames.get(1)) + " " + id(info.frames.get(2)));
		assertEquals("0 f0: 0 d.png 0x0 | 1 f1: 0 a.png 0x0 | ", folders(data));
		// The assets follow their renumbered files
		assertSame(d, data.assetProvider.getSprite(info(0, 0)));
		assertSame(a, data.assetProvider.getSprite(info(1, 0)));
	}

	/**
	 * Ids follow insertion order: a folder's id is the current folder count, a file's id the
	 * current file count, names are f plus the id, and sizes stay 0.
	 */
	static void folder(SpriterData data, String... names) {
		final SpriterFolder folder = new SpriterFolder();
		folder.id = data.folders.size;
		folder.name = "f" + folder.id;
		for (String name : names) {
			final SpriterFile file = new SpriterFile();
			file.id = folder.files.size;
			file.name = name;
			folder.files.add(file);
		}
		data.folders.add(folder);
	}

	/**
	 * Tests put sprites under file references here, then check which sprite a reference resolves
	 * to after renumbering.
	 */
	static SpriterTools.PassiveSpriterAssetProvider provider(Sprite sprite, SpriterFileInfo info) {
		final SpriterTools.PassiveSpriterAssetProvider provider = new SpriterTools.PassiveSpriterAssetProvider();
		provider.putSprite(info, sprite);
		return provider;
	}

	static SpriterFileInfo info(int folderId, int fileId) {
		final SpriterFileInfo info = new SpriterFileInfo();
		info.folderId = folderId;
		info.fileId = fileId;
		return info;
	}

	static String id(SpriterFileInfo info) {
		return info.folderId + "," + info.fileId;
	}

	/**
	 * Prints each folder as id and name, then each file as id, name and width x height, ending
	 * with " | ", so renumbering and resizing show in one string.
	 */
	static String folders(SpriterData data) {
		final StringBuilder text = new StringBuilder();
		for (SpriterFolder folder : data.folders) {
			text.append(folder.id).append(' ').append(folder.name).append(':');
			for (SpriterFile file : folder.files) {
				text.append(' ').append(file.id).append(' ').append(file.name).append(' ').append(file.width).append('x').append(file.height);
			}
			text.append(" | ");
		}
		return text.toString();
	}

	/** Compares two data trees field by field, leaving out the links back to the data and the assets */
	static void assertSameData(String path, Object expected, Object actual) throws IllegalAccessException {
		// Compared by size and then element by element, with the index added to the path so a
		// failure names where the trees differ.
		if (expected instanceof Array) {
			final Array<?> expectedArray = (Array<?>) expected, actualArray = (Array<?>) actual;
			assertEquals(path + ".size", expectedArray.size, actualArray.size);
			for (int i = 0; i < expectedArray.size; i++) {
				assertSameData(path + "[" + i + "]", expectedArray.get(i), actualArray.get(i));
			}
		} else if (expected != null && !(expected instanceof Enum) && expected.getClass().getName().startsWith("games.spooky")) {
			// Classes must match exactly, so a subclass on one side fails here.
			assertEquals(path, expected.getClass(), actual.getClass());
			// Fields are collected from every class up to Object, so inherited fields are compared
			// too.
			for (Class<?> type = expected.getClass(); type != Object.class; type = type.getSuperclass()) {
				for (Field field : type.getDeclaredFields()) {
					// Skipping static fields and fields typed SpriterData or SpriterAssetProvider
					// keeps the walk off the links back to the root and the loaded assets.
					if (!Modifier.isStatic(field.getModifiers()) && field.getType() != SpriterData.class && field.getType() != SpriterAssetProvider.class) {
						assertSameData(path + "." + field.getName(), field.get(expected), field.get(actual));
					}
				}
			}
		} else {
			assertEquals(path, expected, actual);
		}
	}
}
