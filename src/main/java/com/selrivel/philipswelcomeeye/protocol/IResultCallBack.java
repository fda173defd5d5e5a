/*
 * Callback for one operation: its result object or a failure code.
 */
package com.selrivel.philipswelcomeeye.protocol;

/**
 * 执行结果反馈
 * 
 */
public interface IResultCallBack {

	void onSuccessed(Object obj);

	void onFailed(int failType);
	
}
