/*
 * Captures the framebuffer into a Pixmap and saves full-screen captures as numbered PNG files
 * under a local directory. saveScreenshot finds a free file name, grabs the whole screen without
 * alpha through newScreenshot, writes the file and disposes the pixmap.
 */
package net.prideno.condor.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.PixmapIO;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ScreenshotFactory {
	
    public static int counter = 1;

    public static String directory = "screenshots/";
    
    public static Pixmap grabScreen(int x, int y, int w, int h, boolean yDown, boolean withAlpha) {

    	// A row packing of 1 keeps each row that is read exactly w times the byte count long, and
    	// the flip below relies on that length.
    	Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);

    	final Format format;
    	final int glFormat;
    	final int bytes;
    	
    	if (withAlpha){
    		format = Format.RGBA8888;
    		glFormat = GL20.GL_RGBA;
    		bytes = 4;
    	} else {
    		format = Format.RGB888;
    		glFormat = GL20.GL_RGB;
    		bytes = 3;
    	}

    	final Pixmap pixmap = new Pixmap(w, h, format);
    	final ByteBuffer pixels = pixmap.getPixels();
    	Gdx.gl.glReadPixels(x, y, w, h, glFormat, GL20.GL_UNSIGNED_BYTE, pixels);

    	// GL rows start at the bottom, so row i of the result copies source row h - i - 1; with h
    	// = 3, row 0 takes row 2.
    	if (yDown){
    		// Flip the pixmap upside down
    		final byte[] lines = new byte[w * h * bytes];
    		final int line = w * bytes;
        	
    		for (int i = 0; i < h; i++){
    			((Buffer) pixels).position((h - i - 1) * line);
    			pixels.get(lines, i * line, line);
    		}

    		((Buffer) pixels).clear();
    		pixels.put(lines);
    	}

    	return pixmap;
    }

    public static Pixmap newScreenshot() {
    	return grabScreen(0, 0,
    			Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true, false);
    }

    public static void saveScreenshot() {
        FileHandle file;
        while (true) {
            // The counter is post-incremented, so the first try is screenshot1.png, and the
            // counter keeps moving past files that already exist.
            file = Gdx.files.local(directory + "screenshot" + counter++ + ".png");
            if (!file.exists())
                break;
        }

        Pixmap pixmap = newScreenshot();
        PixmapIO.writePNG(file, pixmap);
        pixmap.dispose();        
    }
	
}
