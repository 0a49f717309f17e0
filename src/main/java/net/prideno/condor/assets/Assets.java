/*
 * Wraps a libGDX AssetManager so the game can queue, load and read all its assets through one
 * object. The constructor installs custom loaders and picks the SD or HD skin. After that,
 * loadStartup and loadEverything queue two batches of assets, and the caller pumps the manager
 * with update, update(millis) or updateToEnd. Typed getters then read finished assets back by
 * their path constants, and the particle and music arrays are cached on first use. Two things are
 * global and shared beyond this object: the static Colors entries, and Color.WHITE, which the skin
 * callback overwrites.
 */
package net.prideno.condor.assets;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.I18NBundleLoader;
import com.badlogic.gdx.assets.loaders.MusicLoader;
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.assets.loaders.SkinLoader;
import com.badlogic.gdx.assets.loaders.SoundLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

import net.prideno.condor.Condor;
import net.prideno.condor.i18n.SupportedLanguage;
import net.prideno.condor.ui.AspectRatio;
import net.prideno.condor.utils.spriter.SpriterFastEntity;
import net.prideno.condor.utils.spriter.SpriterFastLoader;

/**
 * Implements Disposable only to forward dispose to the AssetManager it was given, so disposing
 * this object releases every asset loaded through that manager, including assets queued by other
 * code.
 */
public class Assets implements Disposable {
	
	/**
	 * These paths are AssetManager keys. On iOS the audio loaders read an .mp3 on disk, but
	 * callers still fetch the asset under the .ogg name written here.
	 */
	public final static String CondorWind = "data/Condor/Flapo Condor/Sound/Environment/Falling_Wind.ogg";
	public final static String CondorCrows = "data/Condor/Flapo Condor/Sound/Environment/Background_Raven.ogg";
	
	/**
	 * Holds eight tracks. Index 0 is the restart file and index N, from 1 to 7, is the file named
	 * LevelN, so a level number can be used directly as an index into condorMusics().
	 */
	public final static String[] CondorMusics = new String[] {
		"data/Condor/Flapo Condor/Sound/Music/Level1_Restart.ogg",
		"data/Condor/Flapo Condor/Sound/Music/Level1.ogg",
		"data/Condor/Flapo Condor/Sound/Music/Level2.ogg",
		"data/Condor/Flapo Condor/Sound/Music/Level3.ogg",
		"data/Condor/Flapo Condor/Sound/Music/Level4.ogg",
		"data/Condor/Flapo Condor/Sound/Music/Level5.ogg",
		"data/Condor/Flapo Condor/Sound/Music/Level6.ogg",
		"data/Condor/Flapo Condor/Sound/Music/Level7.ogg",
	};
	/**
	 * Hex string parsed by splashBackgroundColor(). With six digits, Color.valueOf sets alpha to
	 * 1.
	 */
	public final static String SplashBackgroundColor = "1f304a";

	/**
	 * A single-entry array so it can go through findRegions. condorBackgroundTexture() takes
	 * element 0, which is looked up as region Environment/skyNew.
	 */
	public final static String[] CondorBackground = new String[] {
		"data/Condor/Flapo Condor/Environment/skyNew.png"
	};
	
	/**
	 * Eight paths. findRegions returns regions in the same order, so index i of
	 * condorBordersTexturesGrass() is the file at index i here.
	 */
	public final static String[] CondorBordersTilesGrass = new String[]{
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Scene/000.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Scene/101.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Scene/202.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Scene/303.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Scene/404.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Scene/505.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Scene/606.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Scene/707.png"
	};

	/**
	 * Nine paths, with 00b first and 00a last. The region array built from them keeps this order,
	 * so callers select tiles by position, not by file name.
	 */
	public final static String[] CondorBordersTilesTop = new String[]{
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Scene/00b.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Scene/10.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Scene/20.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Scene/30.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Scene/40.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Scene/50.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Scene/60.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Scene/70.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Scene/00a.png"
	};
	
