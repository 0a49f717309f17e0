/*
 * Runs one play session of a falling game. The constructor loads assets, builds four Spriter
 * characters sharing one entity, sets up the post-processing chain and finds the player's body
 * parts, then starts a game. update runs once per frame and picks one of three phases from the
 * player's height: dropping back onto the cliff, the cliff-top scene driven by delay, or the free
 * fall below y = -2. It then streams pooled clouds, border tiles and weapons, tests collisions and
 * renders through the post-processor. restart resets per-level state, and onAnimationFinished
 * chains player animations, scores stunts and reports the end of a game.
 */
package net.prideno.condor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import games.spooky.gdx.gfx.FrameBufferFactory;
import games.spooky.gdx.gfx.MultiTemporalVisualEffect;
import games.spooky.gdx.spriter.data.SpriterAnimation;
import games.spooky.gdx.spriter.data.SpriterCharacterMap;
import games.spooky.gdx.spriter.data.SpriterFileInfo;
import games.spooky.gdx.spriter.data.SpriterObject;
import games.spooky.gdx.spriter.data.SpriterSound;
import games.spooky.gdx.spriter.data.SpriterTimeline;

import java.util.Comparator;

import net.prideno.condor.assets.Assets;
import net.prideno.condor.fx.Blur;
import net.prideno.condor.fx.MotionBlur;
import net.prideno.condor.fx.ScreenShake;
import net.prideno.condor.model.BodyPart;
import net.prideno.condor.model.Border;
import net.prideno.condor.model.Stunt;
import net.prideno.condor.model.Weapon;
import net.prideno.condor.model.WeaponType;
import net.prideno.condor.settings.CondorSettings;
import net.prideno.condor.utils.Arrays;
import net.prideno.condor.utils.DebuggableCountPool;
import net.prideno.condor.utils.EffectDrawable;
import net.prideno.condor.utils.Pools;
import net.prideno.condor.utils.Rectangles;
import net.prideno.condor.utils.particles.ParticleEffectDrawable;
import net.prideno.condor.utils.particles.ParticleEffectPool;
import net.prideno.condor.utils.spriter.SpriterFastEntity;
import net.prideno.condor.utils.spriter.SpriterFrameData;
import net.prideno.condor.utils.spriter.SpriterPlayer;
import net.prideno.condor.utils.spriter.SpriterPlayerAdapter;
import net.prideno.condor.utils.spriter.SpriterPlayerListener;

/**
 * Registers itself as the player's animation listener in the constructor, so the player's finished
 * animations reach onAnimationFinished; the executioner gets its own adapter instead.
 */
public class CondorGame implements Disposable, SpriterPlayerListener {

	// Constants
	public static final int CloudsOnScreen = 7;
	/**
	 * Random tilt range, in degrees, added to refAngle in WeaponPool.obtain, so a weapon leans
	 * between 25 and 55 degrees away from its base direction of 180.
	 */
	public static final float angleAmplitude = 15f;
	/**
	 * Base weapon tilt; a collision subtracts it again to turn the player by only the random part
	 * of the weapon's angle.
	 */
	public static final float refAngle = 40f;
	/**
	 * Seconds for one leg of a weapon's back-and-forth movement; update flips direction after each
	 * leg.
	 */
	public static final float weaponMovementDuration = 0.7f;
	
	/**
	 * Each set holds prefix plus a 1-based index, for example "Hop1" to "Hop6"; restart and update
	 * pick entries at random as Spriter character maps.
	 */
	public static final String[]
	PlayerCharacterMaps = generateStringSequence("Player", 4),
	PlayerPainCharacterMaps = generateStringSequence("Pain", 4),
	PlayerStuntsCharacterMaps = generateStringSequence("Hop", 6),
	
	ExecutionerCharacterMaps = generateStringSequence("Executioner", 12),
	ExecutionerWeaponMaps = generateStringSequence("ExecutionerWeapon", 3),
	GuardCharacterMaps = generateStringSequence("Guard", 12),
	GuardWeaponMaps = generateStringSequence("GuardWeapon", 3),
	MonkCharacterMaps = generateStringSequence("Monk", 12),
	MonkWeaponMaps = generateStringSequence("MonkWeapon", 3)
	;
	/**
	 * Builds prefix1 to prefixN in order. A count of 0 returns an empty array, and a negative
	 * count throws NegativeArraySizeException from the array allocation.
	 */
	public static String[] generateStringSequence(String prefix, int count) {
		String[] ret = new String[count];
		for (int i = 0; i < count; i++) {
			ret[i] = new StringBuilder(prefix).append(i + 1).toString();
		}
		return ret;
	}

	// Game
	public boolean disposed;
	/**
	 * Starts at 1 on a fresh game and grows by one on each level change. It indexes
	 * backgroundColors and scales fall speed, stunt points and per-second score.
	 */
	public int level;
	/**
	 * score is -1 while the opening scene plays on a fresh game, so a loss during it is not
	 * reported. totalFallLength gains the current fall length at each level end and at loss.
	 */
	public double score, totalFallLength;
	/**
	 * Set once, when the first animation finishes after a collision; it blocks a second report of
	 * the same game.
	 */
	public boolean lost;
	
	// Settings (notably)
	public boolean debug, sceneEveryTime;

	// Pools
	public final SpritePool spritePool = new SpritePool();
	public final BorderPool borderPool = new BorderPool();
	public final WeaponPool weaponPool = new WeaponPool();	
	/**
	 * Sorts by vertical scale ascending. Clouds are drawn in array order, so smaller clouds go
	 * under larger ones.
	 */
	public final Comparator<Sprite> scaleComparator = new Comparator<Sprite>() {
		@Override
		public int compare(Sprite o1, Sprite o2) {
			return Float.compare(o1.getScaleY(), o2.getScaleY());
		}
	};
	/**
	 * One pool per particle name, created on first use in buildEffect and kept for the rest of the
	 * session.
	 */
	public final ObjectMap<String, ParticleEffectPool> particlePools = new ObjectMap<String, ParticleEffectPool>();
	
	/**
	 * collisions false skips all accident tests. swapCharacter false keeps the player's current
	 * maps and part sprites on a fresh game.
	 */
	public boolean mute, collisions = true, swapCharacter = true;

	// Stunts
	public final Array<Stunt> stuntsSoFar = new Array<Stunt>();
	/**
	 * Non-null while a stunt animation runs; this blocks steering and new stunts until
	 * onAnimationFinished scores it.
	 */
	public Stunt currentStunt;

	// Death animation name
	public String deathAnimation = null;
	
	// Sound
	public Music music;
	/**
	 * Last volume given to the wind track, so update only calls setVolume when the value changes;
	 * set to 0 whenever the wind stops.
	 */
	public float lastWindVolume = 0;
	
	// Trans-level variables
	public final Array<SpriterPlayer> activePlayers = new Array<SpriterPlayer>();
	/**
	 * parts, partFileInfos and partBoxes are filled together in the constructor, so the same index
	 * refers to the same body part. partSprites is rebuilt in restart in the same order and also
	 * shares that index.
	 */
	public final Array<BodyPart> parts = new Array<BodyPart>();
	public final Array<SpriterFileInfo> partFileInfos = new Array<SpriterFileInfo>();
	public final Array<Sprite> partSprites = new Array<Sprite>();
	public final Array<Rectangle> partBoxes = new Array<Rectangle>();
	public final Array<Sprite> clouds = new Array<Sprite>();
	/**
	 * Closing batch of clouds added near the end of a level. Unlike clouds, these are never moved
	 * or culled by update; restart frees them.
	 */
	public final Array<Sprite> cloudLine = new Array<Sprite>();
	public final Array<Border> borderTiles = new Array<Border>();
	public final Array<Weapon> weapons = new Array<Weapon>();
	
	// Per-level variables
	public final float nominalVerticalFallSpeed = 7.9f, lateralFallSpeed = 1.75f, levelDuration = 19.5f, minPathWidth = 6f;
	/**
	 * levelTime only advances during the free fall without a collision. verticalFallSpeed is
	 * nominal + 0.6 × level, e.g. 8.5 on level 1 and 9.7 on level 3. weaponDensity is the chance
	 * of a weapon per line. delay drives the cliff scene, and -1 means waiting for the landing
	 * animation to end.
	 */
	public float levelTime, verticalFallSpeed, weaponDensity, delay;
	/**
	 * lineIndex picks the texture column of the next line and wraps at maxLineIndex. lineLeft and
	 * lineRight are the wall widths, in tiles, of the last line added.
	 */
	public int lineIndex = 0, lineLeft = 1, lineRight = 1;
	/**
	 * A side that changed width on the last line may not change again on the next, and that line
	 * gets no weapon. widePath, when set, forces two columns per side.
	 */
	public boolean changedLeft, changedRight, widePath;
	/**
	 * Any positive value, gained while a part box overlaps a weapon or wall, triggers the
	 * collision handling in update.
	 */
	public float collisionTimer = 0f;
	public BodyPart collidedPart = null;
	public Weapon collidedWeapon = null;
	/**
	 * Seconds since a collision; it drives the post-collision blur ramp.
	 */
	public float blurTimer = 0;
	
