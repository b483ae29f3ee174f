/*
 * Holds one lazily created instance built by a caller-supplied function from an argument.
 */
package com.meizu.flyme.appstore.appmanager.util;

import kotlin.jvm.functions.Function1;

/**
 * 单例辅助类
 *
 * @param <T> 单例对象的类型
 * @param <A> 外部创造单例时, 可能需要一些参数, 这就是参数类型
 */
public class SingletonHolder<A, T> {
	public Function1<? super A, ? extends T> creator;
	public volatile T instance;

	public SingletonHolder(Function1<? super A, ? extends T> constructor) {
		creator = constructor;
	}

	/**
	 * Double-checked locking on the volatile field means the creator runs at most once after it
	 * returns non-null. Only the first successful call's argument is used, and later arguments are
	 * ignored.
	 */
	public final T getInstance(A arg) {
		if (instance == null) {
			synchronized (this) {
				if (instance == null) {
					instance = creator.invoke(arg);
				}
			}
		}
		return instance;
	}
}