	/**
	 * 64 paths named 00 to 77, each digit running 0 to 7, listed in ascending order. The index is
	 * therefore 8 times the first digit plus the second; for example Ext/23.png sits at 8*2+3 =
	 * 19.
	 */
	public final static String[] CondorBordersTilesExt = new String[]{
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/00.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/01.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/02.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/03.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/04.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/05.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/06.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/07.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/10.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/11.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/12.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/13.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/14.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/15.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/16.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/17.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/20.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/21.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/22.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/23.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/24.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/25.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/26.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/27.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/30.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/31.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/32.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/33.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/34.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/35.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/36.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/37.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/40.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/41.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/42.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/43.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/44.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/45.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/46.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/47.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/50.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/51.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/52.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/53.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/54.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/55.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/56.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/57.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/60.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/61.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/62.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/63.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/64.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/65.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/66.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/67.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/70.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/71.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/72.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/73.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/74.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/75.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/76.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Ext/77.png"
	};
	
	/**
	 * Uses the same 64-entry layout and ordering as CondorBordersTilesExt but under More/, so the
	 * same index formula holds.
	 */
	public final static String[] CondorBordersTilesMore = new String[]{
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/00.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/01.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/02.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/03.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/04.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/05.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/06.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/07.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/10.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/11.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/12.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/13.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/14.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/15.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/16.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/17.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/20.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/21.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/22.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/23.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/24.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/25.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/26.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/27.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/30.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/31.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/32.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/33.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/34.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/35.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/36.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/37.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/40.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/41.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/42.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/43.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/44.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/45.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/46.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/47.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/50.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/51.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/52.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/53.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/54.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/55.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/56.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/57.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/60.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/61.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/62.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/63.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/64.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/65.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/66.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/67.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/70.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/71.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/72.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/73.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/74.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/75.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/76.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/More/77.png"
	};
		
	/**
	 * Uses the same 64-entry layout as CondorBordersTilesExt but under Less/, so index = 8*first
	 * digit + second digit.
	 */
	public final static String[] CondorBordersTilesLess = new String[]{
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/00.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/01.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/02.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/03.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/04.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/05.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/06.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/07.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/10.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/11.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/12.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/13.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/14.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/15.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/16.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/17.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/20.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/21.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/22.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/23.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/24.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/25.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/26.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/27.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/30.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/31.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/32.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/33.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/34.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/35.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/36.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/37.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/40.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/41.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/42.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/43.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/44.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/45.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/46.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/47.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/50.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/51.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/52.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/53.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/54.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/55.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/56.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/57.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/60.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/61.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/62.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/63.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/64.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/65.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/66.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/67.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/70.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/71.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/72.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/73.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/74.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/75.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/76.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Less/77.png"
	};

	/**
	 * Uses the same 64-entry layout as CondorBordersTilesExt but under Int/, so Int/77.png is the
	 * last entry, at index 63.
	 */
	public final static String[] CondorBordersTilesInt = new String[]{
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/00.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/01.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/02.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/03.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/04.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/05.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/06.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/07.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/10.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/11.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/12.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/13.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/14.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/15.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/16.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/17.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/20.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/21.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/22.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/23.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/24.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/25.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/26.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/27.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/30.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/31.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/32.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/33.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/34.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/35.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/36.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/37.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/40.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/41.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/42.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/43.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/44.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/45.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/46.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/47.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/50.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/51.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/52.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/53.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/54.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/55.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/56.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/57.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/60.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/61.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/62.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/63.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/64.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/65.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/66.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/67.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/70.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/71.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/72.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/73.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/74.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/75.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/76.png",
		"data/Condor/Flapo Condor/Environment/TileSet_Falaise/Int/77.png"
	};
	