	// Colors
	public final Color backgroundColor = new Color(1, 1, 1, 1), cloudColor = new Color(1, 1, 1, 1), borderColor = new Color(1, 1, 1, 1), weaponColor = new Color(1, 1, 1, 1), characterColor = new Color(1, 1, 1, 1);
	/**
	 * Level n fades from entry n-1 to entry n over its duration. From level 11, the entry count,
	 * colors stay as they were.
	 */
	public final Color[] backgroundColors = new Color[] { new Color(1,1,1,1), new Color(.8f, .8f, 1,1), new Color(.8f, .6f, .6f,1), new Color(1,.2f,.1f,1), Color.valueOf("FF007F"), Color.valueOf("4C0099"), Color.valueOf("000033"), Color.valueOf("666600"), Color.valueOf("FFFF66"), Color.valueOf("FFFF99"), Color.valueOf("FFFFCC") };
	
	// Attached effects
	public final Array<EffectDrawable> effects = new Array<EffectDrawable>();

	// Misc
	public final Vector2 targetOffset = new Vector2();
	/**
	 * World-space rectangle of the camera view, recentred on the camera each update; addLine reads
	 * its width, so lines are only added after update has set it.
	 */
	public final Rectangle viewport = new Rectangle();
	/**
	 * Scratch objects reused within a single call; their contents do not survive past it.
	 */
	public final Vector2 tmp2 = new Vector2();
	public final Color tmpColor = new Color();
	/**
	 * Maps the unit square onto the whole target, so the background drawn at 0,0 with size 1,1
	 * fills the captured buffer.
	 */
	public final Matrix4 normal;

	// Instance
	public final Condor app;
	public final SpriteBatch batch;
	public final ShapeRenderer shapeRenderer;

	// Device-specific
	public final boolean mobile;
	public final CondorSettings settings;
	public final float soundVolume;

	// Assets and utils
	public final Assets assets;

	// Camera and assets
	public final OrthographicCamera camera;
	public final Viewport cameraViewport;
	public final Music[] musics;
	public final Music wind, crows;

	/**
	 * All four characters share the same entity and a scale of 1/512. Each only differs by the
	 * character maps restart gives it.
	 */
	public final SpriterPlayer player, executioner, guard, monk;

	public final TextureRegion backgroundTexture;
	public final TextureRegion[] cloudTextures;
	public final float cloudScale;

	/**
	 * Tile step sizes are the exterior region scaled down, minus the margin on both sides. Tiles
	 * placed at this spacing therefore overlap their neighbours by twice the margin.
	 */
	public final float borderTileScale, borderTileMargin, borderTileWidth, borderTileHeight;
	/**
	 * First index is the tile set (see the constructor); second is row × maxLineIndex + column
	 * within that set's square grid.
	 */
	public final TextureRegion[][] borderTextures;
	/**
	 * Side length of each border set's square grid, for example 8 for 64 regions. addLine cycles
	 * its rows and columns through it.
	 */
	public final int maxLineIndex;
	
	public final float weaponScale;
	public final String[] weaponNames;
	public final TextureRegion[] weaponTextures;

	/**
	 * Each frame is captured into this effect's buffer, which applies the motion blur and blur
	 * added in the constructor and any screen shakes added later.
	 */
	public final MultiTemporalVisualEffect postProcessor;
	public final Blur blur;
	public final MotionBlur mblur;
	
	/**
	 * Order matters: body-part detection needs the player built, and start must run before
	 * setMute, because music is only assigned in restart.
	 */
	public CondorGame(Condor app, SpriteBatch batch, ShapeRenderer shapeRenderer) {
		// Sundries
		normal = new Matrix4().setToOrtho2D(0, 0, 1, 1);

		// Instance
		this.app = app;
		this.batch = batch;
		this.shapeRenderer = shapeRenderer;

		// Device-specific
		mobile = app.isMobile();
		settings = app.settings;
		soundVolume = settings.getGameVolume();

		// Assets and utils
		assets = app.assets;

		// Camera and assets
		int screenWidth = Gdx.graphics.getWidth();
		int screenHeight = Gdx.graphics.getHeight();

		camera = new OrthographicCamera();
		// World units of 4.21875 by 7.5 keep a 9:16 ratio (4.21875 / 7.5 = 0.5625); the
		// FitViewport letterboxes on other screen shapes.
		cameraViewport = new FitViewport(4.21875f, 7.5f, camera);
		cameraViewport.update(screenWidth, screenHeight);
		
		musics = assets.condorMusics();
		wind = assets.condorWind();
		// The wind starts silent; update raises it with fall speed during the free fall.
		wind.setVolume(0);
		crows = assets.condorCrows();
		crows.setVolume(soundVolume);

		// Animations
		SpriterFastEntity entity = assets.characterEntity();
		player = new SpriterPlayer(entity, "ZeroPoint");
		player.setScale(0.001953125f, 0.001953125f);
		player.addAnimationListener(this);
		
		executioner = new SpriterPlayer(entity, "ZeroPoint");
		executioner.setScale(0.001953125f, 0.001953125f);
		// After any animation whose name contains "Push", the executioner falls back to idle.
		executioner.addAnimationListener(new SpriterPlayerAdapter() {
			@Override
			public void onAnimationFinished(SpriterPlayer player, SpriterAnimation animation) {
				if (animation.name.contains("Push")) {
					player.play("Executioner_Idle");
				}
			}
		});
		
		guard = new SpriterPlayer(entity, "ZeroPoint");
		guard.setScale(0.001953125f, 0.001953125f);
		
		monk = new SpriterPlayer(entity, "ZeroPoint");
		monk.setScale(0.001953125f, 0.001953125f);

		// Assets
		backgroundTexture = assets.condorBackgroundTexture();
		
		// Clouds
		cloudTextures = assets.condorCloudTextures();
		// A cloud's scale is later divided by this value to get its size ratio, which sets how
		// fast it sinks.
		cloudScale = 0.0078125f;
		
		// Tiles
		borderTileScale = 0.00390625f;
		borderTileMargin = 0.00390625f;
		// Six tile sets: exterior walls, widening corners, narrowing corners, interior fill, cliff
		// top and grass.
		borderTextures = new TextureRegion[6][];
		// EXT (0) MORE (1) LESS (2) INT (3) TOP (4) GRASS (5)
		borderTextures[0] = assets.condorBordersTexturesExt();
		borderTextures[1] = assets.condorBordersTexturesMore();
		borderTextures[2] = assets.condorBordersTexturesLess();
		borderTextures[3] = assets.condorBordersTexturesInt();
		borderTextures[4] = assets.condorBordersTexturesTop();
		borderTextures[5] = assets.condorBordersTexturesGrass();
		TextureRegion extRegion = borderTextures[0][0];
		// Only the first exterior region sets the step, so all sets are laid out as if their tiles
		// had that size.
		borderTileWidth = (extRegion.getRegionWidth() * borderTileScale) - borderTileMargin * 2;
		borderTileHeight = (extRegion.getRegionHeight() * borderTileScale) - borderTileMargin * 2;

		// Border textures are laid out as a square grid
		maxLineIndex = (int)Math.sqrt(borderTextures[0].length);

		// Weapons
		weaponScale = 0.001953125f;
		weaponNames = assets.condorWeaponTextureNames();
		weaponTextures = assets.condorWeaponTextures();
	
		// Post processor
		FrameBufferFactory fboFactory = new FrameBufferFactory();
		// Only the format of this factory is used; it asks for 32-bit color with alpha and no
		// depth.
		fboFactory.width = screenWidth;
		fboFactory.height = screenHeight;
		fboFactory.set32Bits(true);
		fboFactory.setAlphaChannel(true);
		fboFactory.depth = false;
		Pixmap.Format fboFormat = fboFactory.getFormat();
		postProcessor = new MultiTemporalVisualEffect(fboFormat, false);
		// The letterboxed screen area of the viewport, shared by the post-processor buffer and the
		// blur so effects cover only that area; it is computed once here.
		Rectangle vp = new Rectangle(cameraViewport.getScreenX(), cameraViewport.getScreenY(), cameraViewport.getScreenWidth(), cameraViewport.getScreenHeight());
		postProcessor.visual.buffer.viewport = vp;
		// Blur
		blur = new Blur(Pixmap.Format.RGBA8888, screenWidth, screenHeight);
		blur.passes = 1;
		blur.buffer.viewport = vp;
		// Motion blur
		mblur = new MotionBlur();
		postProcessor.addEffect(mblur);
		postProcessor.addEffect(blur);

		// Detect body parts
		Array<SpriterTimeline> timelines = player.getCurrentAnimation().timelines;
		// Scans every timeline of the player's current animation. A timeline whose name contains a
		// part's object name adds an entry to the three parallel arrays. A name matching several
		// parts adds one entry per match. The first key's file is kept so restart can resolve the
		// sprite after character maps are applied.
		BodyPart[] partValues = BodyPart.All;
		for (int i = 0, n = timelines.size; i < n; i++) {
			SpriterTimeline timeline = timelines.get(i);
			String objName = timeline.name;

			// Matching object name and type
			for (BodyPart part : partValues) {
				if (objName.contains(part.objName)) {
					parts.add(part);

					// Get sprite info relative to file and folder (to be able to affect sprites)
					partFileInfos.add(timeline.keys.first().objectInfo.file);

					// Add a collision box to associate to the newly added part
					partBoxes.add(new Rectangle());
				}
			}
		}

		// Start !
		start();

		// Mute
		setMute(settings.getMute());
	}
	
