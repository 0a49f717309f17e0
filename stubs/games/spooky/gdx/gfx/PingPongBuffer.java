package games.spooky.gdx.gfx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * Stand-in for the effects library's double frame buffer:
 * two frame buffers of one size that effects draw into in turn, the part of them that is read and
 * drawn (viewport), and the quad that draws one texture into another through a shader.
 */
public class PingPongBuffer implements Disposable {

	/**
	 * Passes the quad, given in clip space, and its texture coordinates through.
	 */
	public static final String QuadVertexShader = "attribute vec4 a_position;\n"
			+ "attribute vec2 a_texCoord0;\n"
			+ "varying vec2 v_texCoords;\n"
			+ "void main() {\n"
			+ "	v_texCoords = a_texCoord0;\n"
			+ "	gl_Position = a_position;\n"
			+ "}\n";

	public final Pixmap.Format format;
	public final int width, height;
	public final boolean depth;
	public FrameBuffer first, second;

	/**
	 * The part of the buffers, and of the screen, that is read and drawn, in pixels from the
	 * bottom left. The whole buffer at first.
	 */
	public Rectangle viewport;

	final Mesh quad = new Mesh(false, 4, 0, new VertexAttribute(Usage.Position, 2, ShaderProgram.POSITION_ATTRIBUTE), VertexAttribute.TexCoords(0));
	// x, y, u, v of each corner counter-clockwise from the bottom left; draw sets u and v.
	final float[] vertices = { -1, -1, 0, 0, 1, -1, 0, 0, 1, 1, 0, 0, -1, 1, 0, 0 };

	public PingPongBuffer(Pixmap.Format format, int width, int height, boolean depth) {
		this.format = format;
		this.width = width;
		this.height = height;
		this.depth = depth;
		viewport = new Rectangle(0, 0, width, height);
		build();
	}

	void build() {
		first = new FrameBuffer(format, width, height, depth);
		second = new FrameBuffer(format, width, height, depth);
	}

	/**
	 * The buffer of the two that is not the given one, the first for any other.
	 */
	public FrameBuffer other(FrameBuffer buffer) {
		return buffer == first ? second : first;
	}

	/**
	 * Draws into destination from now on, null being the screen, within the viewport.
	 */
	public void bind(FrameBuffer destination) {
		if (destination == null) {
			FrameBuffer.unbind();
		} else {
			destination.bind();
		}
		Rectangle vp = viewport;
		Gdx.gl.glViewport((int) vp.x, (int) vp.y, (int) vp.width, (int) vp.height);
	}

	/**
	 * Draws the viewport part of source over the viewport of destination (null: the screen)
	 * through shader, which must be bound. Source is u_texture, on texture unit 0.
	 */
	public void draw(ShaderProgram shader, Texture source, FrameBuffer destination) {
		bind(destination);
		Rectangle vp = viewport;
		float w = source.getWidth(), h = source.getHeight();
		float[] q = vertices;
		q[2] = q[14] = vp.x / w;
		q[6] = q[10] = (vp.x + vp.width) / w;
		q[3] = q[7] = vp.y / h;
		q[11] = q[15] = (vp.y + vp.height) / h;
		quad.setVertices(q);
		source.bind(0);
		shader.setUniformi("u_texture", 0);
		quad.render(shader, GL20.GL_TRIANGLE_FAN);
	}

	/**
	 * Builds the two frame buffers anew, for a GL context that came back.
	 */
	public void rebind() {
		first.dispose();
		second.dispose();
		build();
	}

	@Override
	public void dispose() {
		first.dispose();
		second.dispose();
		quad.dispose();
	}

	/**
	 * A shader of the quad vertex shader and the given fragment shader, which throws with the GL
	 * log when it does not compile.
	 */
	public static ShaderProgram compile(String fragmentShader) {
		ShaderProgram shader = new ShaderProgram(QuadVertexShader, fragmentShader);
		if (!shader.isCompiled()) {
			throw new GdxRuntimeException(shader.getLog());
		}
		return shader;
	}

}