	/**
	 * Nine cloud paths, resolved by findRegions to regions Cloud/cloud1 through Cloud/cloud9 in
	 * this order.
	 */
	public final static String[] CondorCloudsTiles = new String[]{ 
		"data/Condor/Flapo Condor/Cloud/cloud1.png",
		"data/Condor/Flapo Condor/Cloud/cloud2.png",
		"data/Condor/Flapo Condor/Cloud/cloud3.png",
		"data/Condor/Flapo Condor/Cloud/cloud4.png",
		"data/Condor/Flapo Condor/Cloud/cloud5.png",
		"data/Condor/Flapo Condor/Cloud/cloud6.png",
		"data/Condor/Flapo Condor/Cloud/cloud7.png",
		"data/Condor/Flapo Condor/Cloud/cloud8.png",
		"data/Condor/Flapo Condor/Cloud/cloud9.png"
	};
	
	
	
	/**
	 * 24 paths in groups of three (base, _b, _c) for each of eight weapon codes.
	 * condorWeaponTextureNames() and condorWeaponTextures() both walk this array, so their results
	 * line up index by index.
	 */
	public final static String[] CondorWeapons = new String[]{
		"data/Condor/Flapo Condor/Weapon/W04_T.png",			
		"data/Condor/Flapo Condor/Weapon/W04_T_b.png",			
		"data/Condor/Flapo Condor/Weapon/W04_T_c.png",				
		"data/Condor/Flapo Condor/Weapon/W05_T.png",			
		"data/Condor/Flapo Condor/Weapon/W05_T_b.png",			
		"data/Condor/Flapo Condor/Weapon/W05_T_c.png",			
		"data/Condor/Flapo Condor/Weapon/W06_S.png",			
		"data/Condor/Flapo Condor/Weapon/W06_S_b.png",			
		"data/Condor/Flapo Condor/Weapon/W06_S_c.png",				
		"data/Condor/Flapo Condor/Weapon/W07_T.png",			
		"data/Condor/Flapo Condor/Weapon/W07_T_b.png",			
		"data/Condor/Flapo Condor/Weapon/W07_T_c.png",					
		"data/Condor/Flapo Condor/Weapon/W09_T.png",			
		"data/Condor/Flapo Condor/Weapon/W09_T_b.png",			
		"data/Condor/Flapo Condor/Weapon/W09_T_c.png",					
		"data/Condor/Flapo Condor/Weapon/W15_S.png",		
		"data/Condor/Flapo Condor/Weapon/W15_S_b.png",			
		"data/Condor/Flapo Condor/Weapon/W15_S_c.png",					
		"data/Condor/Flapo Condor/Weapon/W24_S.png",			
		"data/Condor/Flapo Condor/Weapon/W24_S_b.png",			
		"data/Condor/Flapo Condor/Weapon/W24_S_c.png",					
		"data/Condor/Flapo Condor/Weapon/W25_S.png",			
		"data/Condor/Flapo Condor/Weapon/W25_S_b.png",			
		"data/Condor/Flapo Condor/Weapon/W25_S_c.png"				
	};
	
	
	/**
	 * Every region getter reads from this atlas. loadEverything never queues it directly; it is
	 * named as the particles' atlasFile, which makes the particle loader load it as a dependency.
	 */
	public final static String CondorAtlas = "data/Condor/Flapo Condor/Flapo Condor.atlas";
	/**
	 * Spriter project read through SpriterFastLoader as a SpriterFastEntity. It is queued by
	 * loadEverything and read back by characterEntity().
	 */
	public final static String CondorCharacters = "data/Condor/Flapo Condor/Flapo Condor.scml";
	/**
	 * Queued by loadStartup rather than loadEverything, so it is available once the smaller
	 * startup batch has finished.
	 */
	public final static String SpriterSplash = "data/Condor/Logo/Logo.scml";
	
