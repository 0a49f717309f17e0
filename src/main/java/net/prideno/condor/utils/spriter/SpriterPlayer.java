package net.prideno.condor.utils.spriter;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.SnapshotArray;

import games.spooky.gdx.spriter.data.SpriterAnimation;
import games.spooky.gdx.spriter.data.SpriterCharacterMap;
import games.spooky.gdx.spriter.data.SpriterEventline;
import games.spooky.gdx.spriter.data.SpriterFileInfo;
import games.spooky.gdx.spriter.data.SpriterKey;
import games.spooky.gdx.spriter.data.SpriterMainlineKey;
import games.spooky.gdx.spriter.data.SpriterMapInstruction;
import games.spooky.gdx.spriter.data.SpriterObject;
import games.spooky.gdx.spriter.data.SpriterObjectRef;
import games.spooky.gdx.spriter.data.SpriterObjectType;
import games.spooky.gdx.spriter.data.SpriterRef;
import games.spooky.gdx.spriter.data.SpriterSoundline;
import games.spooky.gdx.spriter.data.SpriterSoundlineKey;
import games.spooky.gdx.spriter.data.SpriterSpatial;
import games.spooky.gdx.spriter.data.SpriterTimeline;
import games.spooky.gdx.spriter.data.SpriterTimelineKey;

import java.util.Comparator;
import java.util.function.Consumer;

import net.prideno.condor.utils.Pools;

/**
 * Plays one animation of a SpriterFastEntity at a time, the way Spriter plays a SCML file: times in
 * milliseconds, the last mainline key at or before the current time tells which bones and objects
 * show, each one interpolated between its timeline key and the next one (along the key's curve,
 * turning the way its spin says) and carried by its parent bone.
 * <p>
 * The frame is held in entity space; position, scale, angle, alpha and pivot (the entity point put
 * at the position) only apply when drawing.
 */
public class SpriterPlayer implements Disposable {

	public static final Comparator<SpriterObjectRef> ZOrder = new Comparator<SpriterObjectRef>() {
		@Override
		public int compare(SpriterObjectRef o1, SpriterObjectRef o2) {
			return Integer.compare(o1.zIndex, o2.zIndex);
		}
	};

	public final SpriterFastEntity entity;
	public SpriterAnimation animation;
	/** Current time in the animation, in milliseconds */
	public float time;

	public final Array<SpriterCharacterMap> characterMaps = new Array<SpriterCharacterMap>();
	public final SnapshotArray<SpriterPlayerListener> listeners = new SnapshotArray<SpriterPlayerListener>(SpriterPlayerListener.class);
	public final SpriterFrameData frameData = new SpriterFrameData();

	/** Position, scale, angle and alpha of the whole entity */
	public final SpriterSpatial root = new SpriterSpatial();
	public float pivotX, pivotY;

	// Current frame: bones by bone_ref id, objects in z order along with their references (the
	// arrays only grow, objectRefs tells how many objects there are)
	public final Array<SpriterObject> bones = new Array<SpriterObject>();
	public final Array<SpriterObject> objects = new Array<SpriterObject>();
	public final Array<SpriterObjectRef> objectRefs = new Array<SpriterObjectRef>();

	public final SpriterSpatial tmp = new SpriterSpatial();

	public SpriterPlayer(SpriterFastEntity entity, String animation) {
		this.entity = entity;
		play(animation);
	}

	/**
	 * Switches to the named animation from its start, unless it is already the one playing.
	 * 
	 * @return false, with nothing changed, when the entity has no such animation
	 */
	public boolean play(String name) {
		final SpriterAnimation next = entity.animations.get(name);
		if (next == null) {
			return false;
		}
		final SpriterAnimation previous = animation;
		if (next != previous) {
			animation = next;
			time = 0;
			computeFrame();
			tell(l -> l.onAnimationChanged(this, previous, next));
		}
		return true;
	}

