/*
 * Publishes log lines as JSON strings through one shared BehaviorSubject instead of writing them
 * directly. Each call to d, i or e builds an object with level, tag and msg fields and pushes its
 * text form. listen() exposes that stream to any consumer.
 */
package com.meizu.flyme.appstore.appmanager.util;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

public final class LogUtil {

	/**
	 * 用于发布一个观察者
	 */
	public static final BehaviorSubject<String> logPublisher;

	static {
		// A BehaviorSubject replays the most recent message to each new subscriber, then passes on
		// later ones.
		logPublisher = BehaviorSubject.create();
	}

	private LogUtil() {
	}

	private static void addTagMessage(JsonObject obj, String tag, final String msg) {
		obj.addProperty("tag", tag);
		obj.addProperty("msg", msg);
	}

	/**
	 * Emits a string such as {"level":3,"tag":"T","msg":"m"}. i and e differ only in level, which
	 * is 4 and 6.
	 */
	public static void d(String tag, String msg) {
		JsonObject obj = new JsonObject();
		obj.addProperty("level", 3);
		addTagMessage(obj, tag, msg);
		logPublisher.onNext(obj.toString());
	}

	public static void i(String tag, String msg) {
		JsonObject obj = new JsonObject();
		obj.addProperty("level", 4);
		addTagMessage(obj, tag, msg);
		logPublisher.onNext(obj.toString());
	}

	public static void e(String tag, String msg) {
		JsonObject obj = new JsonObject();
		obj.addProperty("level", 6);
		addTagMessage(obj, tag, msg);
		logPublisher.onNext(obj.toString());
	}

	/**
	 * Subscription happens on the io scheduler. Messages are still delivered on whichever thread
	 * calls d, i or e.
	 */
	public static Observable<String> listen() {
		return logPublisher.subscribeOn(Schedulers.io());
	}
}