	/**
	 * Effect files without extension. condorParticle matches ids against these by substring and
	 * stops at the first hit, so "BloodDrop1" finds entry 0, and so does the shorter "BloodDrop".
	 */
	public final static String[] CondorParticles = new String[]{
		"data/Condor/Flapo Condor/Particle/BloodDrop1",
		"data/Condor/Flapo Condor/Particle/BloodDrop2",
		"data/Condor/Flapo Condor/Particle/BloodDrop_Small",
		"data/Condor/Flapo Condor/Particle/BloodDrop_Large",
		"data/Condor/Flapo Condor/Particle/BloodGush1",
		"data/Condor/Flapo Condor/Particle/BloodGush2",
		"data/Condor/Flapo Condor/Particle/BloodGush3",
		"data/Condor/Flapo Condor/Particle/BloodGush4",
		"data/Condor/Flapo Condor/Particle/BloodGush5",
		"data/Condor/Flapo Condor/Particle/BloodGush6",
		"data/Condor/Flapo Condor/Particle/BloodSpill1",
		"data/Condor/Flapo Condor/Particle/BloodSpill2",
		"data/Condor/Flapo Condor/Particle/BloodSpill3",
		"data/Condor/Flapo Condor/Particle/BloodSpill4",
		"data/Condor/Flapo Condor/Particle/BloodSpill5",
		"data/Condor/Flapo Condor/Particle/Score"
	};
	
	/**
	 * Both skins are named uiskin.json. Because loadStartup passes no atlas path in the skin
	 * parameter, SkinLoader pairs each with the uiskin.atlas in its own folder.
	 */
	public final static String HdSkin = "data/Condor/UI/uiskin.json";
	public final static String SdSkin = "data/Condor/UI-sd/uiskin.json";
	
	/**
	 * Base name without locale or extension. The bundle loader appends _<language>.properties when
	 * it looks for sibling files, and the Indonesian override in the constructor depends on that
	 * naming.
	 */
	public final static String Translations = "data/Condor/I18n/translations";
	/**
	 * Read straight from disk by translators() rather than through the AssetManager, so it needs
	 * no loading step.
	 */
	public final static String Translators = "data/Condor/Credits/condor.json";
	
	/**
	 * AssetManager key of the skin chosen in the constructor. loadStartup queues it, and both the
	 * loaded callback and skin() read it, so all three always use the same path.
	 */
	public final String skinDescriptor;
	
	/**
	 * Cache filled by particle(). It maps each requested id to the one ParticleEffect instance
	 * held by the AssetManager, so every caller asking for the same id gets the same object.
	 */
	public final ObjectMap<String, ParticleEffect> particles = new ObjectMap<String, ParticleEffect>();
	/**
	 * Stays null until the first call to condorMusics(), which fills it. Later calls return the
	 * same array.
	 */
	public Music[] condorMusics = null;
	
	/**
	 * Taken from the AssetManager in the constructor and passed to every custom loader and to
	 * translators(), so all files resolve through the same lookup.
	 */
	public final FileHandleResolver resolver;
	public final AssetManager assetManager;
	/**
	 * Field initializers run before the constructor body, so this is set before the audio loaders
	 * that call resolveAudioFile are registered. Gdx.app must already exist when an Assets is
	 * created.
	 */
	public final boolean ios = Gdx.app.getType() == Application.ApplicationType.iOS;
	
	static {
		// Registers named colors that font markup can refer to. "default" has the same value as
		// BEIGE, and the skin callback applies it to every font.
		Colors.put("BEIGE", Color.valueOf("feeac7ff"));
		// Color.valueOf builds a new Color, so this entry stays pure white even after the skin
		// callback overwrites the shared Color.WHITE constant.
		Colors.put("WHITE", Color.valueOf("ffffffff"));
		Colors.put("default", Color.valueOf("feeac7ff"));
	}
	