	/**
	 * Builds the cliff the characters stand on. Columns start one tile left of half the view width
	 * and step right until x reaches 12. Each column is filled downward from y = 0 until it passes
	 * one and a half view heights below. None of these tiles are edges or transitions, so they
	 * never collide and never count as wall area in update.
	 */
	public final void addFirstLine() {
		float x = camera.viewportWidth * 0.5f - borderTileWidth;
		boolean firstColumn = true;

		int borderIndex = 0;
		while (x < 12) {
			int j = 0;
			// Row 0 is grass, row 1 is the cliff top, and deeper rows are interior tiles.
			for (float y = 0; y + borderTileHeight > -camera.viewportHeight * 1.5f; y -= borderTileHeight, j++) {
				// Choose texture region depending on location
				TextureRegion region;
				if (j == 0) {
					region = borderTextures[5][borderIndex];
				} else if (j == 1) {
					// The first column uses a dedicated top tile
					region = borderTextures[4][firstColumn ? 8 : borderIndex];
				} else {
					// Interior tiles cycle eight variants per column. For example, j = 9 and
					// borderIndex = 2 gives (8 % 8) + 16 = region 16.
					region = borderTextures[3][(j - 1) % 8 + borderIndex * 8];
				}

				Border sprite = borderPool.obtain(region, borderTileScale, false, false, false, x, y);
				sprite.setColor(borderColor);
				borderTiles.add(sprite);
			}

			// Increase x coordinate
			x += borderTileWidth;

			// Wrap index
			if (++borderIndex >= 8) {
				borderIndex = 0;
			}
			firstColumn = false;

		}
	}

	/**
	 * Appends one row of border tiles at height y: the left wall grows in from the view's left
	 * edge, the right wall from its right edge, and a weapon may be placed. With allPrevious set,
	 * both sides lose a column per line until the path is fully open. Otherwise widths only vary
	 * on lines below one view height under 0.
	 */
	public final void addLine(float y, boolean canAddWeapon, boolean allPrevious) {
		int left = lineLeft, right = lineRight;

		// Decide next column count
		int total = (int) (viewport.width / borderTileWidth) - 1;
		// Level 1 gives 1 + 6 = 7 and every later level gives 6. A side may only widen while left
		// + right stays below total minus this.
		float difficulty = MathUtils.clamp(2 - level, 0f, 2f) + minPathWidth; // The higher the level is, the narrower the path may get
		// Captured before this line updates the flags; a weapon is refused right after a line that
		// changed a side.
		boolean wasChanged = changedLeft || changedRight;
		if (allPrevious) {
			if (left > 0) {
				left--;
			}
			if (right > 0) {
				right--;
			}
		} else {
			// For each side, increase or decrease number of columns (thus, adding or substracting wide areas)
			if (y < -viewport.height) {
				if (widePath) {
					left = 2;
					right = 2;
				} else {
					// Each side may grow (28%) and, if wider than one, shrink (22%) on the same
					// line; both may happen and cancel out.
					if (!changedLeft && left + right < total - difficulty && MathUtils.randomBoolean(.28f)) {
						left++;
					}
					if (!changedLeft && left > 1 && MathUtils.randomBoolean(.22f)) {
						left--;
					}

					if (!changedRight && left + right < total - difficulty && MathUtils.randomBoolean(.28f)) {
						right++;
					}
					if (!changedRight && right > 1 && MathUtils.randomBoolean(.22f)) {
						right--;
					}
				}
			}
		}
		// Widths are compared with the previous line; the flags decide the corner tile and block a
		// change on the next line.
		boolean increaseLeft = left > lineLeft, decreaseLeft = left < lineLeft;
		changedLeft = (increaseLeft || decreaseLeft); // Prevents this side from changing again on the next line
		// When narrowing, one extra tile is drawn at the old width and serves as the corner. For
		// example, 3 to 2 columns draws 3 tiles, the last from set 2.
		int leftCount = decreaseLeft ? left + 1 : left;
		// startX is advanced before each tile is placed, so the first tile sits one tile width in
		// from the view edge.
		float startX = -viewport.width / 2f;
		for (int i = 0; i < leftCount; i++) {
			startX += borderTileWidth;
			boolean last = i == leftCount - 1;
			
			// region : Same style as first
			// corner : If last, region depends on direction
			int borderSet = !last ? 3 : increaseLeft ? 1 : decreaseLeft ? 2 : 0;
			// Rows run from the bottom of the grid and wrap once. With maxLineIndex 8, i = 0 gives
			// row 7 and i = 8 gives -1 + 8 = 7.
			int row = maxLineIndex - i - 1;
			if (row < 0) {
				row += maxLineIndex;
			}
			TextureRegion region = borderTextures[borderSet][row * maxLineIndex + lineIndex];
			// The outermost tile is a wall edge unless this side changed; in that case it is
			// marked as a transition and is not tested as a wall.
			Border sprite = borderPool.obtain(region, borderTileScale, true, last, changedLeft, startX, y);
			sprite.setColor(borderColor);
			borderTiles.add(sprite);
		}

		boolean increaseRight = right > lineRight, decreaseRight = right < lineRight;
		changedRight = (increaseRight || decreaseRight);
		int rightCount = decreaseRight ? right + 1 : right;
		float endX = viewport.width / 2f;
		for (int i = 0; i < rightCount; i++) {
			endX -= borderTileWidth;
			boolean last = i == rightCount - 1;

			// region : Same style as first
			// corner : If last, region depends on direction
			int borderSet = last ? increaseRight ? 1 : decreaseRight ? 2 : 0 : 3;
			// Right rows are offset by 8. With maxLineIndex 8, i = 0 gives row 0 and i = 1 gives
			// -1 + 8 = 7.
			int row = maxLineIndex - i - 8;
			if (row < 0) {
				row += maxLineIndex;
			}
			TextureRegion region = borderTextures[borderSet][row * maxLineIndex + lineIndex];
			Border sprite = borderPool.obtain(region, borderTileScale, false, last, changedRight, endX, y);
			sprite.setColor(borderColor);
			borderTiles.add(sprite);
		}

		// Add weapon
		if (canAddWeapon && !allPrevious && !wasChanged && !decreaseLeft && !decreaseRight && left + right < total - difficulty && MathUtils.randomBoolean(weaponDensity)) {
			// Only reached when weapons are allowed, the path is not closing, the previous line
			// did not change, neither side narrows now, the path is still wide enough, and a roll
			// under weaponDensity succeeds.
			boolean leftSide = MathUtils.random.nextBoolean();
			
			// Example: MathUtils.random(1 - 1/(level+1)) is below 0.5 on level 1, so the
			// interpolation factor is in [0.2, 0.6) and columnOffset is in [-1.6, -0.8). That is always under
			// -0.75, so level-1 weapons never oscillate. From level 2, columnOffset can pass -0.75.
			float columnOffset = Interpolation.linear.apply(-2, 0, MathUtils.random(1f - 1f / (level + 1)) * .8f + .2f);
			// WeaponPool.obtain only sets up movement when it is positive.
			float oscillationDistance = columnOffset > -.75f ? -columnOffset * borderTileWidth : 0f;
			
			float wx;
			if (leftSide) {
				// The weapon sits one column per wall column in from the edge, pulled back by
				// columnOffset and by one more column when this side just widened. For example,
				// left = 3 and an offset of -1 give w - viewWidth/2.
				wx = ((left - 1) + columnOffset + (increaseLeft ? -1 : 0)) * borderTileWidth - viewport.width / 2f;
			} else {
				wx = viewport.width / 2f - ((right - 1) + columnOffset + (increaseRight ? -1 : 0)) * borderTileWidth;
			}
			// Triangular spread over a tile height, halved. The weapon lands up to half a tile
			// above the line, most often a quarter tile above.
			float wy = (MathUtils.randomTriangular(0f, borderTileHeight) * .5f) + y;
			
			// weaponNames and weaponTextures share indices, so one roll picks a matching name and
			// region.
			int index = MathUtils.random(0, weaponNames.length - 1);
			String weaponName = weaponNames[index];
			TextureRegion region = weaponTextures[index];
			
			Weapon sprite = weaponPool.obtain(leftSide, weaponName, region, weaponScale, wx, wy, oscillationDistance);
			sprite.setColor(weaponColor);
			weapons.add(sprite);
		}

		// Stored for comparison by the next line; lineIndex advances so successive lines use
		// successive texture columns.
		lineLeft = left;
		lineRight = right;
		if (++lineIndex >= maxLineIndex) {
			lineIndex = 0;
		}
	}
	
	/**
	 * Parses descriptors of the form type/kind/name. A type starting with b draws behind the
	 * characters, f in front, anything else after the walls. Only a kind starting with p and a
	 * third part gives an effect, a pooled particle; every other descriptor returns null. The
	 * returned drawable frees its pooled effect when disposed and ignores angle changes.
	 */
	public final EffectDrawable buildEffect(String name, String descriptor, SpriterPlayer sprite) {
		String[] arr = descriptor.split("/");
		int len = arr.length;
		if (len > 0) {
			String typ = arr[0].toLowerCase();
			boolean behind = typ.startsWith("b");
			boolean front = !behind && typ.startsWith("f");
			
			// For example, "back/particle/X" needs all three parts. "back/particle" returns null
			// without touching the pools.
			if (len > 1 && arr[1].toLowerCase().startsWith("p") && len > 2) {
				// Particle effect
				String pfxName = arr[2];
				ParticleEffectPool pfxPool = particlePools.get(pfxName);
				if (pfxPool == null) {
					ParticleEffect effect = assets.condorParticle(pfxName);
					if (effect == null) {
						System.err.println("No particle named " + pfxName + " (" + sprite.getName() + ")");
						return null;
					}
					// The pool holds one effect initially and has no practical upper bound.
					pfxPool = new ParticleEffectPool(pfxName, effect, 1, Integer.MAX_VALUE);
					particlePools.put(pfxName, pfxPool);
				}
				final ParticleEffectPool.PooledEffect pooledEffect = pfxPool.obtain(); 
				return new ParticleEffectDrawable(pooledEffect, name, behind, front, descriptor, sprite, true) {
					@Override
					public void dispose() {
						super.dispose();
						pooledEffect.free();
					}
					@Override
					public void setAngle(float angle) {
						// Angle is ignored
					}
				};
			}
			
		}
		return null;
	}

