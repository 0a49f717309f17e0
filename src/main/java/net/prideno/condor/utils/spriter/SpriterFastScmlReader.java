/*
 * Reads a SCML document into SpriterData, walking the XML tree once from the root down. load
 * checks the root element, and readData reads every folder with its files, then the entities, then
 * the optional tag list; readEntity and readAnimation fill in each entity's object infos,
 * character maps, variables and animations. Folders must come before entities because readObject
 * looks up an object's file in data.folders to take its default pivot. Small generic helpers fill
 * the fields shared by elements, keys, refs and spatials. Any RuntimeException raised along the
 * way reaches load, which rethrows it as an IOException naming the file.
 */
package net.prideno.condor.utils.spriter;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlReader.Element;

import games.spooky.gdx.spriter.data.SpriterAnimation;
import games.spooky.gdx.spriter.data.SpriterCharacterMap;
import games.spooky.gdx.spriter.data.SpriterCurveType;
import games.spooky.gdx.spriter.data.SpriterData;
import games.spooky.gdx.spriter.data.SpriterElement;
import games.spooky.gdx.spriter.data.SpriterEntity;
import games.spooky.gdx.spriter.data.SpriterEventline;
import games.spooky.gdx.spriter.data.SpriterFile;
import games.spooky.gdx.spriter.data.SpriterFileInfo;
import games.spooky.gdx.spriter.data.SpriterFileType;
import games.spooky.gdx.spriter.data.SpriterFolder;
import games.spooky.gdx.spriter.data.SpriterKey;
import games.spooky.gdx.spriter.data.SpriterMainlineKey;
import games.spooky.gdx.spriter.data.SpriterMapInstruction;
import games.spooky.gdx.spriter.data.SpriterObject;
import games.spooky.gdx.spriter.data.SpriterObjectInfo;
import games.spooky.gdx.spriter.data.SpriterObjectRef;
import games.spooky.gdx.spriter.data.SpriterObjectType;
import games.spooky.gdx.spriter.data.SpriterRef;
import games.spooky.gdx.spriter.data.SpriterSoundline;
import games.spooky.gdx.spriter.data.SpriterSoundlineKey;
import games.spooky.gdx.spriter.data.SpriterSpatial;
import games.spooky.gdx.spriter.data.SpriterTimeline;
import games.spooky.gdx.spriter.data.SpriterTimelineKey;
import games.spooky.gdx.spriter.data.SpriterVarDef;

import java.io.IOException;

/**
 * Reads a SCML file (Spriter's XML format) into SpriterData, attributes that the SCML leaves out
 * taking their SCML default.
 */
public class SpriterFastScmlReader {

	public SpriterData load(FileHandle file) throws IOException {
		try {
			final Element root = new XmlReader().parse(file);
			// This IOException is thrown outside the catch below, so it leaves unwrapped.
			if (!"spriter_data".equals(root.getName())) {
				throw new IOException("Not a SCML file: " + file);
			}
			return readData(root);
		} catch (RuntimeException e) {
			// Malformed XML, a missing id or a bad number or name
			throw new IOException("Bad SCML file: " + file, e);
		}
	}

	private SpriterData readData(Element root) {
		final SpriterData data = new SpriterData();
		// Each of these stays null when the root lacks the attribute.
		data.version = root.getAttribute("scml_version", null);
		data.generator = root.getAttribute("generator", null);
		data.generatorVersion = root.getAttribute("generator_version", null);

		for (Element folderElement : root.getChildrenByName("folder")) {
			final SpriterFolder folder = element(new SpriterFolder(), folderElement);
			for (Element fileElement : folderElement.getChildrenByName("file")) {
				final SpriterFile file = element(new SpriterFile(), fileElement);
				// A missing type reads as "image"; a name matching no SpriterFileType constant
				// throws, and load reports it as a bad file.
				file.type = enumValue(SpriterFileType.class, fileElement.getAttribute("type", "image"));
				file.width = fileElement.getIntAttribute("width", 0);
				file.height = fileElement.getIntAttribute("height", 0);
				file.pivotX = fileElement.getFloatAttribute("pivot_x", 0f);
				// Absent pivots give (0, 1), which readObject later copies into objects that set
				// no pivot of their own.
				file.pivotY = fileElement.getFloatAttribute("pivot_y", 1f);
				folder.files.add(file);
			}
			data.folders.add(folder);
		}

		// Must run after the folders loop, since readAnimation passes data down to readObject for
		// file lookups.
		for (Element entityElement : root.getChildrenByName("entity")) {
			data.entities.add(readEntity(data, entityElement));
		}

		final Element tagList = root.getChildByName("tag_list");
		// The tag list is optional; without it data.tags stays as it was.
		if (tagList != null) {
			for (Element tagElement : tagList.getChildrenByName("i")) {
				data.tags.add(element(new SpriterElement(), tagElement));
			}
		}

		return data;
	}