	/**
	 * Must be constructed before other code queues Music, Sound, I18NBundle or SpriterFastEntity
	 * assets on the same manager; setLoader only affects loads queued after it, so earlier loads
	 * would use the default loaders.
	 */
	public Assets(AssetManager assetManager) {
		resolver = assetManager.getFileHandleResolver();
		
		this.assetManager = assetManager;

		// The AssetManager has no loader for SpriterFastEntity by default, so without this
		// registration queuing either .scml file would fail.
		assetManager.setLoader(SpriterFastEntity.class, new SpriterFastLoader(resolver));
		assetManager.setLoader(Music.class, new MusicLoader(resolver) {
			@Override
			public void loadAsync(AssetManager manager, String fileName,
					FileHandle file, MusicParameter parameter) {
				// Only the file that is read changes; the asset stays registered under fileName.
				// On iOS, Level1.ogg is read from the sibling Level1.mp3 but is still fetched with
				// the .ogg key.
				super.loadAsync(manager, fileName, file.sibling(resolveAudioFile(file.name())), parameter);
			}
		});
		assetManager.setLoader(Sound.class, new SoundLoader(resolver) {
			@Override
			public void loadAsync(AssetManager manager, String fileName,
					FileHandle file, SoundParameter parameter) {
				// Applies the same .ogg to .mp3 swap as the Music loader to any Sound loaded
				// through this manager, even though this class queues none itself.
				super.loadAsync(manager, fileName, file.sibling(resolveAudioFile(file.name())), parameter);
			}
		});
		assetManager.setLoader(I18NBundle.class, new I18NBundleLoader(resolver) {
			@Override
			public I18NBundle loadSync(AssetManager manager, String fileName,
					FileHandle file, I18NBundleParameter parameter) {

				// The parent loader keeps the bundle parsed during loadAsync; its loadSync hands it
				// over and clears it, so the loader does not keep a reference to it after loading.
				I18NBundle bundle = super.loadSync(manager, fileName, file, parameter);
				
				// Logs the locale the bundle resolved to, which can differ from the requested one
				// when the bundle loader falls back to a parent or default file.
				Condor.info("Loaded translations bundle for locale " + bundle.getLocale());
				
				return bundle;
			}
			@Override
			public void loadAsync(AssetManager manager, String fileName,
					FileHandle file, I18NBundleParameter parameter) {
				// A reference comparison: it matches only when the parameter holds the same Locale
				// object as SupportedLanguage.Indonesian, which is what loadTranslation passes.
				// The parameter must not be null here, because its locale is read.
				if (parameter.locale == SupportedLanguage.Indonesian.locale) {
					// Indonesian: the "in" bundle file is looked up under the "id" name instead
					super.loadAsync(manager, fileName, new FileHandleWrapper(file){
						// When the locale's language code is "in", the bundle loader asks for
						// translations_in.properties. This override sends that one lookup to
						// translations_id.properties and passes every other name through
						// unchanged.
						@Override
						public FileHandle sibling(String name) {
							if ("translations_in.properties".equals(name)) {
								return wrapped.sibling("translations_id.properties");
							}
							return wrapped.sibling(name);
						}
					}, parameter);
				}
				else {
					super.loadAsync(manager, fileName, file, parameter);
				}
			}
		});
			
		
		// The product of the two scales decides the skin. Scales of 0.8 and 0.9 give 0.72, below
		// 1, so SD; 1.2 and 0.9 give 1.08, so HD even though one axis is below 1. AspectRatio must
		// already hold its scales when this runs.
		if (AspectRatio.scaleX * AspectRatio.scaleY < 1) {
			skinDescriptor = SdSkin;
			Condor.info("Game will now run in SD mode");
		}
		else {
			skinDescriptor = HdSkin;
			Condor.info("Game will now run in HD mode");
		}
	}
	
	/**
	 * Builds a descriptor with null loader parameters, so the loader registered for the type falls
	 * back to its own defaults.
	 */
	public static <T> AssetDescriptor<T> desc(String fileName, Class<T> type) {
		return new AssetDescriptor<T>(fileName, type, null);
	}
	/**
	 * Passes loaderParams through unchanged; loadStartup and loadTranslation use this form for the
	 * skin callback and the bundle locale.
	 */
	public static <T> AssetDescriptor<T> desc(String fileName, Class<T> type, AssetLoaderParameters<T> loaderParams) {
		return new AssetDescriptor<T>(fileName, type, loaderParams);
	}
	
	public SpriterFastEntity characterEntity() {
		// The AssetManager throws if this is called before loadEverything's batch has finished
		// loading; the other typed getters behave the same way.
		return get(CondorCharacters, SpriterFastEntity.class);
	}
	