	/**
	 * Advances the animation by delta seconds. The frame data then holds the events and sounds
	 * whose keys fall in the time elapsed (end excluded, but the end of a non-looping animation
	 * included) and the current point objects. Reaching the end tells the listeners, at every loop
	 * of a looping animation and once for another one.
	 */
	public void update(float delta) {
		frameData.clear();

		final SpriterAnimation animation = this.animation;
		final float length = animation.length, from = time;
		float to = from + delta * 1000f;
		// A looping animation's time is always below its length
		final boolean finished = to >= length && from < length;
		if (finished && animation.looping) {
			to %= length;
			collectTriggers(from, length, false);
			collectTriggers(0, to, false);
		} else {
			to = Math.min(to, length);
			collectTriggers(from, to, finished);
		}
		time = to;

		if (finished) {
			// Listeners may play another animation: the frame is computed afterwards
			tell(l -> l.onAnimationFinished(this, animation));
		}
		computeFrame();

		for (int i = 0, n = objectRefs.size; i < n; i++) {
			SpriterTimeline timeline = timeline(objectRefs.get(i));
			if (timeline.objectType == SpriterObjectType.Point) {
				SpriterObject point = Pools.SpriterObjects.obtain();
				copy(objects.get(i), point);
				SpriterObject replaced = frameData.pointData.put(timeline.name, point);
				if (replaced != null) {
					Pools.SpriterObjects.free(replaced);
				}
			}
		}
	}

	public void collectTriggers(float from, float to, boolean withEnd) {
		for (SpriterEventline line : animation.eventlines) {
			for (SpriterKey key : line.keys) {
				if (inWindow(key.time, from, to, withEnd)) {
					frameData.events.add(line.name);
				}
			}
		}
		for (SpriterSoundline line : animation.soundlines) {
			for (SpriterSoundlineKey key : line.keys) {
				if (inWindow(key.time, from, to, withEnd)) {
					// Whoever plays the sound clears its trigger
					key.soundObject.trigger = true;
					frameData.sounds.add(key.soundObject);
				}
			}
		}
	}

	public static boolean inWindow(float time, float from, float to, boolean withEnd) {
		return time >= from && (time < to || withEnd && time == to);
	}

	/**
	 * Fills bones and objects for the current time.
	 */
	public void computeFrame() {
		final Array<SpriterMainlineKey> keys = animation.mainlineKeys;
		SpriterMainlineKey key = keys.first();
		for (int i = 1; i < keys.size && keys.get(i).time <= time; i++) {
			key = keys.get(i);
		}

		final Array<SpriterRef> boneRefs = key.boneRefs;
		for (int i = 0, n = boneRefs.size; i < n; i++) {
			if (i == bones.size) {
				bones.add(new SpriterObject());
			}
			// Parents come before their children
			resolve(boneRefs.get(i), bones.get(i));
		}

		objectRefs.clear();
		objectRefs.addAll(key.objectRefs);
		objectRefs.sort(ZOrder);
		for (int i = 0, n = objectRefs.size; i < n; i++) {
			if (i == objects.size) {
				objects.add(new SpriterObject());
			}
			resolve(objectRefs.get(i), objects.get(i));
		}
	}

	public SpriterTimeline timeline(SpriterRef ref) {
		return animation.timelines.get(ref.timelineId);
	}

	/**
	 * Interpolates the referenced timeline key towards the next one (the first one again when the
	 * animation loops), then carries the values by the parent bone.
	 */
	public void resolve(SpriterRef ref, SpriterObject out) {
		final Array<SpriterTimelineKey> keys = timeline(ref).keys;
		final SpriterTimelineKey key = keys.get(ref.keyId);
		final SpriterSpatial a = key.boneInfo != null ? key.boneInfo : key.objectInfo;
		SpriterSpatial b = a;
		float t = 0;
		if (ref.keyId + 1 < keys.size || animation.looping) {
			final SpriterTimelineKey next = keys.get((ref.keyId + 1) % keys.size);
			b = next.boneInfo != null ? next.boneInfo : next.objectInfo;
			float span = next.time - key.time, elapsed = time - key.time;
			if (span <= 0) {
				span += animation.length;
			}
			if (elapsed < 0) {
				elapsed += animation.length;
			}
			t = curve(key, elapsed / span);
		}

		out.x = MathUtils.lerp(a.x, b.x, t);
		out.y = MathUtils.lerp(a.y, b.y, t);
		out.scaleX = MathUtils.lerp(a.scaleX, b.scaleX, t);
		out.scaleY = MathUtils.lerp(a.scaleY, b.scaleY, t);
		out.alpha = MathUtils.lerp(a.alpha, b.alpha, t);
		float angle = b.angle;
		if (key.spin > 0 && angle < a.angle) {
			angle += 360;
		} else if (key.spin < 0 && angle > a.angle) {
			angle -= 360;
		}
		out.angle = key.spin == 0 ? a.angle : MathUtils.lerp(a.angle, angle, t);
		if (key.objectInfo != null) {
			out.pivotX = MathUtils.lerp(key.objectInfo.pivotX, ((SpriterObject) b).pivotX, t);
			out.pivotY = MathUtils.lerp(key.objectInfo.pivotY, ((SpriterObject) b).pivotY, t);
			out.file = key.objectInfo.file;
		}

		if (ref.parentId >= 0) {
			unmap(out, bones.get(ref.parentId));
		}
	}