	/**
	 * Stops the three audio tracks and disposes the post-processing effects; music must already be
	 * assigned, which restart does.
	 */
	@Override
	public void dispose() {
		disposed = true;

		music.stop();
		wind.stop();
		crows.stop();

		blur.dispose();
		mblur.dispose();
		postProcessor.dispose();
	}
	public Stunt getCurrentStunt() {
		return currentStunt;
	}
	/**
	 * The player stands at y = 0 on the cliff and falls to negative y, so this is positive during
	 * the fall.
	 */
	public float getFallLength() {
		return -player.getY();
	}
	public final TextureRegion getRandomCloudRegion() {
		return cloudTextures[MathUtils.random(0, cloudTextures.length - 1)];

	}
	public long getScore() {
		return (long) score;
	}
	public double getTotalFallLength() {
		return totalFallLength;
	}
	public boolean isLost() {
		return lost;
	}
	@Override
	public void onAnimationChanged(SpriterPlayer player, SpriterAnimation previousAnimation, SpriterAnimation animation) {
		// Nothing here
	}
	/**
	 * Before a collision, this chains the player's animations by name. The checks run in order, so
	 * a name containing both "Falling" and "Wind" takes the first branch, and "Falling_Flip" takes
	 * the Flip branch. After a collision, the next finished animation of any kind ends the game.
	 */
	@Override
	public void onAnimationFinished(SpriterPlayer player, SpriterAnimation previousAnimation) {
		String name = previousAnimation.name;

		if (collidedPart == null) {
			if (name.contains("Wind")) {
				player.play("Falling_Idle");
			} else if (name.contains("Flip")) {
				// Go back into rest mode
				player.play("Falling_Idle");
			} else if (name.contains("Falling")) {
				// While the level still runs, a finished falling animation has a 50% chance to
				// play one of Falling_Wind_1 to Falling_Wind_5.
				if (levelTime < levelDuration && MathUtils.randomBoolean(.5f)) {
					String windType = "Falling_Wind_" + MathUtils.random(1, 5);
					player.play(windType);	
				}
			} else if (name.contains("ReverseWalk")) {
				player.play("Player_Idle");
			} else if (name.contains("Player_Land")) {
				// Restarts the cliff scene: update waits while delay is -1, and 0 starts the idle
				// phase.
				delay = 0;
			} else if (name.contains("Pushed")) {
				player.play("Falling_Idle");
			} else if (currentStunt != null) {
				// Any other name while a stunt is active counts as the stunt's end, e.g. worth
				// 3000 points on level 3.
				stuntsSoFar.add(currentStunt);
				currentStunt = null;
				
				score += (level * 1000f);
				
				// Removes the last added character map, which is the stunt look added when the
				// stunt began.
				player.getCharacterMaps().pop();
				player.play("Falling_Idle");
			}
		} else {
			if (!lost) {
				lost = true;
				
				if (score > 0) {
					// The fall length is added to totalFallLength inside the call, so the field
					// and the reported value both include the final fall.
					app.gameEnded(System.currentTimeMillis(), (long) score, (long) (totalFallLength += getFallLength()), level, stuntsSoFar, deathAnimation);
					stuntsSoFar.clear();
					deathAnimation = null;
				}
			}
		}
	}

	@Override
	public void onCharacterMapAdded(SpriterPlayer player, SpriterCharacterMap characterMap) {
		
	}

	@Override
	public void onCharacterMapRemoved(SpriterPlayer player, SpriterCharacterMap characterMap) {
		
	}
	
	/**
	 * Shared by weapon and wall collisions: it silences the music and wind, drops any stunt,
	 * shakes the camera, and plays the crows unless muted.
	 */
	public final void onCollision() {
		// Stop music
		music.stop();

		// Stop wind sound
		lastWindVolume = 0;
		wind.stop();

		// Remove stunt
		currentStunt = null;

		// Add effect
		ScreenShake sshake = new ScreenShake(camera, 0.65f, 15, 0.3f);
		postProcessor.addEffect(sshake);

		// Play sound
		if (!mute) {
			crows.play();
		}
	}
	public void rebind() {
		postProcessor.rebind();
		blur.computeBlurWeightings();
		mblur.rebind();
	}
	/**
	 * A fresh game that skips the opening scene, unless sceneEveryTime forces it.
	 */
	public void restart() {
		restart(false, true);
	}
	/**
	 * Muting keeps the music running at volume 0 but stops wind and crows. Unmuting only restores
	 * the music; update raises the wind again during the fall. The choice is saved to settings.
	 */
	public void setMute(boolean mute) {
		this.mute = mute;

		if (mute) {
			music.setVolume(0);

			wind.stop();
			crows.stop();
		} else {
			music.setVolume(soundVolume);
		}

		settings.setMute(mute);
	}
	/**
	 * A fresh game that begins with the opening scene.
	 */
	public void start() {
		restart(true, true);
	}
	
	/**
	 * Effects are keyed by name. An event repeated with the same descriptor, ignoring case, is
	 * ignored, so an effect is not rebuilt every frame. A different descriptor disposes the old
	 * effect first; if buildEffect then returns null, the name is left with no effect.
	 */
	public final void triggerEffect(Array<EffectDrawable> effects, String name, String descriptor, SpriterPlayer shape) {
		int oldIndex = -1;
		EffectDrawable oldEffect = null;
		for (int i = 0, nn = effects.size; i < nn; i++) {
			EffectDrawable effect = effects.get(i);
			if (effect.name().equals(name)) {
				oldIndex = i;
				oldEffect = effect;
				break;
			}
		}
		
		boolean replacement = oldEffect != null;
		// For example, "b/p/X" followed by "B/P/X" keeps the running effect.
		if (replacement) {
			// Same descriptor: don't mind coming twice
			if (oldEffect.descriptor().equalsIgnoreCase(descriptor)) {
				return;
			}
			// Else dispose old effect
			effects.removeIndex(oldIndex).dispose();
		}
		EffectDrawable newEffect = buildEffect(name, descriptor, shape);
		if (newEffect != null) {
			effects.add(newEffect);
		}
	}
	
