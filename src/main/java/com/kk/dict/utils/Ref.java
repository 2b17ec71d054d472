/*
 * Holds one mutable value so a called method can hand a result back.
 */
package com.kk.dict.utils;

/**
 * 用于从方法中带回结果的容器。
 */
public class Ref<T> {
	public T value;

	public Ref(T value) {
		this.value = value;
	}
}
