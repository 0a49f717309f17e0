/*
 * A base for screens built on a scene2d Stage that shares the game's batch, font and shape
 * renderer. Each frame, render runs update, which advances the stage, then draw, which can clear
 * the screen before drawing the stage. After that come the table, system-info and touch overlays,
 * chosen by the debug, systemDebug and test flags. A root table fills the stage for subclasses to
 * lay out into, and resize keeps the stage viewport and the pixel matrix for the overlays in step
 * with the window.
 */
package net.prideno.condor.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.StringBuilder;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import net.prideno.condor.Condor;

public abstract class StageScreen implements Screen {

	public final SpriteBatch batch;
	public final Skin skin;
	public final BitmapFont font;
	public final ShapeRenderer debugRenderer;

	public final Stage stage;
	public final Table rootTable;
	
	public final Color backgroundColor;

	public int clearMask;
	public boolean clearBeforeDraw = true, debug, systemDebug, test;

	public final StringBuilder debugString = new StringBuilder();
	public final Matrix4 normal;

	{
		// A pixel-space projection with its origin at the bottom left, used by the overlays so
		// that they ignore the stage's camera; resize keeps it current.
		Matrix4 normal = new Matrix4();
		normal.setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		this.normal = normal;
	}

	public StageScreen(Condor game, Skin skin) {
		this(game, skin, null);
	}

	public StageScreen(Condor game, Skin skin, Viewport viewport) {
		this.batch = game.getBatch();
		this.font = game.getFont();
		this.debugRenderer = game.getShapeRenderer();
		this.skin = skin;
		this.backgroundColor = Color.BLACK.cpy();

		this.clearMask = GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT;
		// When no viewport is given, a ScreenViewport is used, which maps one world unit to one
		// pixel.
		this.stage = new Stage(viewport == null ? new ScreenViewport() : viewport, batch);
		this.rootTable = new Table(skin);

		// Filling the parent makes the root table size itself to the stage, so subclasses lay out
		// into the whole screen.
		stage.addActor(rootTable);
		rootTable.setFillParent(true);
	}

	public void clear() {
		Gdx.gl.glClearColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a);
		Gdx.gl.glClear(clearMask);
	}

	/**
	 * The renderer obtained from the game stays, as the game and its other screens draw with it;
	 * the game disposes it.
	 */
	@Override
	public void dispose() {
		stage.dispose();
	}

	public void draw() {
		if (clearBeforeDraw){
			clear();
		}
		stage.draw();
	}

	public void drawDebug() {
		ShapeRenderer debugRenderer = this.debugRenderer;

		debugRenderer.begin();
		rootTable.drawDebug(debugRenderer);
		debugRenderer.end();
	}

	public void drawSystemDebug() {
		SpriteBatch batch = this.batch;
		BitmapFont font = this.font;
		StringBuilder debugString = this.debugString;

		batch.setProjectionMatrix(normal);
		batch.begin();

		// One reused builder draws three lines from y 42 down to 14 in steps of 14 pixels; its
		// length is reset after each line so the text does not pile up.
		debugString.append("FPS: ").append(Gdx.graphics.getFramesPerSecond());
		font.draw(batch, debugString, 3, 42);
		debugString.setLength(0);
		// Dividing by 0x100000 turns bytes into whole MiB; for example, 3,145,728 bytes shows as
		// 3.
		debugString.append("Memory (java): ").append(Gdx.app.getJavaHeap() / 0x100000).append(" MiB");
		font.draw(batch, debugString, 3, 28);
		debugString.setLength(0);
		debugString.append("Memory (native): ").append(Gdx.app.getNativeHeap() / 0x100000).append(" MiB");
		font.draw(batch, debugString, 3, 14);
		debugString.setLength(0);

		batch.end();
	}

	public void drawTest() {
		Input input = Gdx.input;
		float h = Gdx.graphics.getHeight();
		ShapeRenderer shapeRenderer = debugRenderer;
		shapeRenderer.setProjectionMatrix(normal);
		shapeRenderer.begin(ShapeType.Filled);
		shapeRenderer.setColor(Color.GOLDENROD);
		// Polls the first ten pointers and marks each touch; input y runs downward, so it is
		// flipped against the screen height.
		for (int i = 0; i < 10; i++){
			if (input.isTouched(i)){
				shapeRenderer.circle(input.getX(i), h - input.getY(i), 5, 12);
			}
		}
		shapeRenderer.end();
	}
	
	public Color getBackgroundColor() {
		// Returns a copy, so callers can change the screen's colour only through
		// setBackgroundColor.
		return backgroundColor.cpy();
	}

	public int getClearMask() {
		return clearMask;
	}
	
	public Skin getSkin() {
		return skin;
	}

	public Stage getStage() {
		return stage;
	}

	@Override
	public void hide() {
		// Not implemented by default
	}

	@Override
	public void pause() {
		// Not implemented by default
	}

	@Override
	public void render(float delta) {
		update(delta);

		draw();

		if (debug){
			drawDebug();
		}

		if (systemDebug){
			drawSystemDebug();
		}

		if (test){
			drawTest();
		}
	}

	@Override
	public void resize(int width, int height) {
		// Passing true recentres the stage camera on the new viewport.
		stage.getViewport().update(width, height, true);
		normal.setToOrtho2D(0, 0, width, height);
	}

	@Override
	public void resume() {
		// Not implemented by default
	}

	public void setBackgroundColor(Color c) {
		backgroundColor.set(c);
	}
	
	public void setClearMask(int clearMask) {
		this.clearMask = clearMask;
	}

	@Override
	public void show() {
		// Applies the debug flag to the root table and all its children each time the screen is
		// shown.
		rootTable.setDebug(debug, true);
	}

	public Dialog showError(String title, String message, String buttonText) {
		// The button and the Enter key give TRUE as the dialog result, and Escape gives FALSE; the
		// dialog is shown on this screen's stage and returned.
		return new Dialog(title, skin, "dialog").text(message)
				.button(buttonText, Boolean.TRUE)
				.key(Keys.ENTER, Boolean.TRUE)
				.key(Keys.ESCAPE, Boolean.FALSE).show(stage);
	}

	public void update(float delta) {
		stage.act(delta);
	}

}
