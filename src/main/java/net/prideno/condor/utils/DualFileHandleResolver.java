/*
 * Resolves file names against two resolvers, and an existing external file overrides the internal
 * one of the same name; single-source lookups stay available.
 */
package net.prideno.condor.utils;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

public class DualFileHandleResolver implements FileHandleResolver {

	public final FileHandleResolver internal, external;

	public DualFileHandleResolver(FileHandleResolver internal,
			FileHandleResolver external) {
		super();
		this.internal = internal;
		this.external = external;
	}

	public FileHandle external(String fileName) {
		return external.resolve(fileName);
	}

	public FileHandleResolver getExternalResolver() {
		return external;
	}

	public FileHandleResolver getInternalResolver() {
		return internal;
	}

	public FileHandle internal(String fileName) {
		return internal.resolve(fileName);
	}

	@Override
	public FileHandle resolve(String fileName) {
		FileHandle in = internal.resolve(fileName);
		FileHandle ex = external.resolve(fileName);
		
		// If "a.png" exists externally, that handle is returned; otherwise the internal handle
		// comes back, even when that file does not exist.
		if (ex != null && ex.exists()){
			return ex;
		}
		
		return in;
	}

}