	public static float curve(SpriterKey key, float t) {
		switch (key.curveType) {
		case Instant:
			return 0;
		case Quadratic:
			return quadratic(0, key.c1, 1, t);
		case Cubic:
			return MathUtils.lerp(quadratic(0, key.c1, key.c2, t), quadratic(key.c1, key.c2, 1, t), t);
		default:
			return t;
		}
	}

	public static float quadratic(float a, float b, float c, float t) {
		return MathUtils.lerp(MathUtils.lerp(a, b, t), MathUtils.lerp(b, c, t), t);
	}

	/**
	 * Turns values relative to parent into values relative to the parent's own frame. A parent
	 * mirrored on one axis mirrors the angle.
	 */
	public static void unmap(SpriterSpatial spatial, SpriterSpatial parent) {
		final float x = spatial.x * parent.scaleX, y = spatial.y * parent.scaleY;
		final float cos = MathUtils.cosDeg(parent.angle), sin = MathUtils.sinDeg(parent.angle);
		spatial.x = parent.x + x * cos - y * sin;
		spatial.y = parent.y + x * sin + y * cos;
		spatial.angle = parent.scaleX * parent.scaleY < 0 ? parent.angle - spatial.angle : parent.angle + spatial.angle;
		spatial.scaleX *= parent.scaleX;
		spatial.scaleY *= parent.scaleY;
		spatial.alpha *= parent.alpha;
	}

	public static void copy(SpriterSpatial from, SpriterSpatial to) {
		to.x = from.x;
		to.y = from.y;
		to.angle = from.angle;
		to.scaleX = from.scaleX;
		to.scaleY = from.scaleY;
		to.alpha = from.alpha;
	}

	/**
	 * Sets the sprite of the current frame's object i where parent puts the entity point (pivotX,
	 * pivotY), leaving the object's world values in tmp.
	 * 
	 * @return the sprite, or null when the object is no sprite or a character map hides it
	 */
	public Sprite place(int i, SpriterSpatial parent, float pivotX, float pivotY) {
		if (timeline(objectRefs.get(i)).objectType != SpriterObjectType.Sprite) {
			return null;
		}
		final SpriterObject object = objects.get(i);
		final SpriterFileInfo file = applyCharacterMaps(object.file);
		if (file.folderId < 0) {
			return null;
		}
		final SpriterSpatial world = tmp;
		copy(object, world);
		world.x -= pivotX;
		world.y -= pivotY;
		unmap(world, parent);

		final Sprite sprite = entity.sprite(file);
		final float originX = object.pivotX * sprite.getWidth(), originY = object.pivotY * sprite.getHeight();
		sprite.setOrigin(originX, originY);
		sprite.setPosition(world.x - originX, world.y - originY);
		sprite.setRotation(world.angle);
		sprite.setScale(world.scaleX, world.scaleY);
		return sprite;
	}

	/**
	 * Draws the sprites of the current frame in z order, tinted by the batch colour.
	 */
	public void draw(Batch batch) {
		final Color color = batch.getColor();
		for (int i = 0, n = objectRefs.size; i < n; i++) {
			final Sprite sprite = place(i, root, pivotX, pivotY);
			if (sprite != null) {
				sprite.setColor(color.r, color.g, color.b, color.a * tmp.alpha);
				sprite.draw(batch);
			}
		}
	}

