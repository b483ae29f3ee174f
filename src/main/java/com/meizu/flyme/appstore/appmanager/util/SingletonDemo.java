/*
 * Shows how SingletonHolder is used: Companion supplies a creator that builds a SingletonDemo from
 * a Context.
 */
package com.meizu.flyme.appstore.appmanager.util;

import android.content.Context;

import kotlin.jvm.functions.Function1;

public final class SingletonDemo {
	public static final Companion Companion = new Companion();

	/**
	 * The context argument is accepted but not stored.
	 */
	public SingletonDemo(Context context) {
	}

	/**
	 * 用于实例化 Demo
	 */
	public static final class Companion extends SingletonHolder<Context, SingletonDemo> {

		public Companion() {
			super(new Function1<Context, SingletonDemo>() {
				@Override
				public SingletonDemo invoke(Context context) {
					return new SingletonDemo(context);
				}
			});
		}
	}
}