	private SpriterEntity readEntity(SpriterData data, Element entityElement) {
		final SpriterEntity entity = element(new SpriterEntity(), entityElement);
		entity.data = data;

		// obj_info has no id: it is known by its position
		for (Element infoElement : entityElement.getChildrenByName("obj_info")) {
			final SpriterObjectInfo info = new SpriterObjectInfo();
			// The first obj_info gets id 0, the second id 1, and so on, because the id is the list
			// size before the add.
			info.id = entity.objectInfos.size;
			info.name = infoElement.getAttribute("name", null);
			info.type = enumValue(SpriterObjectType.class, infoElement.getAttribute("type", "sprite"));
			info.width = infoElement.getFloatAttribute("w", 0f);
			info.height = infoElement.getFloatAttribute("h", 0f);
			final Element frames = infoElement.getChildByName("frames");
			if (frames != null) {
				for (Element frame : frames.getChildrenByName("i")) {
					// An entry lacking folder or file gets -1 for that id.
					info.frames.add(fileInfo(frame, "folder", "file"));
				}
			}
			entity.objectInfos.add(info);
		}

		for (Element mapElement : entityElement.getChildrenByName("character_map")) {
			final SpriterCharacterMap map = element(new SpriterCharacterMap(), mapElement);
			for (Element instructionElement : mapElement.getChildrenByName("map")) {
				final SpriterMapInstruction instruction = new SpriterMapInstruction();
				instruction.file = fileInfo(instructionElement, "folder", "file");
				// Missing target ids become -1, which SpriterPlayer.applyCharacterMaps returns and
				// SpriterPlayer.place treats as hiding the object.
				instruction.target = fileInfo(instructionElement, "target_folder", "target_file");
				map.maps.add(instruction);
			}
			entity.characterMaps.add(map);
		}

		final Element varDefs = entityElement.getChildByName("var_defs");
		if (varDefs != null) {
			for (Element varElement : varDefs.getChildrenByName("i")) {
				final SpriterVarDef varDef = element(new SpriterVarDef(), varElement);
				// A variable without a type is taken as "float", and one without a default keeps a
				// null defaultValue.
				varDef.type = varElement.getAttribute("type", "float");
				varDef.defaultValue = varElement.getAttribute("default", null);
				entity.variables.add(varDef);
			}
		}

		for (Element animationElement : entityElement.getChildrenByName("animation")) {
			entity.animations.add(readAnimation(data, animationElement));
		}

		return entity;
	}

	private SpriterAnimation readAnimation(SpriterData data, Element animationElement) {
		final SpriterAnimation animation = element(new SpriterAnimation(), animationElement);
		animation.length = animationElement.getFloatAttribute("length", 0f);
		// Looping unless the attribute says otherwise; a missing length gives 0.
		animation.looping = animationElement.getBooleanAttribute("looping", true);

		final Element mainline = animationElement.getChildByName("mainline");
		// With no mainline the animation has no mainline keys at all.
		if (mainline != null) {
			for (Element keyElement : mainline.getChildrenByName("key")) {
				final SpriterMainlineKey key = key(new SpriterMainlineKey(), keyElement);
				for (Element refElement : keyElement.getChildrenByName("bone_ref")) {
					key.boneRefs.add(ref(new SpriterRef(), refElement));
				}
				for (Element refElement : keyElement.getChildrenByName("object_ref")) {
					final SpriterObjectRef ref = ref(new SpriterObjectRef(), refElement);
					// Objects without z_index all sort at 0 in SpriterPlayer.ZOrder.
					ref.zIndex = refElement.getIntAttribute("z_index", 0);
					key.objectRefs.add(ref);
				}
				animation.mainlineKeys.add(key);
			}
		}

		for (Element timelineElement : animationElement.getChildrenByName("timeline")) {
			final SpriterTimeline timeline = element(new SpriterTimeline(), timelineElement);
			timeline.objectType = enumValue(SpriterObjectType.class, timelineElement.getAttribute("object_type", "sprite"));
			// A timeline without obj points at object info 0.
			timeline.objectId = timelineElement.getIntAttribute("obj", 0);
			for (Element keyElement : timelineElement.getChildrenByName("key")) {
				final SpriterTimelineKey key = key(new SpriterTimelineKey(), keyElement);
				// Spin defaults to 1, so SpriterPlayer.resolve turns the angle upward toward the
				// next key unless the key says -1 or 0.
				key.spin = keyElement.getIntAttribute("spin", 1);
				final Element bone = keyElement.getChildByName("bone");
				// A key may carry a bone, an object, both or neither, and each is read only when
				// present.
				if (bone != null) {
					key.boneInfo = spatial(new SpriterSpatial(), bone);
				}
				final Element object = keyElement.getChildByName("object");
				if (object != null) {
					key.objectInfo = readObject(data, object);
				}
				timeline.keys.add(key);
			}
			animation.timelines.add(timeline);
		}

		for (Element soundlineElement : animationElement.getChildrenByName("soundline")) {
			final SpriterSoundline soundline = element(new SpriterSoundline(), soundlineElement);
			for (Element keyElement : soundlineElement.getChildrenByName("key")) {
				final SpriterSoundlineKey key = key(new SpriterSoundlineKey(), keyElement);
				final Element object = keyElement.getChildByName("object");
				// A sound key without an object child makes object null and throws here, and load
				// reports that as a bad file.
				key.soundObject.file = fileInfo(object, "folder", "file");
				// Sounds trigger by default, play at volume 1 and pan to the centre.
				key.soundObject.trigger = object.getBooleanAttribute("trigger", true);
				key.soundObject.panning = object.getFloatAttribute("panning", 0f);
				key.soundObject.volume = object.getFloatAttribute("volume", 1f);
				soundline.keys.add(key);
			}
			animation.soundlines.add(soundline);
		}

		for (Element eventlineElement : animationElement.getChildrenByName("eventline")) {
			final SpriterEventline eventline = element(new SpriterEventline(), eventlineElement);
			for (Element keyElement : eventlineElement.getChildrenByName("key")) {
				// Event keys carry only their id, time and curve.
				eventline.keys.add(key(new SpriterKey(), keyElement));
			}
			animation.eventlines.add(eventline);
		}

		return animation;
	}