	/**
	 * Sets bounds to the box holding the sprites of the current animation at each of its mainline
	 * keys, in entity space.
	 */
	public Rectangle getBounds(Rectangle bounds) {
		final float time = this.time;
		final SpriterSpatial identity = new SpriterSpatial();
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (SpriterMainlineKey key : animation.mainlineKeys) {
			this.time = key.time;
			computeFrame();
			for (int i = 0, n = objectRefs.size; i < n; i++) {
				final Sprite sprite = place(i, identity, 0, 0);
				if (sprite != null) {
					final Rectangle box = sprite.getBoundingRectangle();
					minX = Math.min(minX, box.x);
					minY = Math.min(minY, box.y);
					maxX = Math.max(maxX, box.x + box.width);
					maxY = Math.max(maxY, box.y + box.height);
				}
			}
		}
		this.time = time;
		computeFrame();
		return bounds.set(minX, minY, maxX - minX, maxY - minY);
	}

	/**
	 * Adds the entity's named character map after the others.
	 * 
	 * @return false, with nothing changed, when the entity has no such map
	 */
	public boolean addCharacterMap(String name) {
		final SpriterCharacterMap map = entity.characterMaps.get(name);
		if (map == null) {
			return false;
		}
		characterMaps.add(map);
		tell(l -> l.onCharacterMapAdded(this, map));
		return true;
	}

	public void clearCharacterMaps() {
		while (characterMaps.size > 0) {
			final SpriterCharacterMap map = characterMaps.pop();
			tell(l -> l.onCharacterMapRemoved(this, map));
		}
	}

	/**
	 * The file drawn in place of file: the target of the last map instruction for file, file itself
	 * when none maps it. A target with -1 ids hides the object.
	 */
	public SpriterFileInfo applyCharacterMaps(SpriterFileInfo file) {
		SpriterFileInfo result = file;
		for (int i = 0, n = characterMaps.size; i < n; i++) {
			final Array<SpriterMapInstruction> maps = characterMaps.get(i).maps;
			for (int j = 0, m = maps.size; j < m; j++) {
				final SpriterMapInstruction instruction = maps.get(j);
				if (instruction.file.equals(file)) {
					result = instruction.target;
				}
			}
		}
		return result;
	}

	public Array<SpriterCharacterMap> getCharacterMaps() {
		return characterMaps;
	}

	public void addAnimationListener(SpriterPlayerListener listener) {
		listeners.add(listener);
	}

	public void removeAnimationListener(SpriterPlayerListener listener) {
		listeners.removeValue(listener, true);
	}

	/**
	 * Calls every listener; a listener may remove itself meanwhile.
	 */
	public void tell(Consumer<SpriterPlayerListener> call) {
		final SpriterPlayerListener[] items = listeners.begin();
		for (int i = 0, n = listeners.size; i < n; i++) {
			call.accept(items[i]);
		}
		listeners.end();
	}

	public SpriterAnimation getCurrentAnimation() {
		return animation;
	}

	public SpriterFrameData getCurrentFrameData() {
		return frameData;
	}

	public SpriterFastEntity getEntity() {
		return entity;
	}

	public String getName() {
		return entity.name;
	}

	public float getX() {
		return root.x;
	}

	public float getY() {
		return root.y;
	}

	public void setX(float x) {
		root.x = x;
	}

	public void setPosition(float x, float y) {
		root.x = x;
		root.y = y;
	}

	public float getScaleX() {
		return root.scaleX;
	}

	public float getScaleY() {
		return root.scaleY;
	}

	public void setScaleX(float scaleX) {
		root.scaleX = scaleX;
	}

	public void setScale(float scaleX, float scaleY) {
		root.scaleX = scaleX;
		root.scaleY = scaleY;
	}

	public float getAngle() {
		return root.angle;
	}

	public void setAngle(float angle) {
		root.angle = angle;
	}

	public float getAlpha() {
		return root.alpha;
	}

	public void setAlpha(float alpha) {
		root.alpha = alpha;
	}

	public float getPivotX() {
		return pivotX;
	}

	public float getPivotY() {
		return pivotY;
	}

	public void setPivot(float pivotX, float pivotY) {
		this.pivotX = pivotX;
		this.pivotY = pivotY;
	}

	@Override
	public void dispose() {
		frameData.clear();
		listeners.clear();
	}

}
