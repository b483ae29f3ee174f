/*
 * Client-side entry points to a remote app download and install service, reached through
 * RemoteService under one action string. attach binds the service and detach unbinds it. The other
 * methods send a named method plus an optional AppTask and return the reply as a typed RxJava
 * stream. Single methods expect one reply. Observable methods stream results such as log lines or
 * task updates.
 */
package com.meizu.flyme.appstore.appmanager;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.meizu.flyme.appstore.appmanager.install.AppTask;
import com.meizu.flyme.appstore.appmanager.install.DownloadResult;

import lib.ipc.remote.client.RemoteService;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 对外 API
 */
public final class AppServiceApi {
    /**
     * Serves both as the bind action and as the key for looking up the bound service in every call
     * below.
     */
    public static final String ACTION = "com.meizu.flyme.appstore.am";

    public static void attach(Context context) {
        RemoteService.bind(context, ACTION);
    }

    public static void detach() {
        RemoteService.unbind(ACTION);
    }

    public static Observable<String> listenLog() {
        // The anonymous TypeToken subclass keeps the generic type at runtime, so the remote layer
        // knows what type to build from the reply.
        Type type = new TypeToken<String>() {
        }.getType();
        return RemoteService.of(ACTION).observe("listenLog", null, type);
    }

    public static Observable<DownloadResult> listenAllTasks() {
        Type type = new TypeToken<DownloadResult>() {
        }.getType();
        return RemoteService.of(ACTION).observe("listenAllTasks", null, type);
    }

    public static Single<List<DownloadResult>> getAllTasks() {
        Type type = new TypeToken<List<DownloadResult>>() {
        }.getType();
        return RemoteService.of(ACTION).call("getAllTasks", null, type);
    }

    public static Observable<DownloadResult> start(AppTask task) {
        Type type = new TypeToken<DownloadResult>() {
        }.getType();
        return RemoteService.of(ACTION).observe("start", task, type);
    }

    public static Single<DownloadResult> pause(AppTask task) {
        Type type = new TypeToken<DownloadResult>() {
        }.getType();
        return RemoteService.of(ACTION).call("pause", task, type);
    }

    public static Observable<DownloadResult> pauseAll() {
        Type type = new TypeToken<DownloadResult>() {
        }.getType();
        return RemoteService.of(ACTION).observe("pauseAll", null, type);
    }

    public static Single<DownloadResult> cancel(AppTask task) {
        Type type = new TypeToken<DownloadResult>() {
        }.getType();
        return RemoteService.of(ACTION).call("cancel", task, type);
    }

}
