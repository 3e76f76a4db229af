/*
 * Keeps an ordered, shared list of media sources and which one is current, and moves the current
 * pointer forward or backward with wrap-around, optionally only among sources of one SOURCE_TYPE.
 * Each switch method sets the new current source first and then asks the renderer to mark its
 * texture dirty; if that returns false, the previous current source is restored and false is
 * returned. Load results reported through onLoadSourceFinish or onLoadSourceError clear the
 * loading flag and go on to the listener, if one is set. The renderer is held weakly, and the
 * switch methods return false once it has been collected or release() has run.
 */
package com.melsatra.insta360.sdk.render.source;

import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.utils.Insta360Log;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SourceManager {
	
	/**
	 * Set to null by release(); after that getSourceSize reports 0 and getSource returns null.
	 */
	private List<ISource> sources = null;			//资源列表
	/**
	 * Not cleared when its entry is removed from the list, so it can point at a source that is no
	 * longer listed.
	 */
	private ISource currentSource;					//当前源
	private boolean textureLoading=false;			//纹理正在加载
	private OnLoadSourceListener loadListener;		//加载资源监听回调
	private WeakReference<Renderer>rendererRef;		//渲染器弱引用

	public SourceManager(Renderer renderer) {
		sources = Collections.synchronizedList(new CopyOnWriteArrayList<ISource>());
		rendererRef=new WeakReference<Renderer>(renderer);
	}
////////////////////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////           base public method            ///////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 添加资源
	 * @param source
	 */
	public void addSource(ISource source) {
		// Appends without checking for duplicates; the first source added while none is current
		// becomes current.
		sources.add(source);
		if (currentSource == null) {
			currentSource = source;
		}
	}
	
	/**
	 * 判断资源是否在列表中
	 * @param source
	 * @return 存在则返回索引
	 */
	public int findSource(ISource source) {
		for (int i = 0; i < sources.size(); i++) {
			// A null argument or null entry never matches, so a null current source yields -1.
			if (source!=null&&sources.get(i)!=null) {
				if (sources.get(i).equals(source)) {
					// Two sources count as the same when equals holds or their getData values are
					// equal, and the first such index wins, so with duplicates navigation starts
					// from the earliest copy.
					return i;
				} else if (sources.get(i).getData().equals(source.getData())) {
					//判断资源对应的地址是否一样
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * 获取当前的资源
	 * @return
	 */
	public ISource getCurrentSource() {
		return currentSource;
	}
	
	/**
	 * 获取下一个资源
	 * @return
	 */
	public synchronized ISource getNextSource() {
		if (getSourceSize() <= 0) {
			return null;
		}
		int lastIndex=findSource(getCurrentSource());
		Insta360Log.i("SourceManager","lastIndex :"+lastIndex);
		// Wraps past the end, e.g. 3 sources with current at index 2 give (2+1)%3 = 0; a current
		// source not found (-1) gives index 0.
		int currentIndex=(lastIndex+1)%getSourceSize();
		Insta360Log.i("SourceManager","currentIndex :"+currentIndex+" sourceSize :"+getSourceSize());
		return sources.get(currentIndex);
	}
	
	/**
	 * 获取上一个资源
	 * @return
	 */
	public synchronized ISource getPrevSource() {
		if(getSourceSize()<=0){
			return null;
		}
		int lastIndex=findSource(getCurrentSource());
		// Adding the size before the modulo keeps the index non-negative, e.g. current 0 of 3
		// gives (0-1+3)%3 = 2.
		int currentIndex=(lastIndex-1+getSourceSize())%getSourceSize();
		Insta360Log.i("SourceManager","currentIndex :"+currentIndex+" sourceSize :"+getSourceSize());
		return sources.get(currentIndex);
	}
	
	/**
	 * 根据索引获取资源
	 * @param index
	 * @return
	 */
	public ISource getSource(int index) {
		if (sources == null) {
			return null;
		} else {
			// No bounds check here: an index outside 0..size-1 throws IndexOutOfBoundsException
			// from the list.
			return sources.get(index);
		}
	}
	
	/**
	 * 获取资源数量
	 * @return
	 */
	public int getSourceSize() {
		if (sources == null) {
			return 0;
		} else {
			return sources.size();
		}
	}
	
	/**
	 * 判断纹理是否正在加载
	 * @return
	 */
	public boolean isTextureLoading() {
		return textureLoading;
	}
	
	/**
	 * 加载资源异常
	 * @param sourceException
	 */
	public void onLoadSourceError(SourceException sourceException) {
		// The flag is cleared before the listener runs, so the listener already sees
		// isTextureLoading return false.
		textureLoading=false;
		if (loadListener!=null) {
			loadListener.loadSourceError(sourceException);
		}
	}
	
	/**
	 * 加载资源结束
	 * @param source
	 */
	public void onLoadSourceFinish(ISource source) {
		textureLoading=false;
		if (loadListener!=null) {
			loadListener.loadSourceFinish(source);
		}
	}
	
	/**
	 * 释放
	 */
	public void release() {
		if (sources !=null) {
			sources.clear();
			sources = null;
		}
		currentSource=null;
		rendererRef=null;
		loadListener=null;
	}
	
	/**
	 * 删除所有资源
	 */
	public void removeAllSource() {
		// Empties the list but leaves currentSource at its old value.
		sources.clear();
	}
	
	/**
	 * 根据索引删除资源
	 * @param index
	 */
	public void removeSource(int index) {
		// Does not touch currentSource; if the removed entry was current, findSource returns -1
		// for it unless another entry has equal data, and next then lands on index 0.
		sources.remove(index);
	}
	
	/**
	 * 设置当前资源
	 * @param source
	 */
	public void setCurrentSource(ISource source) {
		currentSource=source;
	}
	
	/**
	 * 设置渲染的模型需要重建
	 */
	public void setModelDirty() {
		if (rendererRef != null && rendererRef.get() != null) {
			// Dropped without notice when the renderer is no longer reachable.
			rendererRef.get().setModelDirty();
		}
	}
	
	/**
	 * 设置加载资源监听回调
	 * @param listener
	 */
	public void setOnLoadSourceListener(OnLoadSourceListener listener) {
		loadListener = listener;
	}

	/**
	 * 设置纹理正在加载中
	 * @param value
	 */
	public void setTextureLoading(boolean value) {
		textureLoading=value;
	}
	
	/**
	 *  启动添加的资源，并切换加载到当前资源
	 * @param newSource
	 * @return
	 */
	public synchronized boolean start(ISource newSource) {
		ISource lastSource = getCurrentSource();
		// The new source is appended even if already listed and stays in the list when the
		// renderer rejects it; only the current pointer is rolled back.
		addSource(newSource);
		setCurrentSource(newSource);
		if (rendererRef != null && rendererRef.get() != null) {
			boolean success=rendererRef.get().setTextureDirty();
			if(!success){
				setCurrentSource(lastSource);
			}
			return success;
		} else {
			return false;
		}
	}
	
	/**
	 * 切换下一个资源
	 * @return
	 */
	public synchronized boolean switchNextSource() {
		if (getSourceSize() <= 0) {
			return false;
		}
		if(rendererRef == null || rendererRef.get() == null){
			return false;
		}
		ISource lastSource=getCurrentSource();
		ISource preSwitchSource=getNextSource();
		if (preSwitchSource != null) {
			currentSource = preSwitchSource;
			Insta360Log.i("SourceManager","mCurrentSource :"+currentSource.getData().toString());
		} else {
			return false;
		}
		// With a single source, next resolves to that same source, so the renderer is still asked
		// to reload it.
		boolean success=rendererRef.get().setTextureDirty();
		if(!success){
			setCurrentSource(lastSource);
		}
		return success;
	}
	
	/**
	 * 切换上一个资源
	 * @return
	 */
	public synchronized boolean switchPrevSource() {
		if(getSourceSize()<=0){
			return false;
		}
		if (rendererRef == null || rendererRef.get() == null) {
			return false;
		}
		ISource lastSource=getCurrentSource();			
		ISource preSwitchSource=getPrevSource();
		if (preSwitchSource != null) {
			currentSource = preSwitchSource;
		}else
			return false;
		boolean success=rendererRef.get().setTextureDirty();
		if(!success){
			setCurrentSource(lastSource);
		}
		return success;
	}

	public void removeSource(ISource source) {
		sources.remove(source);
	}

	public void addSource(int index, ISource source) {
		// The index must lie in 0..size, or the list throws IndexOutOfBoundsException.
		this.sources.add(index, source);
		if (currentSource == null) {
			currentSource = source;
		}
	}

	public void addSource(Collection<? extends ISource> sources) {
		this.sources.addAll(sources);
		// Takes the list's first element, which is an older entry rather than one from the
		// collection when the list already held items.
		if (currentSource == null && this.sources.size() > 0) {
			currentSource = this.sources.get(0);
		}
	}

	/**
	 * 获取上一个同类型的资源，不同类型的资源跳过
	 * @param type 资源类型 {@link com.melsatra.insta360.arutils.source.SOURCE_TYPE}
	 * @return
	 */
	public synchronized ISource getPrevSource(SOURCE_TYPE type) {
		if(type == null){
			return getPrevSource();
		}
		if(getSourceSize()<=0){
			return null;
		}
		int lastIndex=findSource(getCurrentSource());
		Insta360Log.i("SourceManager","lastIndex :"+lastIndex);
		int currentIndex;
		int count = 0;
		while (count < getSourceSize()) {
			count++;
			lastIndex--;
			// Steps back one slot with wrap-around and keeps lastIndex in range; with 3 sources
			// and current at 1 the checks go 0, 2, then 1, so the current source is returned only
			// when no other source of the type exists.
			currentIndex=(lastIndex+getSourceSize())%getSourceSize();
			lastIndex=currentIndex;
			Insta360Log.i("SourceManager","currentIndex :"+currentIndex+" sourceSize :"+getSourceSize());
			ISource src = sources.get(currentIndex);
			if(src.getType().equals(type)){
				return src;
			}

			if(count == getSourceSize()){
				return null;
			}
		}
		return null;
	}

	/**
	 * 获取下一个同类型的资源，不同类型的资源跳过
	 * @param type 资源类型 {@link com.melsatra.insta360.arutils.source.SOURCE_TYPE}
	 * @return
	 */
	public synchronized ISource getNextSource(SOURCE_TYPE type) {

		if(type == null){
			return getNextSource();
		}

		if (getSourceSize() <= 0) {
			return null;
		}
		int lastIndex=findSource(getCurrentSource());
		Insta360Log.i("SourceManager","lastIndex :"+lastIndex);
		int currentIndex;
		int count = 0;
		while (count < getSourceSize()) {
			count ++;
			// lastIndex only grows and the modulo folds it back into range; with 3 sources and
			// current at 1 the order is 2, 0, then 1.
			currentIndex=(++lastIndex)%getSourceSize();
			Insta360Log.i("SourceManager","currentIndex :"+currentIndex+" sourceSize :"+getSourceSize());
			ISource src = sources.get(currentIndex);
			if(src.getType().equals(type)){
				return src;
			}

			if(count == getSourceSize()){
				return null;
			}
		}
		return null;
	}

	/**
	 * 切换到上一个同类型的资源，不同类型的资源跳过
	 * @param type 资源类型 {@link com.melsatra.insta360.arutils.source.SOURCE_TYPE}
	 * @return
	 */
	public synchronized boolean switchPrevSource(SOURCE_TYPE type) {
		if(type == null){
			return switchPrevSource();
		}
		if(getSourceSize()<=0){
			return false;
		}
		if (rendererRef == null || rendererRef.get() == null) {
			return false;
		}
		ISource lastSource=getCurrentSource();
		// When no source of that type exists, the current source stays as it was and false is
		// returned without calling the renderer.
		ISource preSwitchSource=getPrevSource(type);
		if (preSwitchSource != null) {
			currentSource = preSwitchSource;
		}else
			return false;
		boolean success=rendererRef.get().setTextureDirty();
		if(!success){
			setCurrentSource(lastSource);
		}
		return success;
	}

	/**
	 * 切换到下一个同类型的资源，不同类型的资源跳过
	 * @param type 资源类型 {@link com.melsatra.insta360.arutils.source.SOURCE_TYPE}
	 * @return
	 */
	public synchronized boolean switchNextSource(SOURCE_TYPE type) {

		if(type == null){
			return switchNextSource();
		}

		if (getSourceSize() <= 0) {
			return false;
		}
		if(rendererRef == null || rendererRef.get() == null){
			return false;
		}
		ISource lastSource=getCurrentSource();
		ISource preSwitchSource=getNextSource(type);
		if (preSwitchSource != null) {
			currentSource = preSwitchSource;
			Insta360Log.i("SourceManager","mCurrentSource :"+currentSource.getData().toString());
		} else {
			return false;
		}
		boolean success=rendererRef.get().setTextureDirty();
		if(!success){
			setCurrentSource(lastSource);
		}
		return success;
	}
}