	public void update(float delta, boolean leftIntention, boolean rightIntention, boolean canStunt) {
		// After dispose, nothing runs. Otherwise a levelTime of 22.5 s, reached 1.58 s after the
		// forced landing at 20.92 s, starts the next level with the opening scene.
		if (disposed)
			return;

		// Should restart?
		if (levelTime >= 22.5f) {
			// Yep
			restart(true, false);
		}

		Camera cam = camera;
		Matrix4 combined = camera.combined;

		Rectangle vp = viewport;

		float playerX = player.getX(), playerY = player.getY(), currentScaleX = player.getScaleX();
		float vsy = verticalFallSpeed;
		Array<SpriterPlayer> players = activePlayers;
		// Rebuilt each frame with only the characters that should animate and draw in the current
		// phase.
		players.clear();

		// Default position for the player
		float nextX = playerX, nextY = playerY;

		// Only true right after a level change, when restart places the player at y = 8. The
		// player drops at nominal speed, and below 0.2 snaps to 0 with a shake.
		if (playerY > .2f) {
			// Falling back onto the cliff
			nextY = playerY - nominalVerticalFallSpeed*delta;
			if (nextY < .2f) {
				nextY = 0;

				// Stop wind
				wind.stop();
				lastWindVolume = 0;

				// Add effect
				ScreenShake sshake = new ScreenShake(cam, 0.65f, 15, 0.3f);
				postProcessor.addEffect(sshake);

				// Quick repair of music
				music.setVolume(mute ? 0 : soundVolume);
				// Restarts the track from restart, which only starts music itself on level 1.
				music.play();
			}

			// Play player and characters
			players.add(player);

			players.add(monk);
			players.add(guard);
			players.add(executioner);
		} else if (playerY < -2) {
			// Free fall. Without a collision, the level clock, colors, speed, steering and score
			// advance; after one, only the blur ramps up, from 0.001 to 12 over 8 s with a cubic
			// ease-in, and the player keeps its position.
			if (collidedPart == null) {
				nextY = playerY;

				// Determine whether the level is already finished or not
				if ((levelTime+=delta) < 20.92f) {
					// No
					float ratio = MathUtils.clamp(levelTime / levelDuration, 0, 1);
					
					// Current color
					if (level < backgroundColors.length) {
						// color1 - color2
						Color color1 = backgroundColors[level-1];
						// For example, on level 1 at half time the color is halfway between white
						// and (0.8, 0.8, 1). Clouds, borders, weapons and characters are then
						// mixed 50%, 40%, 70% and 72% toward white.
						Color color2 = backgroundColors[level];
						
						Color c = tmpColor.set(color1).lerp(color2, ratio);
						backgroundColor.set(c);
						cloudColor.set(c).lerp(Color.WHITE, .5f);
						borderColor.set(c).lerp(Color.WHITE, .4f);
						weaponColor.set(c).lerp(Color.WHITE, .70f);
						characterColor.set(c).lerp(Color.WHITE, .72f);
					}
					
					// Target speed depending on remaining time
					// pow2Out with the factor clamped to at least 0.4 starts at 1 - 0.6² = 0.64 of
					// the level speed and reaches the full speed at the end of the level.
					vsy = Interpolation.pow2Out.apply(0, verticalFallSpeed, MathUtils.clamp(ratio, 0.4f, 1.0f));
					// Ranges from 0.64 to 1, so the blur goes from 0.352 to 0.55 and the motion
					// blur opacity from 0.32 to 0.5.
					float vsp = vsy / verticalFallSpeed;
					blur.setAmount(0.55f * vsp);
					mblur.setOpacity(vsp * 0.5f);
					
					if (!mute) {
						// Wind should blow up depending on vertical speed (faster, louder)
						float windVolume = Interpolation.pow3In.apply(0, soundVolume, MathUtils.clamp(vsy/nominalVerticalFallSpeed, 0, 1));
						// Cube of speed over nominal speed. For example, level 1 starts at 0.64 ×
						// 8.5 = 5.44, and 5.44 / 7.9 cubed ≈ 0.33 of the game volume. Faster
						// levels clamp at the full volume, then the cap of 0.9 applies.
						windVolume = Math.min(windVolume, 0.9f);
						if (windVolume != lastWindVolume) {
							wind.setVolume(windVolume);
							lastWindVolume = windVolume;
						}
					}

				
				} else {
					// Yes: enforce player fall
					
					// Fixed vertical speed
					vsy = nominalVerticalFallSpeed;
					
					// Triggers the landing
					if (!player.getCurrentAnimation().name.contains("Player_Land")) {
						// Played once, thanks to the name check; nextX = 0 centres the player for
						// the landing.
						player.play("Player_Land");
						nextX = 0;
					}
				}

				// Update y position
				nextY = playerY - vsy*delta;

				// Change x?
				if (currentStunt == null) {
					// Stunts and steering stop at 19.92 s. Whenever canStunt is set, steering is
					// skipped for that frame, and a random stunt starts only if the player can
					// play it.
					if (levelTime < 19.92f) {
						if (canStunt && levelTime < levelDuration) {
							// Automatic mid-air stunt
							Stunt stunt = Arrays.random(Stunt.All);
							if (player.play(stunt.spriter)) {
								// Compatible
								player.addCharacterMap(Arrays.random(PlayerStuntsCharacterMaps));
								currentStunt = stunt;
							}
						} else {
							// Left?
							if (leftIntention) {
								nextX -= lateralFallSpeed*delta;
								// Turning is done by Falling_Flip, whose "Flipendo" event negates
								// the scale below. Holding both directions cancels the movement
								// and plays no flip.
								if (!rightIntention && currentScaleX < 0) {
									player.play("Falling_Flip");
								}
							}

							// Right?
							if (rightIntention) {
								nextX += lateralFallSpeed*delta;
								if (!leftIntention && currentScaleX > 0) {
									player.play("Falling_Flip");
								}
							}
						}
					}
				}

				// Compute desired camera offset
				targetOffset.x = 0;

				// Increase score
				weaponDensity = (0.3f * (vsy/nominalVerticalFallSpeed));
				// Score rate follows speed. For example, level 2 with a density of 0.3 earns 2 ×
				// 100 × 0.3 = 60 points per second.
				score += (level * ((100f*delta) * weaponDensity));
			} else {
				// Blur progressively after the collision
				if (blur.amount < 12)
					blur.setAmount(Interpolation.pow3In.apply(0.001f, 12f, MathUtils.clamp((blurTimer += delta) / 8.0f, 0.0f, 1.0f)));
			}

			players.add(player);
		} else {
			nextY = playerY;

			// Cliff-top timeline on delay. Below 0 it waits for the landing; until 0.8 it idles;
			// until 3.18 everyone walks left at their own speed; at 5.2 the executioner pushes; at
			// 5.6 the player is thrown off. Each branch uses the value from the start of the
			// frame.
			float callTime = delay;
			if (callTime < 0) {
				// Waiting for the landing animation to end
			} else if (callTime < .8f) {
				// An exact 0 only happens right after restart or the landing callback, so the idle
				// pose and left-facing scale are set once.
				if (callTime == 0) {
					// Enforce state
					player.play("Player_Idle");
					player.setScaleX(-Math.abs(player.getScaleX()));
				}

				// On level 1, this phase lasts longer
				delay += delta*(level==1 ? 0.5405405f : 1f);
				// On level 1 the idle phase advances at 0.5405405 of real time, so it lasts 0.8 /
				// 0.5405405 ≈ 1.48 s instead of 0.8 s.
				if (delay>=.8f) {
					player.play("Player_ReverseWalk");
					executioner.play("Executioner_Walk");
					guard.play("Guard_Walk");
					monk.play("Monk_Walk");
				}
			} else if (callTime < 3.18f) {
				delay+=delta;

				// Get back
				nextX -= delta*.6f;
				// The three other characters walk a little faster or slower than the player's 0.6
				// units per second. The camera offset grows as the player moves left from 3.5,
				// e.g. reaching about 0.71 at x ≈ 2.07.
				executioner.setX(executioner.getX()-delta*.7f);
				guard.setX(guard.getX()-delta*.65f);
				monk.setX(monk.getX()-delta*.56f);

				if (delay>=3.18f) {
					executioner.play("Executioner_Idle");
					guard.play("Guard_Idle");
					monk.play("Monk_Idle");
				}

				// View movement
				targetOffset.x = Interpolation.linear.apply(0, 1, (3.5f - nextX) / 2f);
			} else if (callTime < 5.2f) {
				delay+=delta;

				if (delay>=5.2f) {
					// Pushy pushy
					executioner.play("Executioner_Push");
					player.play("Player_Pushed");
				}
			} else if (callTime < 5.6f) {
				// Short wait
				delay+=delta;
			} else {
				// 0 with the player at the view's right edge and 1 at x = 0. The player slows from
				// 11 to 1.5 units per second while dropping along a quartic curve to -2.1, and the
				// camera offset falls from 1 to 0.
				float progress = MathUtils.clamp((((vp.width/2f) - playerX) / vp.width) * 2f, 0, 1);

				// Movement
				nextX -= Interpolation.pow4Out.apply(11f, 1.5f, progress) * delta;
				nextY = Interpolation.pow4In.apply(0, -2.1f, progress);
				targetOffset.x = Interpolation.linear.apply(1, 0, progress);

				// Once below -2, the next frame takes the free-fall branch, so the blur is reset
				// and the wind starts silent.
				if (nextY < -2) {
					// Mute blur
					blur.setAmount(0.001f);
					mblur.setOpacity(0.001f);

					// Start wind sound
					wind.setVolume(0);
					wind.play();
				}
			}

			// Player and characters
			players.add(player);
			players.add(monk);
			players.add(guard);
			players.add(executioner);
		}
		
		// Update player position
		player.setPosition(nextX, nextY);

		// Update player states
		for (int ii = 0, nn = players.size; ii < nn; ii++) {
			// Positions are set before this update, so the frame data, points and effects follow
			// this frame's position.
			SpriterPlayer shape = players.get(ii);
			shape.update(delta);

			SpriterFrameData frameData = shape.getCurrentFrameData();

			// Extract events
			ObjectMap<String, SpriterObject> points = frameData.pointData;
			// Point objects removed from the frame data are returned to this pool after use.
			final Pool<SpriterObject> pointsPool = Pools.SpriterObjects;

			// Events:
			// 		Flipendo : Flip the X scale of the player
			// 		NAME/DESCRIPTOR : Set effect NAME as described by DESCRIPTOR
			// 		NAME : Remove effect NAME
			Array<EffectDrawable> fx = effects;
			// Events apply to the shared effects list. "Flipendo" negates the player's X scale and
			// keeps currentScaleX in step for the collision tests below.
			Array<String> events = frameData.events;
			int count = events.size;
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					String event = events.get(i);
					if (event.equals("Flipendo")) {
						currentScaleX = -currentScaleX;
						player.setScaleX(currentScaleX);
					} else {
						// The limit of 2 keeps the descriptor's own slashes. For example,
						// "Dust/b/p/X" gives the name "Dust" and the descriptor "b/p/X".
						String[] nameAndDescriptor = event.split("/", 2);
						if (nameAndDescriptor.length < 2) {
							// No descriptor: remove the named effect
							for (int j = 0, ne = fx.size; j < ne; j++) {
								// Only the first effect with that name is removed.
								EffectDrawable effect = fx.get(j);
								if (effect.name().equals(event)) {
									// Remove from list now and dispose directly
									fx.removeIndex(j);
									effect.dispose();
									break;
								}
							}
						} else {
							triggerEffect(fx, nameAndDescriptor[0], nameAndDescriptor[1], shape);
						}
					}
				}
			}

			// Use attached effects if any
			count = fx.size;
			// Each attached effect is updated once per active character this frame, with that
			// character and the point of the same name if it has one.
			if (count > 0) {
				for (int j = 0; j < count; j++) {
					EffectDrawable ef = fx.get(j);
					String name = ef.name();

					SpriterObject so;
					if (points.size > 0) {
						// Removing the point means a later character or effect with the same name
						// gets null instead.
						so = points.remove(name);
					} else {
						so = null;
					}

					// A true result means the effect finished; it is removed and disposed, and the
					// index and count step back to stay on the next item.
					if (ef.update(nextX, nextY, shape, so, delta)) {
						fx.removeIndex(j).dispose();
						j--;//Adjust list
						count--;//And its size
					}

					if (so != null) {
						pointsPool.free(so);
					}
				}
			}
			