	private SpriterObject readObject(SpriterData data, Element object) {
		final SpriterObject info = spatial(new SpriterObject(), object);
		info.file = fileInfo(object, "folder", "file");
		// Without a pivot of its own, an object takes its file's default pivot
		final SpriterFile file = file(data, info.file);
		if (file != null) {
			info.pivotX = file.pivotX;
			info.pivotY = file.pivotY;
		}
		// The object's own attribute wins over the file default: a file pivot of (0.5, 0.5) with
		// pivot_x="0.2" on the object gives (0.2, 0.5).
		info.pivotX = object.getFloatAttribute("pivot_x", info.pivotX);
		info.pivotY = object.getFloatAttribute("pivot_y", info.pivotY);
		return info;
	}

	private static SpriterFile file(SpriterData data, SpriterFileInfo info) {
		// A linear search that returns the first folder and file whose ids match, or null when
		// none do.
		for (SpriterFolder folder : data.folders) {
			if (folder.id == info.folderId) {
				for (SpriterFile file : folder.files) {
					if (file.id == info.fileId) {
						return file;
					}
				}
			}
		}
		return null;
	}

	private static <T extends SpriterElement> T element(T element, Element xml) {
		// id is required, so an element without it throws; name stays null when absent.
		element.id = xml.getIntAttribute("id");
		element.name = xml.getAttribute("name", null);
		return element;
	}

	private static <T extends SpriterKey> T key(T key, Element xml) {
		key.id = xml.getIntAttribute("id");
		key.time = xml.getFloatAttribute("time", 0f);
		// Keys default to linear curves with all four control values at 0.
		key.curveType = enumValue(SpriterCurveType.class, xml.getAttribute("curve_type", "linear"));
		key.c1 = xml.getFloatAttribute("c1", 0f);
		key.c2 = xml.getFloatAttribute("c2", 0f);
		key.c3 = xml.getFloatAttribute("c3", 0f);
		key.c4 = xml.getFloatAttribute("c4", 0f);
		return key;
	}

	private static <T extends SpriterRef> T ref(T ref, Element xml) {
		ref.id = xml.getIntAttribute("id");
		// A ref without a parent gets -1, which SpriterPlayer.resolve reads as having no parent
		// bone; timeline and key are required.
		ref.parentId = xml.getIntAttribute("parent", -1);
		ref.timelineId = xml.getIntAttribute("timeline");
		ref.keyId = xml.getIntAttribute("key");
		return ref;
	}

	private static <T extends SpriterSpatial> T spatial(T spatial, Element xml) {
		spatial.x = xml.getFloatAttribute("x", 0f);
		spatial.y = xml.getFloatAttribute("y", 0f);
		spatial.angle = xml.getFloatAttribute("angle", 0f);
		spatial.scaleX = xml.getFloatAttribute("scale_x", 1f);
		spatial.scaleY = xml.getFloatAttribute("scale_y", 1f);
		// Alpha is read from the "a" attribute, and scales default to 1 while the position and
		// angle default to 0.
		spatial.alpha = xml.getFloatAttribute("a", 1f);
		return spatial;
	}

	private static SpriterFileInfo fileInfo(Element xml, String folder, String file) {
		final SpriterFileInfo info = new SpriterFileInfo();
		// A missing attribute gives -1, which matches no file in file() and hides the object in
		// SpriterPlayer.place.
		info.folderId = xml.getIntAttribute(folder, -1);
		info.fileId = xml.getIntAttribute(file, -1);
		return info;
	}

	/** The constant named like value, ignoring case ("sprite" gives Sprite) */
	private static <T extends Enum<T>> T enumValue(Class<T> type, String value) {
		for (T constant : type.getEnumConstants()) {
			if (constant.name().equalsIgnoreCase(value)) {
				return constant;
			}
		}
		// load catches this and wraps it as a bad-file IOException.
		throw new IllegalArgumentException("Unknown " + type.getSimpleName() + ": " + value);
	}
}