	public TextureRegion condorBackgroundTexture() {
		// Takes element 0 because CondorBackground holds a single path. It is null if the atlas
		// has no region named Environment/skyNew.
		return findRegions(CondorAtlas, CondorBackground)[0];
	}
	
	public TextureRegion[] condorBordersTexturesExt() {
		// Returns 64 regions in CondorBordersTilesExt order; a slot is null where the atlas lacks
		// that name.
		return findRegions(CondorAtlas, CondorBordersTilesExt);
	}
	
	public TextureRegion[] condorBordersTexturesGrass() {
		return findRegions(CondorAtlas, CondorBordersTilesGrass);
	}
	
	public TextureRegion[] condorBordersTexturesInt() {
		return findRegions(CondorAtlas, CondorBordersTilesInt);
	}
	
	public TextureRegion[] condorBordersTexturesLess() {
		return findRegions(CondorAtlas, CondorBordersTilesLess);
	}
	
	public TextureRegion[] condorBordersTexturesMore() {
		return findRegions(CondorAtlas, CondorBordersTilesMore);
	}
	
	public TextureRegion[] condorBordersTexturesTop() {
		return findRegions(CondorAtlas, CondorBordersTilesTop);
	}
	
	public TextureRegion[] condorCloudTextures() {
		return findRegions(CondorAtlas, CondorCloudsTiles);
	}
	
	public Music condorCrows() {
		// Streams from the loaded Music object. Every call returns the same instance, so volume or
		// looping set by one caller is seen by all.
		return get(CondorCrows, Music.class);
	}
	
	/**
	 * Each element is fetched untyped by its path and kept in CondorMusics order. The first call
	 * must come after the music has loaded, or the AssetManager throws.
	 */
	public Music[] condorMusics() {
		if (condorMusics == null) {
			int length = CondorMusics.length;
			condorMusics = new Music[length];
			for (int i = 0; i < length; i++) {
				condorMusics[i] = get(CondorMusics[i]);
			}
		}
		return condorMusics;
	}
	
	public ParticleEffect condorParticle(String name) {
		// Searches only CondorParticles and shares the id cache with particle(), so an id returns
		// the same effect whichever method first asked for it.
		return particle(CondorParticles, name);
	}
	
	/**
	 * Strips the folder and the .png suffix, so data/.../Weapon/W04_T_b.png becomes W04_T_b. These
	 * names lack the Weapon/ prefix that findRegions keeps, so they are labels that line up with
	 * condorWeaponTextures() by index, not atlas region names.
	 */
	public String[] condorWeaponTextureNames() {
		int length = CondorWeapons.length;
		String[] out = new String[length];
		String path;
		int lastIdx;
		for (int i = 0; i < length; i++) {
			path = CondorWeapons[i];
			lastIdx = path.lastIndexOf('/');
			out[i] = path.substring(lastIdx+1).replace(".png", "");
		}
		return out;
	}
	
	public TextureRegion[] condorWeaponTextures() {
		// Returns regions named Weapon/W04_T and so on, in CondorWeapons order, matching
		// condorWeaponTextureNames() index by index.
		return findRegions(CondorAtlas, CondorWeapons);
	}
	
	public Music condorWind() {
		// Looked up under the .ogg key even on iOS, where the loader read the .mp3 sibling.
		return get(CondorWind, Music.class);
	}
	
	@Override
	public void dispose() {
		// Disposes the manager passed to the constructor, releasing every asset it holds. After
		// this call, the getters and the cached particles and musics must no longer be used.
		assetManager.dispose();
	}
	
	// Region names are the paths relative to the atlas directory, without extension
	public final TextureRegion[] findRegions(String atlasName, String[] paths) {
		// firstIdx is the length of the atlas's folder prefix, and every path is cut at that same
		// index, so each path must start with the atlas folder. Example: data/Condor/Flapo
		// Condor/Flapo Condor.atlas gives firstIdx 25, and data/Condor/Flapo
		// Condor/Cloud/cloud1.png becomes Cloud/cloud1.
		int length = paths.length;
		TextureRegion[] out = new TextureRegion[length];
		int firstIdx;
		String name;
		for (int i = 0; i < length; i++) {
			name = paths[i];
			firstIdx = atlasName.lastIndexOf('/') + 1;
			// The atlas must already be loaded or get throws. findRegion returns null for an
			// unknown name, so a wrong path leaves a null slot rather than failing here.
			out[i] = get(atlasName, TextureAtlas.class).findRegion(name.substring(firstIdx).replace(".png", ""));
		}
		return out;
	}
	
