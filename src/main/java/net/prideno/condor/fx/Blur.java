package net.prideno.condor.fx;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Disposable;

import games.spooky.gdx.gfx.PingPongBuffer;
import games.spooky.gdx.gfx.VisualEffect;

/**
 * Gaussian blur of amount pixels (its standard deviation). Each pass blurs across, then down,
 * through the buffer, the last one drawing into the destination. Taps never read outside the
 * buffer's viewport.
 */
public class Blur implements VisualEffect, Disposable {

	/**
	 * The centre tap and as many on each side.
	 */
	public static final int Taps = 5;

	public static final String FragmentShader = "#ifdef GL_ES\n"
			+ "precision mediump float;\n"
			+ "#endif\n"
			+ "varying vec2 v_texCoords;\n"
			+ "uniform sampler2D u_texture;\n"
			// From one tap to the next, in texture coordinates
			+ "uniform vec2 u_step;\n"
			// Lowest then highest texture coordinates read
			+ "uniform vec4 u_bounds;\n"
			+ "uniform float u_weights[" + Taps + "];\n"
			+ "vec4 tap(vec2 uv) {\n"
			+ "	return texture2D(u_texture, clamp(uv, u_bounds.xy, u_bounds.zw));\n"
			+ "}\n"
			+ "void main() {\n"
			+ "	vec4 sum = tap(v_texCoords) * u_weights[0];\n"
			+ "	for (int i = 1; i < " + Taps + "; i++) {\n"
			+ "		vec2 offset = u_step * float(i);\n"
			+ "		sum += (tap(v_texCoords - offset) + tap(v_texCoords + offset)) * u_weights[i];\n"
			+ "	}\n"
			+ "	gl_FragColor = sum;\n"
			+ "}\n";

	public final PingPongBuffer buffer;
	public final ShaderProgram shader = PingPongBuffer.compile(FragmentShader);
	public int passes = 1;
	public float amount = 1;

	/**
	 * Pixels from one tap to the next, and the weights of the taps from the centre out, as
	 * computeBlurWeightings left them.
	 */
	public float spacing;
	public final float[] weights = new float[Taps];

	public Blur(Pixmap.Format format, int width, int height) {
		buffer = new PingPongBuffer(format, width, height, false);
		computeBlurWeightings();
	}

	public void setAmount(float amount) {
		this.amount = amount;
		computeBlurWeightings();
	}

	/**
	 * Taps are half the amount apart, at least a pixel, so they reach two standard deviations or
	 * more, and weigh as the gaussian there, all of them summing to 1. The weights go to the
	 * shader once, so this runs again when the GL context comes back.
	 */
	public void computeBlurWeightings() {
		float amount = this.amount;
		float[] weights = this.weights;
		spacing = Math.max(1f, amount / 2f);
		float total = 0;
		for (int i = 0; i < Taps; i++) {
			float x = i * spacing;
			weights[i] = (float) Math.exp(-x * x / (2 * amount * amount));
			total += i == 0 ? weights[i] : 2 * weights[i];
		}
		for (int i = 0; i < Taps; i++) {
			weights[i] /= total;
		}
		shader.bind();
		shader.setUniform1fv("u_weights", weights, 0, Taps);
	}

	@Override
	public void render(FrameBuffer source, FrameBuffer destination) {
		ShaderProgram shader = this.shader;
		PingPongBuffer buffer = this.buffer;
		Rectangle vp = buffer.viewport;
		Texture texture = source.getColorBufferTexture();
		float w = texture.getWidth(), h = texture.getHeight();
		shader.bind();
		// Half a pixel in from the viewport's edges
		shader.setUniformf("u_bounds", (vp.x + .5f) / w, (vp.y + .5f) / h, (vp.x + vp.width - .5f) / w, (vp.y + vp.height - .5f) / h);
		FrameBuffer in = source;
		for (int pass = 1; pass <= passes; pass++) {
			FrameBuffer across = buffer.other(in);
			shader.setUniformf("u_step", spacing / w, 0);
			buffer.draw(shader, in.getColorBufferTexture(), across);
			in = pass == passes ? destination : buffer.other(across);
			shader.setUniformf("u_step", 0, spacing / h);
			buffer.draw(shader, across.getColorBufferTexture(), in);
		}
	}

	@Override
	public void dispose() {
		shader.dispose();
		buffer.dispose();
	}

}
