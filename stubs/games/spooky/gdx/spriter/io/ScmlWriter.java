package games.spooky.gdx.spriter.io;

import com.badlogic.gdx.files.FileHandle;

import games.spooky.gdx.spriter.data.SpriterAnimation;
import games.spooky.gdx.spriter.data.SpriterCharacterMap;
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
import games.spooky.gdx.spriter.data.SpriterRef;
import games.spooky.gdx.spriter.data.SpriterSound;
import games.spooky.gdx.spriter.data.SpriterSoundline;
import games.spooky.gdx.spriter.data.SpriterSoundlineKey;
import games.spooky.gdx.spriter.data.SpriterSpatial;
import games.spooky.gdx.spriter.data.SpriterTimeline;
import games.spooky.gdx.spriter.data.SpriterTimelineKey;
import games.spooky.gdx.spriter.data.SpriterVarDef;

import java.io.IOException;
import java.io.Writer;
import java.util.Locale;

/**
 * Stand-in for the Spriter library's SCML writer: writes
 * Spriter data as a SCML (XML) file, nested elements indented by the given number of spaces.
 */
public class ScmlWriter implements SpriterWriter {

	private final int indentation;
	private final StringBuilder out = new StringBuilder();
	private int depth;

	public ScmlWriter(int indentation) {
		this.indentation = indentation;
	}

	@Override
	public void write(SpriterData data, FileHandle output) throws IOException {
		out.setLength(0);
		depth = 0;
		out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		open("spriter_data").attr("scml_version", data.version).attr("generator", data.generator).attr("generator_version", data.generatorVersion).begin();
		for (SpriterFolder folder : data.folders) {
			element("folder", folder).begin();
			for (SpriterFile file : folder.files) {
				element("file", file);
				if (file.type != SpriterFileType.Image) {
					attr("type", lower(file.type));
				}
				attr("width", file.width).attr("height", file.height).attr("pivot_x", file.pivotX).attr("pivot_y", file.pivotY).leaf();
			}
			close("folder");
		}
		for (SpriterEntity entity : data.entities) {
			writeEntity(entity);
		}
		open("tag_list").begin();
		for (SpriterElement tag : data.tags) {
			element("i", tag).leaf();
		}
		close("tag_list");
		close("spriter_data");

		try (Writer writer = output.writer(false, "UTF-8")) {
			writer.write(out.toString());
		}
	}

	private void writeEntity(SpriterEntity entity) {
		element("entity", entity).begin();
		for (SpriterObjectInfo info : entity.objectInfos) {
			open("obj_info").attr("name", info.name).attr("type", lower(info.type)).attr("w", info.width).attr("h", info.height).begin();
			open("frames").begin();
			for (SpriterFileInfo frame : info.frames) {
				open("i").file(frame, "folder", "file").leaf();
			}
			close("frames");
			close("obj_info");
		}
		for (SpriterCharacterMap map : entity.characterMaps) {
			element("character_map", map).begin();
			for (SpriterMapInstruction instruction : map.maps) {
				open("map").file(instruction.file, "folder", "file").file(instruction.target, "target_folder", "target_file").leaf();
			}
			close("character_map");
		}
		open("var_defs").begin();
		for (SpriterVarDef varDef : entity.variables) {
			element("i", varDef).attr("type", varDef.type).attr("default", varDef.defaultValue).leaf();
		}
		close("var_defs");
		for (SpriterAnimation animation : entity.animations) {
			writeAnimation(animation);
		}
		close("entity");
	}

