/*
 * A FileHandle that forwards each overridden operation to a delegate handle passed to the
 * constructor. A subclass can override just the calls it needs to change, and the rest keep the
 * delegate's behaviour. The superclass is built with its no-argument constructor, so its own file
 * and type state stays unset. Any FileHandle method not overridden here works on that empty state
 * rather than on the delegate.
 */
package net.prideno.condor.assets;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * An empty {@link FileHandle} wrapper.
 */
public class FileHandleWrapper extends FileHandle {

    /**
     * Every override dereferences this without a check, so a null delegate fails on the first call
     * instead of at construction.
     */
    public final FileHandle wrapped;

    public FileHandleWrapper(FileHandle delegate) {
        wrapped = delegate;
    }

    @Override
    public FileHandle child(String name) {
        // Returns the delegate's child as is, not wrapped, so any overrides in a subclass do not
        // carry over to handles reached by navigation.
        return wrapped.child(name);
    }

    @Override
    public void copyTo(FileHandle dest) {
        wrapped.copyTo(dest);
    }

    @Override
    public boolean delete() {
        // Deletion acts on the delegate's file.
        return wrapped.delete();
    }

    @Override
    public boolean deleteDirectory() {
        return wrapped.deleteDirectory();
    }

    @Override
    public void emptyDirectory() {
        wrapped.emptyDirectory();
    }

    @Override
    public boolean exists() {
        return wrapped.exists();
    }

    @Override
    public String extension() {
        return wrapped.extension();
    }

    @Override
    public File file() {
        return wrapped.file();
    }

    @Override
    public boolean isDirectory() {
        return wrapped.isDirectory();
    }

    @Override
    public long lastModified() {
        return wrapped.lastModified();
    }

    @Override
    public long length() {
        return wrapped.length();
    }

    @Override
    public FileHandle[] list() {
        // The returned handles come straight from the delegate and are not wrapped.
        return wrapped.list();
    }

    @Override
    public ByteBuffer map() {
        return wrapped.map();
    }

    @Override
    public void mkdirs() {
        wrapped.mkdirs();
    }

    @Override
    public void moveTo(FileHandle dest) {
        wrapped.moveTo(dest);
    }

    @Override
    public String name() {
        return wrapped.name();
    }

    @Override
    public String nameWithoutExtension() {
        return wrapped.nameWithoutExtension();
    }

    @Override
    public FileHandle parent() {
        // The parent is unwrapped as well, like the results of child, sibling and list.
        return wrapped.parent();
    }

    @Override
    public String path() {
        return wrapped.path();
    }

    @Override
    public String pathWithoutExtension() {
        return wrapped.pathWithoutExtension();
    }

    @Override
    public InputStream read() {
        // Reads and writes go through the delegate, so any buffering and charset handling is the
        // delegate's.
        return wrapped.read();
    }

    @Override
    public byte[] readBytes() {
        return wrapped.readBytes();
    }

    @Override
    public String readString() {
        return wrapped.readString();
    }

    @Override
    public Reader reader() {
        return wrapped.reader();
    }

    @Override
    public FileHandle sibling(String name) {
        return wrapped.sibling(name);
    }

    @Override
    public String toString() {
        // Prints the delegate's text, so logs show the real path rather than the wrapper.
        return wrapped.toString();
    }

    @Override
    public Files.FileType type() {
        // Callers that check the file type see the delegate's type.
        return wrapped.type();
    }

    @Override
    public OutputStream write(boolean append) {
        return wrapped.write(append);
    }

    @Override
    public void writeBytes(byte[] bytes, boolean append) {
        wrapped.writeBytes(bytes, append);
    }

    @Override
    public void writeString(String string, boolean append) {
        wrapped.writeString(string, append);
    }

    @Override
    public Writer writer(boolean append) {
        return wrapped.writer(append);
    }

    @Override
    public void emptyDirectory(boolean preserveTree) {
        // The preserveTree flag is passed through unchanged.
        wrapped.emptyDirectory(preserveTree);
    }

    @Override
    public FileHandle[] list(FileFilter filter) {
        return wrapped.list(filter);
    }

    @Override
    public ByteBuffer map(FileChannel.MapMode mode) {
        return wrapped.map(mode);
    }

    @Override
    public BufferedInputStream read(int bufferSize) {
    	// The buffer size is passed to the delegate unchanged.
    	return wrapped.read(bufferSize);
    }

    @Override
    public int readBytes(byte[] bytes, int offset, int size) {
        return wrapped.readBytes(bytes, offset, size);
    }

    @Override
    public String readString(String charset) {
        return wrapped.readString(charset);
    }

    @Override
    public Reader reader(String charset) {
        return wrapped.reader(charset);
    }

    @Override
    public OutputStream write(boolean append, int bufferSize) {
    	return wrapped.write(append, bufferSize);
    }

    @Override
    public void writeBytes(byte[] bytes, int offset, int length, boolean append) {
        wrapped.writeBytes(bytes, offset, length, append);
    }

    @Override
    public void writeString(String string, boolean append, String charset) {
        wrapped.writeString(string, append, charset);
    }

    @Override
    public Writer writer(boolean append, String charset) {
        return wrapped.writer(append, charset);
    }

    @Override
    public FileHandle[] list(FilenameFilter filter) {
        return wrapped.list(filter);
    }

    @Override
    public BufferedReader reader(int bufferSize) {
    	return wrapped.reader(bufferSize);
    }

	@Override
	public void write(InputStream input, boolean append) {
		// The delegate copies the stream into its file, appending if append is true.
		wrapped.write(input, append);
	}

	@Override
	public FileHandle[] list(String suffix) {
		return wrapped.list(suffix);
	}

	@Override
	public BufferedReader reader(int bufferSize, String charset) {
		// Both the buffer size and the charset go to the delegate unchanged.
		return wrapped.reader(bufferSize, charset);
	}
}
