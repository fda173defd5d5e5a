package com.selrivel.philipswelcomeeye.listener;

/**
 * 
 * 数据加载的监听，包括未加载，加载中，成功加载，加载失败
 * 
 */
public interface LoadListener {
	void onStart();

	void onLoading();// 加载中

	void onSuccess(Object obj);// 加载成功

	void onLittleData(Object obj);// 加载小数据的时候执行此回调
	
	void onHalfLoad(Object obj);// 分多页加载时，加载到中间页的回调

	void onFail();// 加载失败

	/**
	 * Failure variant carrying details; the no-argument onFail carries none.
	 */
	void onFail(Object obj);// 加载失败，当传入object对象时

}