	private void writeAnimation(SpriterAnimation animation) {
		element("animation", animation).attr("length", animation.length).attr("looping", animation.looping).begin();
		open("mainline").begin();
		for (SpriterMainlineKey key : animation.mainlineKeys) {
			key(key).begin();
			for (SpriterRef ref : key.boneRefs) {
				ref("bone_ref", ref).leaf();
			}
			for (SpriterObjectRef ref : key.objectRefs) {
				ref("object_ref", ref).attr("z_index", ref.zIndex).leaf();
			}
			close("key");
		}
		close("mainline");
		for (SpriterTimeline timeline : animation.timelines) {
			element("timeline", timeline).attr("obj", timeline.objectId).attr("object_type", lower(timeline.objectType)).begin();
			for (SpriterTimelineKey key : timeline.keys) {
				key(key).attr("spin", key.spin).begin();
				if (key.boneInfo != null) {
					spatial("bone", key.boneInfo).leaf();
				}
				final SpriterObject object = key.objectInfo;
				if (object != null) {
					spatial("object", object).file(object.file, "folder", "file").attr("pivot_x", object.pivotX).attr("pivot_y", object.pivotY).leaf();
				}
				close("key");
			}
			close("timeline");
		}
		for (SpriterSoundline soundline : animation.soundlines) {
			element("soundline", soundline).begin();
			for (SpriterSoundlineKey key : soundline.keys) {
				final SpriterSound sound = key.soundObject;
				key(key).begin();
				open("object").file(sound.file, "folder", "file").attr("trigger", sound.trigger).attr("panning", sound.panning).attr("volume", sound.volume).leaf();
				close("key");
			}
			close("soundline");
		}
		for (SpriterEventline eventline : animation.eventlines) {
			element("eventline", eventline).begin();
			for (SpriterKey key : eventline.keys) {
				key(key).leaf();
			}
			close("eventline");
		}
		close("animation");
	}

	private ScmlWriter element(String name, SpriterElement element) {
		return open(name).attr("id", element.id).attr("name", element.name);
	}

	private ScmlWriter key(SpriterKey key) {
		return open("key").attr("id", key.id).attr("time", key.time).attr("curve_type", lower(key.curveType))
				.attr("c1", key.c1).attr("c2", key.c2).attr("c3", key.c3).attr("c4", key.c4);
	}

	private ScmlWriter ref(String name, SpriterRef ref) {
		open(name).attr("id", ref.id);
		if (ref.parentId >= 0) {
			attr("parent", ref.parentId);
		}
		return attr("timeline", ref.timelineId).attr("key", ref.keyId);
	}

	private ScmlWriter spatial(String name, SpriterSpatial spatial) {
		return open(name).attr("x", spatial.x).attr("y", spatial.y).attr("angle", spatial.angle)
				.attr("scale_x", spatial.scaleX).attr("scale_y", spatial.scaleY).attr("a", spatial.alpha);
	}

	/** Writes nothing for a file reference with no folder (a point, a map without target) */
	private ScmlWriter file(SpriterFileInfo info, String folder, String file) {
		return info.folderId < 0 ? this : attr(folder, info.folderId).attr(file, info.fileId);
	}

	private ScmlWriter open(String name) {
		indent();
		out.append('<').append(name);
		return this;
	}

	private void begin() {
		out.append(">\n");
		depth++;
	}

	private void leaf() {
		out.append("/>\n");
	}

	private void close(String name) {
		depth--;
		indent();
		out.append("</").append(name).append(">\n");
	}

	private void indent() {
		for (int i = depth * indentation; i > 0; i--) {
			out.append(' ');
		}
	}

	private ScmlWriter attr(String name, int value) {
		return attr(name, Integer.toString(value));
	}

	private ScmlWriter attr(String name, float value) {
		// Whole numbers are written without a decimal part
		return attr(name, value == (int) value ? Integer.toString((int) value) : Float.toString(value));
	}

	private ScmlWriter attr(String name, Object value) {
		if (value != null) {
			out.append(' ').append(name).append("=\"");
			final String text = value.toString();
			for (int i = 0; i < text.length(); i++) {
				final char c = text.charAt(i);
				switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				default: out.append(c);
				}
			}
			out.append('"');
		}
		return this;
	}

	private static String lower(Enum<?> value) {
		return value.name().toLowerCase(Locale.ROOT);
	}
}
