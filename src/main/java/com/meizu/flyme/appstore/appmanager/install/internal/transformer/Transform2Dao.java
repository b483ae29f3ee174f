/*
 * Writes download and install progress of each Session to the SessionRepository as sessions pass
 * through an Rx stream, then logs every session and the stream's end. The first doOnNext picks a
 * storage action by session state: it updates the stored row, drops stored rows, or saves only
 * occasionally while downloading. The second doOnNext and doOnTerminate only log. The transformer
 * instance keeps lastSize across emissions, so every stream built from one instance shares that
 * threshold.
 */
package com.meizu.flyme.appstore.appmanager.install.internal.transformer;

import com.meizu.flyme.appstore.appmanager.install.ErrorCode;
import com.meizu.flyme.appstore.appmanager.install.internal.dao.Session;
import com.meizu.flyme.appstore.appmanager.install.internal.dao.SessionRepository;
import com.meizu.flyme.appstore.appmanager.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public final class Transform2Dao implements ObservableTransformer<Session, Session> {
	public static final String TAG = "Transform2Dao";
	public static final int SAVE_DOWNLOADING_SIZE = 1024 * 1024; //在下载时，每隔这个数据就保存一次数据库

	public final SessionRepository mRepository;
	public Transform2Dao(SessionRepository mRepository) {
		this.mRepository = mRepository;
	}

	/**
	 * Size at the last saved DOWNLOADING update. Starting at Integer.MIN_VALUE makes the first
	 * DOWNLOADING emission always save: a current size of 0 minus -2147483648 is far above the 1
	 * MiB step.
	 */
	public long lastSize = Integer.MIN_VALUE;
	@Override
	public ObservableSource<Session> apply(Observable<Session> upstream) {
		return upstream.doOnNext(new Consumer<Session>() {
			@Override
			public void accept(final Session session) {
				switch (session.getState()) {
					case INSTALL_FAIL:
						// For an install failure whose error code is not insufficient storage, the
						// system-side session is removed first. Control then falls through to the
						// shared update below, so the failed state is still saved.
						if (!ErrorCode.isInsufficientStorage(session.getErrorCode())) {
							mRepository.removeSysSession(session.getID());
						}
					case STARTED:
					case PAUSED:
					case DOWNLOAD_SUCCESS:
					case DOWNLOAD_FAIL:
					case INSTALL_START:
						//保存数据
						mRepository.update(session);
						break;
					case DOWNLOADING:
						// A save happens only once the size has grown by more than
						// SAVE_DOWNLOADING_SIZE since the last save. For example, after a save at
						// 500000, the next save needs a current size above 1548576.
						if (session.getCurrentSize() - lastSize > SAVE_DOWNLOADING_SIZE) {
							//只有下载的大小大于 1M 才需要保存下数据
							mRepository.update(session);
							lastSize = session.getCurrentSize();
						}
						break;
					case INSTALL_SUCCESS:
					case CANCELED:
					{
						// Removal runs on the io scheduler, not in this callback. The session goes
						// on downstream before its stored record may have been removed.
						Schedulers.io().scheduleDirect(new Runnable() {
							@Override
							public void run() {
								mRepository.removeSession(session);
							}
						});
					}
						break;
					default:
						break;
				}
			}
		}).doOnNext(new Consumer<Session>() {
			@Override
			public void accept(Session session) {
				LogUtil.d(TAG, session.toString());
			}
		}).doOnTerminate(new Action() {
			@Override
			public void run() {
				LogUtil.d(TAG, "onTerminate");
			}
		});
	}
}