			// Handle sound
			if (!mute) {
				Array<SpriterSound> sounds = frameData.sounds;
				int soundCount = sounds.size;
				
				if (soundCount > 0) {
					ObjectMap<SpriterFileInfo, Sound> soundMap = shape.getEntity().sounds;
					
					for (int i = 0; i < soundCount; i++) {
						SpriterSound ss = sounds.get(i);
						// Each sound key plays once; clearing the trigger prevents a replay while
						// the same frame data is reused.
						if (ss.trigger) {
							Sound sound = soundMap.get(ss.file);
							sound.play(soundVolume);
							ss.trigger = false;
						}
					}
				}
			}
		}

		// Apply camera offset
		Vector3 camPos = cam.position;
		Vector2 targetOffset = this.targetOffset;

		// The camera follows the player plus the scene offset, then the post-processor advances
		// its effects by delta.
		camPos.set(nextX+targetOffset.x, nextY+targetOffset.y, 0);
		postProcessor.update(delta);

		// Get y sign, tells us what to spawn and what to fall
		// State : 1 if before drop ; 0 exactly at drop height ; -1 in the vacuum
		int state = (nextY < -2) ? -1 : nextY == -2 ? 0 : 1;

		// During the free fall the view stays centred horizontally, so steering moves the player
		// across a fixed view.
		if (state < 0) {
			camPos.x = 0;
		}

		cameraViewport.apply();

		// The view rectangle is recomputed from the camera before any spawning or culling.
		vp.setSize(cam.viewportWidth, cam.viewportHeight).setCenter(camPos.x, camPos.y);

		// Only when the player moved
		if (playerX != nextX || playerY != nextY) {
			// Viewport position
			float left = vp.x;
			// All spawning, culling and collision tests run only on frames where the player moved,
			// so nothing streams or collides while the player stands still.
			float right = left + vp.width;
			float bottom = vp.y;
			float top = bottom + vp.height;

			if (state < 0) {
				// Reposition clouds
				Array<Sprite> clouds = this.clouds;
				// Clouds in view sink at (1.3 - size ratio) × fall speed, e.g. 0.4× for ratio 0.9
				// and 1.0× for ratio 0.3, so larger clouds drift up the falling view faster.
				// Clouds out of view are returned to the pool.
				boolean hasMoved = false;
				for (int i = 0, ncloud = clouds.size; i < ncloud; i++) {
					Sprite cloud = clouds.get(i);

					// Check for clouds that gone out of view
					if (vp.overlaps(cloud.getBoundingRectangle())) {
						// Fall
						cloud.setY(cloud.getY() - ((1.3f -(cloud.getScaleY() / cloudScale)) * vsy*delta));
					} else {
						// Remove it
						clouds.removeIndex(i);
						i--;
						ncloud--;

						spritePool.free(cloud);
						hasMoved = true;
					}
				}

				float currentTime;
				// After 21.2 s all moving clouds are freed. Between 20.5 and 21.2 s, once both
				// walls are gone, three clouds join cloudLine on each such frame instead of
				// refilling clouds.
				if ((currentTime=levelTime) < 21.2f) {
					// Replenish clouds
					if (lineLeft <= 0 && lineRight <= 0 && currentTime >= 20.5f) {
						// Last batch of clouds as we are approaching the end of the level (but no tiles around)
						for (int i = 0; i < 3; ++i) {
							float scaleY = cloudScale * MathUtils.random(0.6f, 1.0f);
							float x = MathUtils.random(left, right);
							TextureRegion region = getRandomCloudRegion();
							x -= (region.getRegionWidth() * scaleY) / 2f;
							float y = bottom - (region.getRegionHeight() * scaleY);

							Sprite cloud = spritePool.obtain();
							cloud.setRegion(region);
							cloud.setSize(region.getRegionWidth(), region.getRegionHeight());
							cloud.setScale(MathUtils.random.nextBoolean() ? scaleY : -scaleY, scaleY);
							cloud.setPosition(x, y);
							cloud.setColor(cloudColor);
							cloudLine.add(cloud);
						}
					} else {
						// Add clouds below view
						while (clouds.size < CloudsOnScreen) {
							// Refills up to CloudsOnScreen clouds, each placed at a random x with
							// its bottom edge at the view's bottom. Half are mirrored
							// horizontally.
							float scaleY = cloudScale * MathUtils.random(0.3f, 0.9f);
							float x = MathUtils.random(left, right);
							TextureRegion region = getRandomCloudRegion();
							x -= (region.getRegionWidth() * scaleY) / 2f;
							float y = bottom - (region.getRegionHeight() * scaleY);

							Sprite cloud = spritePool.obtain();
							cloud.setRegion(region);
							cloud.setSize(region.getRegionWidth(), region.getRegionHeight());
							cloud.setScale(MathUtils.random.nextBoolean() ? scaleY : -scaleY, scaleY);
							cloud.setPosition(x, y);
							cloud.setColor(cloudColor);
							clouds.add(cloud);
							hasMoved = true;
						}
					}

					// Clouds scale orders must be updated when clouds are added
					if (hasMoved) {
						// The draw order depends on scale, so the list is re-sorted whenever
						// clouds were added or removed.
						clouds.sort(scaleComparator);
					}
				} else {
					// Clear clouds
					while (clouds.size > 0) {
						spritePool.free(clouds.pop());
					}
				}
			}

			// Borders
			Array<Border> tiles = borderTiles;
			// Tracks the lowest and highest edge or corner tile; freeBottom tells where the next
			// line goes.
			float freeTop = Float.MIN_VALUE, freeBottom = Float.MAX_VALUE;
			for (int i = 0, nl = tiles.size; i < nl; i++) {
				Border border = tiles.get(i);
				Rectangle boundingRectangle = border.getBoundingRectangle();

				// Delete it if it is too far above the viewport
				float y = boundingRectangle.y;
				// Tiles are kept until their bottom rises more than eight tile heights above the
				// view top.
				if (top > y - (8 * borderTileHeight)) {
					if (border.edge || border.transition) {
						// If corner or edge, update free area
						if (y < freeBottom) {
							freeBottom = y;
						}

						float borderTop = y + boundingRectangle.height;
						if (borderTop > freeTop) {
							freeTop = borderTop;
						}
					}
				} else {
					tiles.removeIndex(i);
					i--;
					nl--;

					// Free resources
					borderPool.free(border);
				}
			}

			// No edge found: start from the top of the view
			boolean wasEdge = freeBottom != Float.MAX_VALUE;
			// Without any wall tile, lines are refilled from the view top, and the lines added in
			// this pass get no weapons.
			if (!wasEdge) {
				freeBottom = top;
			}

			// Weapon
			Array<Weapon> drawables = weapons;
			for (int i = 0, n = drawables.size; i < n; i++) {
				Weapon weapon = drawables.get(i);
				Rectangle rect = weapon.getBoundingRectangle();
				
				// Weapons are freed once their bottom edge passes above the view top.
				if (rect.y > top) {
					drawables.removeIndex(i);

					i--;
					n--;

					// Free resources
					weaponPool.free(weapon);
				} else {
					// Weapon xy movement
					Vector2 min = weapon.minPosition, max = weapon.maxPosition;
					// Only weapons given an oscillation have positions. A positive time moves from
					// min to max, and a negative or zero time moves from max to min; each leg
					// lasts weaponMovementDuration and ends by snapping to its end and flipping
					// the sign.
					if (min != null) {
						float s = weapon.time;
						if (s > 0) {
							if ((s+=delta) >= weaponMovementDuration) {
								s = -0.0001f;
								weapon.setPosition(max.x, max.y);
							} else {
								float alpha = s / weaponMovementDuration;
								tmp2.set(min).lerp(max, alpha);
								weapon.setPosition(tmp2.x, tmp2.y);
							}
						} else {
							if ((s-=delta) <= -weaponMovementDuration) {
								s = 0.0001f;
								weapon.setPosition(min.x, min.y);
							} else {
								float alpha = -s / weaponMovementDuration;
								tmp2.set(max).lerp(min, alpha);
								weapon.setPosition(tmp2.x, tmp2.y);
							}
						}
						weapon.time = s;
					}
					// Attach hitbox
					setWeaponHitbox(weapon, rect);
				}
			}

			// Replenish if needed
			float limit = bottom - (borderTileHeight * 3);
			// Lines are added downward until the free area reaches three tile heights below the
			// view. No line goes above -2 tile heights, so walls begin just under the cliff.
			while (freeBottom > limit) {
				freeBottom -= borderTileHeight;
				if (freeBottom > -borderTileHeight*2) {
					// Add missing line exactly
					freeBottom = -borderTileHeight*2;
				}

				// Should allow weapons?
				boolean allowSpecial = wasEdge && levelTime < 18.38f && state < 0;

				// Weapons are only allowed with walls present, before 18.38 s, in the free fall.
				// Past levelDuration each line narrows both walls.
				addLine(freeBottom, allowSpecial, levelTime >= levelDuration);
			}

			// Check for accidents
			if (collisions) {
				// Tests only run during the free fall and only until the first collision, which
				// fixes collidedPart.
				if (state >= 0) {
					// Still on top, ignore collisions
				} else if (collidedPart == null) {
					// Update part boxes
					Array<Rectangle> partBoxes = this.partBoxes;
					Array<Sprite> sprites = this.partSprites;
					for (int i = 0, n = sprites.size; i < n; i++) {
						Rectangle rect = sprites.get(i).getBoundingRectangle();
						// Each part box is its sprite's bounding box, reduced by half its width
						// and 35% of its height through Rectangles.expand.
						partBoxes.get(i).set(Rectangles.expand(rect, -rect.width * .5f, -rect.height * .35f));
					}

					outerCollision:
						for (int i = 0, n = weapons.size; i < n; i++) {
							Weapon weapon = weapons.get(i);
							Rectangle box = weapon.hitbox;

							for (int j = 0, nn = partBoxes.size; j < nn; j++) {
								// The first overlapping part of the first overlapping weapon wins,
								// and the loops stop there.
								if (partBoxes.get(j).overlaps(box)) {
									// Collision with a part !
									collisionTimer += delta;
								}

								// Collision happened?
								if (collisionTimer > 0) {
									// Start blurring
									onCollision();

									collidedPart = parts.get(j);
									collidedWeapon = weapon;

									// Move to point hit
									Vector2 center = box.getCenter(tmp2);
									player.setPosition(center.x, center.y);

									// The name combines weapon type and body part, e.g.
									// Falling_<type>_<part>, with "_B" added when the player faces
									// the weapon's side.
									String animation = "Falling_" + weapon.type.spriter + "_" + collidedPart.spriter;

									// Take into account orientation
									if ((weapon.left && currentScaleX < 0) || (!weapon.left && currentScaleX > 0)) {
										animation += "_B";
									}

									deathAnimation = animation;

									// Play animation
									player.play(animation);

									// Adjust angle
									float adjustAngle = weapon.left ? 180 + refAngle : 180 - refAngle;

									// Change weapon orientation
									player.addCharacterMap(weapon.map);
									// The player turns by the weapon's random tilt only. For
									// example, a left weapon at 180 + 40 + 10 = 230 minus 220
									// gives 10 degrees. The weapon's map shows it stuck in the
									// player, and the drawn weapon is hidden.
									player.setAngle(weapon.getRotation() - adjustAngle);

									// Refresh the pose immediately
									player.update(0);

									break outerCollision;
								}
							}
						}

					if (collidedPart == null) {
						// Wall collision?
						outer:
							for (int i = 0, ne = tiles.size; i < ne; i++) {
								Border border = tiles.get(i);

								// Only edge tiles act as walls, tested through a box narrowed by
								// 60% of the tile width.
								if (border.edge) {
									Rectangle rect = border.getBoundingRectangle();
									Rectangle box = Rectangles.expand(rect, -rect.width*.6f, 0f);

									for (int j = 0, nnp = partBoxes.size; j < nnp; j++) {
										if (partBoxes.get(j).overlaps(box)) {
											if ((collisionTimer+=delta) > 0) {
												// Reset collisionTimer
												collisionTimer = 0;

												// Start blurring
												onCollision();

												// Store chosen collided part data
												BodyPart part = parts.get(j);
												// The cliff animation uses the pelvis variant when
												// the pelvis hits, and the right forearm variant for
												// every other part.
												collidedPart = part;

												// Player animation
												String animation = "Falling_Cliff_" + ((part != BodyPart.Pelvis) ? BodyPart.RightForearm : part).spriter;

												// Take into account orientation
												if ((border.left && currentScaleX < 0) || (!border.left && currentScaleX > 0)) {
													animation += "_B";
												}
												deathAnimation = animation;

												player.play(animation);

												// Refresh the pose immediately
												player.update(0);

												break outer;
											}
										}
									}
								}
							}
					}

				}
			}
		}

		// Prepare the background
		Matrix4 normal = this.normal;
		SpriteBatch batch = this.batch;

		// First render effects to a buffer
		postProcessor.capture();

		// The buffer is cleared to transparent, then the background is drawn over the whole target
		// with the unit-square projection before switching to world coordinates.
		Gdx.gl.glClearColor(0, 0, 0, 0);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		batch.setProjectionMatrix(normal);
		batch.begin();
		batch.setColor(backgroundColor);
		batch.draw(backgroundTexture, 0, 0, 1, 1);
		batch.setColor(Color.WHITE);
		batch.end();

		batch.setProjectionMatrix(combined);
		batch.begin();

		// Clouds
		Array<Sprite> clouds = this.clouds;
		for (int i = 0, n = clouds.size; i < n; i++) {
			clouds.get(i).draw(batch);
		}

		// Weapons
		Array<Weapon> weapons = this.weapons;
		for (int i = 0, n = weapons.size; i < n; i++) {
			Weapon weapon = weapons.get(i);
			// The weapon that hit is skipped, since the player now shows it through a character
			// map.
			if (weapon != collidedWeapon) {
				weapon.draw(batch);
			}
		}

		Array<EffectDrawable> fx = effects;

		// Render all back effects (particle effects for instance)
		int effectCount = fx.size;
		for (int i = 0; i < effectCount; ++i) {
			final EffectDrawable drawable = fx.get(i);
			if (drawable.background()) {
				drawable.draw(batch);
			}
		}
		
		// Then players
		players = activePlayers;
		// Characters are tinted with the level's character color. Front effects follow them, then
		// borders, the cloud line, and effects that are neither front nor back.
		for (int i = 0, n = players.size; i < n; i++) {
			SpriterPlayer player = players.get(i);
			batch.setColor(characterColor);
			player.draw(batch);
		}
		batch.setColor(Color.WHITE);

		// Render all front effects
		for (int i = 0; i < effectCount; ++i) {
			final EffectDrawable drawable = fx.get(i);
			if (drawable.foreground()) {
				drawable.draw(batch);
			}
		}

		// Borders
		for (int i = 0, n = borderTiles.size; i < n; i++) {
			borderTiles.get(i).draw(batch);
		}

		// Lines
		if (cloudLine.size > 0) {
			for (int i = 0, n = cloudLine.size; i < n; i++) {
				cloudLine.get(i).draw(batch);
			}
		}

		// Render all the rest of effects (particle effects for instance)
		for (int i = 0; i < effectCount; ++i) {
			final EffectDrawable drawable = fx.get(i);
			if (!drawable.background() && !drawable.foreground()) {
				drawable.draw(batch);
			}
		}

		batch.end();

		// Debug
		if (debug) {
			// Debug outlines show each weapon's bounds and hitbox, each wall box as tested, and
			// the part boxes, green before a collision and red after.
			ShapeRenderer sr = shapeRenderer;
			sr.setProjectionMatrix(combined);

			sr.begin(ShapeRenderer.ShapeType.Line);

			sr.setColor(Color.BLUE);
			for (int i = 0, n = weapons.size; i < n; i++) {
				Weapon weapon = weapons.get(i);

				Rectangle rect = weapon.getBoundingRectangle();
				sr.rect(rect.x, rect.y, rect.width, rect.height);
				rect = weapon.hitbox;
				sr.rect(rect.x, rect.y, rect.width, rect.height);
			}
			for (int i = 0; i < borderTiles.size; i++) {
				Border border = borderTiles.get(i);

				if (border.edge) {
					Rectangle rect = border.getBoundingRectangle();
					rect = Rectangles.expand(rect, -rect.width*.6f, 0f);

					sr.rect(rect.x, rect.y, rect.width, rect.height);
				}
			}
			sr.setColor(collidedPart == null ? Color.GREEN : Color.RED);
			for (Rectangle rect : partBoxes) {
				sr.rect(rect.x, rect.y, rect.width, rect.height);
			}

			sr.end();
		}

		// Then render the buffer with effects
		postProcessor.render(postProcessor.endCapture(), null);
	}

	/**
	 * The hitbox is a fixed 0.1 by 0.1 square, 0.1 to 0.2 units below the top of the bounding
	 * rectangle. It sits 0.2 in from the right for left-side weapons and 0.1 in from the left
	 * otherwise; update calls this after every move.
	 */
	public static void setWeaponHitbox(Weapon weapon, Rectangle boundingRectangle) {
		Rectangle box = weapon.hitbox;

		// Hitbox location on the downer side of the weapon so the player can dodge it
		float dx = weapon.left ? boundingRectangle.width-.2f : .1f;
		box.set(boundingRectangle.x+dx, boundingRectangle.y + boundingRectangle.height-.2f, .1f, .1f);
	}

	/**
	 * A fresh game resets the level, score and delay. A level change adds the fall length, sets
	 * delay to -1 to wait for the landing, and increments the level. Both then free all pooled
	 * level objects and effects, re-dress the other characters, and set up either the opening
	 * scene (with the first cliff) or an immediate drop.
	 */
	public void restart(boolean sceneIsShown, boolean firstTime) {
		// Replace scene all time (debug)
		sceneIsShown |= sceneEveryTime;

		// Should start at 0
		if (firstTime) {
			lost = false;
			totalFallLength = 0;
			
			// Reset level
			level = 1;

			// Reset delay
			delay = 0;

			// Negative score while the intro scene is shown
			if (sceneIsShown) {
				// The -1 marks a game still in its opening scene; onAnimationFinished only reports
				// games with a positive score.
				score = -1;
			} else {
				score = 0;
			}
		} else {
			totalFallLength += getFallLength();
			
			// Negative delay: wait for the landing before the scene
			delay = -1;

			// Next level
			level++;
		}

		// Reset level time
		levelTime = 0;

		// Reset vertical fall speed according to current level
		verticalFallSpeed = nominalVerticalFallSpeed + (level * .6f);

		// Reset blur level
		blurTimer = 0;
		blur.setAmount(0.001f);
		mblur.setOpacity(0.001f);

		// Reset timer
		collisionTimer = 0;

		// Reset lines
		lineIndex = 1;
		lineLeft = 1;
		lineRight = 1;
		// With both flags set, the first added line cannot change width or receive a weapon.
		changedLeft = true;// Prevent a change on the first line
		changedRight = true;// Ditto

		// Stunt
		currentStunt = null;

		// Clear the current level lists
		while (borderTiles.size > 0) {
			// Every level list goes back to its pool, or is disposed for effects, so nothing from
			// the previous level is drawn or tested.
			borderPool.free(borderTiles.pop());
		}
		while (cloudLine.size > 0) {
			spritePool.free(cloudLine.pop());
		}
		while (clouds.size > 0) {
			spritePool.free(clouds.pop());
		}
		while (weapons.size > 0) {
			weaponPool.free(weapons.pop());
		}
		while (effects.size > 0) {
			effects.pop().dispose();
		}

		// Reset part collision
		collidedPart = null;
		collidedWeapon = null;

		if (firstTime) {
			// Change player look
			if (swapCharacter) {
				// Remove previous maps
				player.clearCharacterMaps();
				// "NoObject" is added first, before the look and pain maps.
				player.addCharacterMap("NoObject");//Needed

				// Choose main character map
				String mainMap = app.isSacrificesInstalled() ? Arrays.random(PlayerCharacterMaps) : PlayerCharacterMaps[MathUtils.random(0, 2)];
				// Without the extra content, only the first three player looks are available.
				player.addCharacterMap(mainMap);
				
				// Append random pain
				player.addCharacterMap(Arrays.random(PlayerPainCharacterMaps));

				// Refresh part sprites
				SpriterFastEntity entity = player.getEntity();
				partSprites.clear();
				// Part sprites are resolved through the new character maps so collision boxes
				// follow the current look, keeping the partFileInfos order.
				for (int i = 0, n = partFileInfos.size; i < n; i++) {
					Sprite sprite = entity.sprite(player.applyCharacterMaps(partFileInfos.get(i)));
					partSprites.add(sprite);
				}
			}

			// Reset colors
			Color chosen = backgroundColors[0];
			// Only a fresh game resets colors; a level change keeps the last blended colors until
			// update blends again.
			backgroundColor.set(chosen);
			cloudColor.set(chosen);
			borderColor.set(chosen);
			weaponColor.set(chosen);
			characterColor.set(chosen);
		}
		
		// Reset angle
		player.setAngle(0);

		// Choose random maps for the other characters
		executioner.clearCharacterMaps();
		executioner.addCharacterMap(Arrays.random(ExecutionerCharacterMaps));
		executioner.addCharacterMap(Arrays.random(ExecutionerWeaponMaps));
		// The other characters stand right of the player's 3.5 and walk left in the cliff scene.
		executioner.setPosition(4.5f, 0);

		guard.clearCharacterMaps();
		guard.addCharacterMap(Arrays.random(GuardCharacterMaps));
		guard.addCharacterMap(Arrays.random(GuardWeaponMaps));
		guard.setPosition(5f, 0);

		monk.clearCharacterMaps();
		monk.addCharacterMap(Arrays.random(MonkCharacterMaps));
		monk.addCharacterMap(Arrays.random(MonkWeaponMaps));
		monk.setPosition(5.7f, 0);

		int musicIdx;
		if (sceneIsShown) {
			// Enforce state
			executioner.play("Executioner_Wait");
			guard.play("Guard_Wait");
			monk.play("Monk_Wait");
			
			if (firstTime) {
				// Character animations
				player.setPosition(3.5f, 0);
				player.play("Player_ReverseWalk");
				player.setScaleX(-Math.abs(player.getScaleX()));
			} else {
				// On a level change the player starts at y = 8 and drops onto the cliff in update.
				player.setPosition(3.5f, 8);
			}

			addFirstLine();

			// Music depends on the level
			musicIdx = Math.min(level, musics.length - 1);
		} else {
			// Player and camera drop
			player.play("Falling_Idle");
			// Skipping the scene places the player just below -2, so the next update is already in
			// free fall.
			player.setPosition(0, -2.1f);

			// Actually play wind
			wind.play();

			musicIdx = 0;
		}

		// Start musics
		if (music != null && music.isPlaying()) {
			// Prevent combined sounds with higher level
			music.stop();
		}

		// With the scene, the track index is the level capped at the last track, e.g. 1 on level
		// 1; without it, track 0.
		music = musics[musicIdx];

		// Only level 1 starts the track here; later levels start it when the player lands on the
		// cliff.
		if (level == 1) {
			music.setVolume(!mute ? soundVolume : 0);

			music.play();
		}

		if (crows.isPlaying()) {
			crows.stop();
		}
		
	}

	/**
	 * Pool of plain sprites for clouds; reset restores neutral color, zero size and position,
	 * origin and rotation, and unit scale before reuse.
	 */
	public static class SpritePool extends DebuggableCountPool<Sprite> {
		public SpritePool() {
			super("Sprite");
		}

		@Override
		public Sprite newObjekt() {
			return new Sprite();
		}

		@Override
		public void reset(Sprite object) {
			object.setColor(1, 1, 1, 1);
			object.setPosition(0, 0);
			object.setSize(0, 0);
			object.setOrigin(0, 0);
			object.setRotation(0);
			object.setScale(1);
		}
	}

	public static class BorderPool extends DebuggableCountPool<Border> {
		public BorderPool() {
			super("Border");
		}
		/**
		 * A mirrored tile for the left wall. A corner is marked as a transition and never as an
		 * edge, so only straight outermost tiles are tested as walls.
		 */
		public Border obtain(TextureRegion region, float scale, boolean left, boolean edge, boolean corner, float x, float y) {
			Border border = obtain();

			// Corners are not edges per se
			border.edge = edge && !corner;

			// Either edge or corner: doesn't matter, this is transient
			border.transition = corner;

			border.left = left;

			border.setRegion(region);

			border.setSize(region.getRegionWidth(), region.getRegionHeight());

			border.setScale(left ? -scale : scale, scale);
			border.setPosition(x, y);

			return border;
		}

		@Override
		public Border newObjekt() {
			return new Border();
		}

		@Override
		public void reset(Border object) {
			object.setColor(1, 1, 1, 1);
			object.setPosition(0, 0);
			object.setSize(0, 0);
			object.setOrigin(0, 0);
			object.setRotation(0);
			object.setScale(1);
		}
	}

	/**
	 * Pool of weapons. obtain places, tilts and optionally sets up oscillation; reset returns the
	 * oscillation vectors to Pools.Vector2 so pooled weapons hold none.
	 */
	public static class WeaponPool extends DebuggableCountPool<Weapon> {
		public WeaponPool() {
			super("Weapon");
		}

		public Weapon obtain(boolean left, String name, TextureRegion region, float scale, float x, float y, float oscillationDistance) {
			Weapon weapon = obtain();

			weapon.left = left;
			weapon.setRegion(region);
			float width = region.getRegionWidth(), height = region.getRegionHeight();
			float scaledWidth = width * scale;
			weapon.setSize(width, height);
			weapon.setOrigin(0, -(height*scale) / 2);
			weapon.setScale( left ? scale : -scale, scale);

			// For example, a = 5 gives alpha 45, so a left weapon is rotated to 225 degrees and a
			// right one to 135.
			float a = MathUtils.random(-angleAmplitude, angleAmplitude);
			float alpha = refAngle + a;
			float ang = left ? 180 + alpha : 180 - alpha;
			weapon.setRotation(ang);

			// The anchor is moved one scaled width along the rotation direction. At 225 degrees,
			// cos and sin are both about -0.71, so a left weapon moves up and right by 0.71
			// widths; at 135, a right weapon moves up and left by the same amount.
			if (left) {
				x -= MathUtils.cosDeg(ang) * scaledWidth;
				y -= MathUtils.sinDeg(ang) * scaledWidth;
			} else {
				x += MathUtils.cosDeg(ang) * scaledWidth;
				y += MathUtils.sinDeg(ang) * scaledWidth;
			}
			weapon.setPosition(x, y);

			// Determine oscillating movement
			if (oscillationDistance > 0) {
				final Pool<Vector2> pool = Pools.Vector2;
				
				Vector2 min = pool.obtain();
				min.x = weapon.getX();
				min.y = weapon.getY();
				weapon.minPosition = min;

				Vector2 max = pool.obtain();
				Vector2 offset = pool.obtain();
				// The far end lies oscillationDistance from the start along the weapon's rotation;
				// the temporary offset vector goes straight back to the pool.
				max.set(min).add(offset.set(oscillationDistance, 0).rotateDeg(ang));
				pool.free(offset);
				weapon.maxPosition = max;
			}

			// Enforce hitbox setting
			setWeaponHitbox(weapon, weapon.getBoundingRectangle());

			// Names containing "_T" give a thrusting weapon and all others a slashing one; the
			// name also serves as the character map shown on a hit.
			weapon.type = name.contains("_T") ? WeaponType.Thrust : WeaponType.Slash;
			weapon.map = name;

			return weapon;
		}

		@Override
		public Weapon newObjekt() {
			return new Weapon();
		}

		@Override
		public void reset(Weapon object) {
			object.setColor(1, 1, 1, 1);
			object.setPosition(0, 0);
			object.setSize(0, 0);
			object.setOrigin(0, 0);
			object.setRotation(0);
			object.setScale(1);

			object.left = false;
			object.hitbox.set(0, 0, 0, 0);
			object.type = null;
			object.map = null;

			Vector2 min = object.minPosition;
			if (min != null) {
				Pools.Vector2.free(min);
				object.minPosition = null;
			}
			Vector2 max = object.maxPosition;
			if (max != null) {
				Pools.Vector2.free(max);
				object.maxPosition = null;
			}
			object.time = 0;
		}
	}

}
