package net.prideno.condor.fx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Disposable;

import games.spooky.gdx.gfx.PingPongBuffer;
import games.spooky.gdx.gfx.VisualEffect;

/**
 * Motion blur over the whole screen: each frame is mixed with the last one drawn, which weighs
 * opacity, so what moves leaves a fading trail of the frames before.
 */
public class MotionBlur implements VisualEffect, Disposable {

	public static final String FragmentShader = "#ifdef GL_ES\n"
			+ "precision mediump float;\n"
			+ "#endif\n"
			+ "varying vec2 v_texCoords;\n"
			+ "uniform sampler2D u_texture;\n"
			+ "uniform sampler2D u_previous;\n"
			+ "uniform float u_opacity;\n"
			+ "void main() {\n"
			+ "	gl_FragColor = mix(texture2D(u_texture, v_texCoords), texture2D(u_previous, v_texCoords), u_opacity);\n"
			+ "}\n";

	public final PingPongBuffer buffer = new PingPongBuffer(Pixmap.Format.RGBA8888, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);
	public final ShaderProgram shader = PingPongBuffer.compile(FragmentShader);
	public float opacity;

	/**
	 * The last frame drawn, one of the buffer's two. It is ignored while fresh: before the first
	 * frame and once the GL context came back.
	 */
	public FrameBuffer previous = buffer.first;
	public boolean fresh = true;

	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}

	@Override
	public void render(FrameBuffer source, FrameBuffer destination) {
		ShaderProgram shader = this.shader;
		FrameBuffer next = buffer.other(previous);
		Texture texture = source.getColorBufferTexture();
		shader.bind();
		shader.setUniformf("u_opacity", fresh ? 0 : opacity);
		previous.getColorBufferTexture().bind(1);
		shader.setUniformi("u_previous", 1);
		// The mix is kept for the next frame, and drawn into the destination
		buffer.draw(shader, texture, next);
		buffer.draw(shader, texture, destination);
		previous = next;
		fresh = false;
	}

	public void rebind() {
		buffer.rebind();
		previous = buffer.first;
		fresh = true;
	}

	@Override
	public void dispose() {
		shader.dispose();
		buffer.dispose();
	}

}
