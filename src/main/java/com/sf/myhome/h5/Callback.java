/*
 * Single-method callback that delivers an asynchronous result of type T.
 */
package com.sf.myhome.h5;

/**
 * 异步结果回调
 */
public interface Callback<T> {
	void onResult(T result);
}