	public <T> T get(String file) {
		// A null path returns null without reaching the AssetManager. Any other path that is not
		// loaded makes the AssetManager throw.
		return (file == null) ? null : assetManager.get(file);
	}

	public <T> T get(String file, Class<T> type) {
		// The class must match the type the asset was queued with, or the AssetManager will not
		// find it under this path.
		return (file == null) ? null : assetManager.get(file, type);
	}
	
	public float getUpdateProgress() {
		// Returns the fraction, from 0 to 1, of queued assets and their dependencies that have
		// finished; it reaches 1 once the queue is empty.
		return assetManager.getProgress();
	}
	
	public boolean isLoaded(String file) {
		// Checks by file name only, so it is true for whatever type is loaded under that path.
		return assetManager.isLoaded(file);
	}
	
	/**
	 * Queues each descriptor in array order without loading anything; update or updateToEnd does
	 * the actual work.
	 */
	public void load(AssetDescriptor<?>[] assets) {
		for (AssetDescriptor<?> asset : assets)
			assetManager.load(asset);
	}
	
	/**
	 * Only queues the character, music, ambient tracks and particles. Nothing here is readable
	 * until update returns true or updateToEnd returns.
	 */
	public void loadEverything() {
		AssetManager m = assetManager;
		
		// Character
		m.load(desc(CondorCharacters, SpriterFastEntity.class));
		
		// Musics
		for (int i = 0, n = CondorMusics.length; i < n; i++)
			m.load(desc(CondorMusics[i], Music.class));
		
		// Background sounds
		m.load(desc(CondorWind, Music.class));
		// Queued as Music rather than Sound, so condorWind() and condorCrows() get streamed tracks
		// through the Music loader's .ogg to .mp3 swap.
		m.load(desc(CondorCrows, Music.class));
		
		// Particles
		ParticleEffectLoader.ParticleEffectParameter p = new ParticleEffectLoader.ParticleEffectParameter();
		// Naming the atlas makes the particle loader load it as a dependency and take emitter
		// images from its regions instead of loose image files.
		p.atlasFile = CondorAtlas;
		// Emitter image names are looked up in the atlas with this prefix added, so an image named
		// x in an effect file is found as region Particle/x.
		p.atlasPrefix = "Particle/";
		// One parameter object is shared by all sixteen descriptors, so a change to p would apply
		// to every effect.
		for (String filename : CondorParticles)
			m.load(new AssetDescriptor<ParticleEffect>(filename, ParticleEffect.class, p));
	}
	
	/**
	 * Queues the splash entity, the skin and one translation bundle. The caller still has to pump
	 * the manager before reading any of them.
	 */
	@SuppressWarnings({"serial", "rawtypes", "unchecked"})
	public void loadStartup(SupportedLanguage language) {
		AssetManager m = assetManager;
		
		// Splash
		m.load(desc(SpriterSplash, SpriterFastEntity.class));
		
		// Skin
		AssetLoaderParameters<Skin> skinParams = new SkinLoader.SkinParameter(null, null);
		// Runs once the skin has finished loading, before any getter can return it.
		skinParams.loadedCallback = new AssetLoaderParameters.LoadedCallback() {
			@Override
			public void finishedLoading(AssetManager assetManager,
					String fileName, Class type) {
				// Uses skinDescriptor, which is the file name this callback was registered with,
				// so it fetches the skin that just finished loading.
				Skin skin = assetManager.get(skinDescriptor);
				
				final Color contentColor = Colors.get("default");
				// Overwrites the shared Color.WHITE constant with the beige content color, so any
				// later code that draws with Color.WHITE gets beige.
				Color.WHITE.set(contentColor);
				
				for (BitmapFont font : skin.getAll(BitmapFont.class).values())
				{
					// Turns on color markup for text drawn with these fonts; markup color names
					// are looked up in the Colors map filled by the static block.
					font.getData().markupEnabled = true;
					font.setColor(contentColor);
				}
			}
		};
		// skinDescriptor is final and set in the constructor, so the SD or HD choice is fixed for
		// the life of this object.
		m.load(desc(skinDescriptor, Skin.class, skinParams));
		
		// Translations
		loadTranslation(language);
		// A static switch for every I18NBundle: a missing key then returns a marker string instead
		// of throwing.
		I18NBundle.setExceptionOnMissingKey(false);
	}
	
