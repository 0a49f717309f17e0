/*
 * A Pool whose subclasses supply objects through newObjekt, because newObject is final and only
 * delegates to it; each pool holds a public count and a title made of "Create ", the name and a
 * space.
 */
package net.prideno.condor.utils;

import com.badlogic.gdx.utils.Pool;

public abstract class DebuggableCountPool<T> extends Pool<T> {

	public int count;
	
	public final String title;

	public DebuggableCountPool(Class<? extends T> clazz) {
		this(clazz.getSimpleName());
	}
	
	public DebuggableCountPool(String title) {
		this.title = "Create " + title + " ";
	}
	
	public DebuggableCountPool(String title, int initialCapacity, int max) {
		super(initialCapacity, max);
		this.title = "Create " + title + " ";
	}
	
	@Override
	public final T newObject() {
		return newObjekt();
	}
	
	public abstract T newObjekt();

}
