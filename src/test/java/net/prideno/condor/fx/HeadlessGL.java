package net.prideno.condor.fx;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;

/**
 * A headless application with a GL that draws nothing, where frame buffers are complete and
 * shaders compile, so textures, meshes, shaders and frame buffers can be made.
 */
public class HeadlessGL {

	public static HeadlessApplication start() {
		HeadlessApplication application = new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
		Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class }, (proxy, method, args) -> {
			String name = method.getName();
			if (name.equals("glCheckFramebufferStatus")) {
				return GL20.GL_FRAMEBUFFER_COMPLETE;
			}
			if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
				((IntBuffer) args[2]).put(0, args[1].equals(GL20.GL_COMPILE_STATUS) || args[1].equals(GL20.GL_LINK_STATUS) ? 1 : 0);
			}
			Class<?> type = method.getReturnType();
			return type == int.class ? 1 : type == boolean.class ? false : type == String.class ? "" : null;
		});
		return application;
	}

}