	/**
	 * Queues the bundle under the fixed Translations key with the language's Locale. If a bundle
	 * is already loaded under that key, the AssetManager keeps the existing one, so switching
	 * languages goes through reloadTranslation.
	 */
	public final void loadTranslation(SupportedLanguage language) {
		I18NBundleLoader.I18NBundleParameter param = new I18NBundleLoader.I18NBundleParameter(language.locale);
		assetManager.load(desc(Translations, I18NBundle.class, param));
	}
	
	public final ParticleEffect particle(String[] fileList, String id) {
		// Checks the cache first. On a miss, it takes the first path in fileList that contains id
		// and caches that effect. If no path matches, null is returned and nothing is cached, so
		// the next call searches again.
		ParticleEffect ret = particles.get(id);
		
		if (ret == null) {
			for (String name : fileList)
				if (name.contains(id)) {
					ret = get(name, ParticleEffect.class);
					particles.put(id, ret);
					break;
				}
		}
		
		return ret;
	}
	
	public void reloadTranslation(SupportedLanguage language) {
		// Unloading first removes the bundle held under this key, so the next load reads the new
		// locale's file. translations() throws until the manager has been updated enough to finish
		// that load.
		assetManager.unload(Translations);
		loadTranslation(language);
	}
	
	/**
	 * Replaces every ".ogg" in the name, so Falling_Wind.ogg becomes Falling_Wind.mp3 on iOS.
	 * Other platforms get the name unchanged.
	 */
	public String resolveAudioFile(String filepath) {
		if (ios) {
			return filepath.replace(".ogg", ".mp3");
		}
		else {
			return filepath;
		}
	}
	
	/**
	 * Untyped get keyed by skinDescriptor, so it returns whichever of the SD or HD skin the
	 * constructor chose.
	 */
	public Skin skin() {
		return get(skinDescriptor);
	}
	
	public Color splashBackgroundColor() {
		// Parses a new Color on each call, so a caller can change it without affecting other
		// callers.
		return Color.valueOf(SplashBackgroundColor);
	}
	
	public SpriterFastEntity splashEntity() {
		// Available after the startup batch, since loadStartup queues it.
		return get(SpriterSplash, SpriterFastEntity.class);
	}
	
	public I18NBundle translations() {
		// Returns the bundle for whichever locale was last loaded through loadTranslation or
		// reloadTranslation.
		return get(Translations, I18NBundle.class);
	}
	
	public JsonValue translators() {
		// Parses the credits JSON afresh on every call, through the same resolver as the
		// AssetManager. A missing or malformed file fails here rather than during loading.
		return new JsonReader().parse(resolver.resolve(Translators));
	}
	
	public void unload(AssetDescriptor<?> asset) {
		// Unloads by file name only; the descriptor's type and parameters are ignored.
		assetManager.unload(asset.fileName);
	}
	
	public boolean update() {
		// Performs one step of loading and returns true once every queued asset is loaded.
		return assetManager.update();
	}
	
	public boolean update(int millis) {
		// Keeps loading for about the given number of milliseconds or until the queue is done,
		// then returns whether everything is loaded.
		return assetManager.update(millis);
	}
	
	public void updateToEnd() {
		// Blocks the calling thread until every queued asset and its dependencies are loaded.
		assetManager.finishLoading();
	}

}
