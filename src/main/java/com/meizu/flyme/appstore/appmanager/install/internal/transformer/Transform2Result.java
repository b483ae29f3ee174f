/*
 * Maps each Session emitted upstream to a new DownloadResult carrying the fields shown to callers:
 * package, version, state, sizes, speed, checksum and error details.
 */
package com.meizu.flyme.appstore.appmanager.install.internal.transformer;

import com.meizu.flyme.appstore.appmanager.install.DownloadResult;
import com.meizu.flyme.appstore.appmanager.install.internal.dao.Session;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

public final class Transform2Result implements ObservableTransformer<Session, DownloadResult> {
	@Override
	public ObservableSource<DownloadResult> apply(Observable<Session> upstream) {
		return upstream.map(new Function<Session, DownloadResult>() {
			@Override
			public DownloadResult apply(Session session) {
				// Package, version and state go through the constructor. Each remaining field is
				// copied with a setter, and every emission gets a new result object.
				DownloadResult sessionResult = new DownloadResult(session.getPkg(), session.getVersion(), session.getState());
				sessionResult.setVersionName(session.getVersionName());
				sessionResult.setId(session.getID());
				sessionResult.setName(session.getName());
				// The downloaded size comes from getAllDownloadedSize, not from the current size
				// that the DAO transformer tracks.
				sessionResult.setDownloadedSize(session.getAllDownloadedSize());
				sessionResult.setTotalSize(session.getTotalSize());
				sessionResult.setOccupancySize(session.getOccupancySpace());
				sessionResult.setSpeed(session.getSpeed());
				sessionResult.setMd5(session.getMD5());
				sessionResult.setErrorCode(session.getErrorCode());
				sessionResult.setErrorMsg(session.getErrorMsg());
				sessionResult.setErrorDes(session.getErrorDes());
				return sessionResult;
			}
		});
	}
}
