/*
 * Wraps the shared Assets loader as a GdxTask that a caller polls through update until it returns
 * true; progress reports the loader's overall update progress.
 */
package net.prideno.condor.utils;

import com.badlogic.gdx.assets.AssetDescriptor;

import net.prideno.condor.assets.Assets;

public class AssetLoadingTask implements GdxTask {

	public final Assets assets;
	
	public AssetDescriptor<?>[] descriptors = null;
	public String assetToWait = null;
	
	public AssetLoadingTask(Assets assets) {
		this.assets = assets;
	}
	
	public AssetLoadingTask(Assets assets, AssetDescriptor<?>[] descriptors) {
		this(assets);
		this.descriptors = descriptors;
	}
	
	public AssetLoadingTask(Assets assets, String assetToWait) {
		this(assets);
		this.assetToWait = assetToWait;
	}
	
	public String getAssetToWait() {
		return assetToWait;
	}
	
	@Override
	public float progress() {
		return assets.getUpdateProgress();
	}
	
	public void setAssetToWait(String assetToWait) {
		this.assetToWait = assetToWait;
	}
	
	@Override
	public String subtitle() {
		return null;
	}
	
	@Override
	public String title() {
		return null;
	}
	
	@Override
	public boolean update() {
		// The descriptors are queued once, on the first update, and then cleared so that later
		// calls do not queue them again.
		if (descriptors != null) {
			assets.load(descriptors);
			descriptors = null;
		}
		
		boolean update = assets.update();

		// With no asset to wait for, completion follows the whole queue; otherwise the task ends
		// as soon as that one asset is loaded, even if others remain.
		if (assetToWait == null) {
			return update;
		} else {
			return assets.isLoaded(assetToWait);
		}
	}
	
}
