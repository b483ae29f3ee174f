/*
 * Turns an error from an RxJava stream of Sessions into a normal emission of the one Session given
 * at construction. Before emitting it, the handler writes a failure state, an error code, a
 * localized description and the raw message onto that Session. It picks the outcome by testing the
 * throwable's type in a fixed order: TimeoutException first, then the specific exceptions from
 * this package, then IOException in general, then everything else. Because those specific
 * exceptions extend IOException, they must be tested before the plain IOException branch, or they
 * would get its generic handling. The context supplies the localized strings, and the session is
 * changed in place.
 */
package com.meizu.flyme.appstore.appmanager.install.internal.exception;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.meizu.flyme.appstore.appmanager.R;
import com.meizu.flyme.appstore.appmanager.install.ErrorCode;
import com.meizu.flyme.appstore.appmanager.install.SessionState;
import com.meizu.flyme.appstore.appmanager.install.internal.dao.Session;
import com.meizu.flyme.appstore.appmanager.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

import kotlin.text.StringsKt;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Successful items pass through unchanged; only an upstream error reaches the handler below.
 */
public final class ExceptionTransformer implements ObservableTransformer<Session, Session> {
    /**
     * Source of the resources used for every error description.
     */
    public final Context mContext;
    /**
     * The session written on failure and returned in place of the error; the same instance is used
     * for every error this transformer handles.
     */
    public final Session mSession;

    public static final String TAG = "ExceptionTransformer";

    public ExceptionTransformer(Context context, Session session) {
        this.mContext = context;
        this.mSession = session;
    }

    /**
     * onErrorReturn replaces the upstream error with one emission of mSession and then completes,
     * so subscribers get a failed session rather than onError; an exception thrown inside the
     * handler still reaches them as an error.
     */
    @Override
    public ObservableSource<Session> apply(Observable<Session> upstream) {
        // Maps a failure onto the session's state, error code and error description
        return upstream.onErrorReturn(new Function<Throwable, Session>() {
            @Override
            public final Session apply(Throwable throwable) {
                LogUtil.e(ExceptionTransformer.TAG, throwable.toString());
                // Speed is zeroed for every error, even when the session is already terminated and
                // nothing else is changed.
                ExceptionTransformer.this.mSession.setSpeed(0);
                // A terminated session keeps its existing state, code and messages, but it is
                // still returned as the emission.
                if (!ExceptionTransformer.this.mSession.isTerminated()) {
                    // TimeoutException is the only case that gets INSTALL_TIMEOUT, and its text
                    // comes from the ErrorCode message table rather than a string resource.
                    if (throwable instanceof TimeoutException) {
                        ExceptionTransformer.this.mSession.setState(SessionState.INSTALL_FAIL);
                        ExceptionTransformer.this.mSession.setErrorCode(ErrorCode.INSTALL_TIMEOUT);
                        Session session = ExceptionTransformer.this.mSession;
                        Resources resources = ExceptionTransformer.this.mContext.getResources();
                        session.setErrorDes(ErrorCode.getErrorMessage(resources, ErrorCode.INSTALL_TIMEOUT));
                    } else {
                        Session session = ExceptionTransformer.this.mSession;
                        // Each branch fills errorDes, and it is written at the end;
                        // insufficientStorage lets the IOException branch override both the
                        // description and the code.
                        String errorDes = null;
                        boolean insufficientStorage = false;
                        if (throwable instanceof SecurityException) {
                            ExceptionTransformer.this.mSession.setState(SessionState.INSTALL_FAIL);
                            // Only this exact message gets OPEN_WRITE_NOT_ALLOWED; any other
                            // SecurityException, including one with a null message, is recorded as
                            // UNEXPECTED.
                            if (TextUtils.equals("openWrite not allowed after commit", throwable.getMessage())) {
                                ExceptionTransformer.this.mSession.setErrorCode(ErrorCode.OPEN_WRITE_NOT_ALLOWED);
                                errorDes = ExceptionTransformer.this.mContext.getString(R.string.open_write_not_allowed);
                            } else {
                                ExceptionTransformer.this.mSession.setErrorCode(ErrorCode.UNEXPECTED);
                                errorDes = ExceptionTransformer.this.mContext.getString(R.string.unexpected_exception);
                            }
                        } else if (throwable instanceof InputStreamSkipException) {
                            ExceptionTransformer.this.mSession.setState(SessionState.DOWNLOAD_FAIL);
                            ExceptionTransformer.this.mSession.setErrorCode(ErrorCode.FAILURE);
                            errorDes = ExceptionTransformer.this.mContext.getString(R.string.server_skip_exception);
                        } else if (throwable instanceof SessionCreateException) {
                            ExceptionTransformer.this.mSession.setState(SessionState.INSTALL_FAIL);
                            ExceptionTransformer.this.mSession.setErrorCode(ErrorCode.FAILURE);
                            errorDes = ExceptionTransformer.this.mContext.getString(R.string.session_create_exception);
                        } else if (throwable instanceof SessionOpenException) {
                            ExceptionTransformer.this.mSession.setState(SessionState.INSTALL_FAIL);
                            ExceptionTransformer.this.mSession.setErrorCode(ErrorCode.FAILURE);
                            errorDes = ExceptionTransformer.this.mContext.getString(R.string.session_open_exception);
                        } else if (throwable instanceof SessionSysException) {
                            ExceptionTransformer.this.mSession.setState(SessionState.INSTALL_FAIL);
                            ExceptionTransformer.this.mSession.setErrorCode(ErrorCode.FAILURE);
                            errorDes = ExceptionTransformer.this.mContext.getString(R.string.session_sync_exception);
                        } else if (throwable instanceof SessionWrittenException) {
                            ExceptionTransformer.this.mSession.setState(SessionState.DOWNLOAD_FAIL);
                            ExceptionTransformer.this.mSession.setErrorCode(ErrorCode.FAILURE);
                            errorDes = ExceptionTransformer.this.mContext.getString(R.string.session_writing_exception);
                        } else if (throwable instanceof RequestStreamException) {
                            ExceptionTransformer.this.mSession.setState(SessionState.DOWNLOAD_FAIL);
                            ExceptionTransformer.this.mSession.setErrorCode(ErrorCode.FAILURE);
                            errorDes = ExceptionTransformer.this.mContext.getString(R.string.network_request_exception);
                        } else if (throwable instanceof HttpErrorCodeException) {
                            // The message carries the status as decimal text: "404" becomes error
                            // code 404 and the text from getHttpErrorMessage(resources, 404). A
                            // null message falls back to UNEXPECTED's numeric text, and a
                            // non-integer message makes parseInt throw NumberFormatException out
                            // of the handler.
                            String message = throwable.getMessage();
                            if (message == null) {
                                message = String.valueOf(ErrorCode.UNEXPECTED);
                            }
                            int code = Integer.parseInt(message);
                            Resources resources = ExceptionTransformer.this.mContext.getResources();
                            errorDes = ErrorCode.getHttpErrorMessage(resources, code);
                            ExceptionTransformer.this.mSession.setState(SessionState.DOWNLOAD_FAIL);
                            ExceptionTransformer.this.mSession.setErrorCode(code);
                        } else if (throwable instanceof FileIllegalException) {
                            ExceptionTransformer.this.mSession.setState(SessionState.DOWNLOAD_FAIL);
                            ExceptionTransformer.this.mSession.setErrorCode(ErrorCode.FAILURE);
                            errorDes = ExceptionTransformer.this.mContext.getString(R.string.server_content_length_error);
                        } else if (throwable instanceof IOException) {
                            // Reached by IOExceptions not matched above; the FAILURE code set here
                            // may later be replaced with INSUFFICIENT_STORAGE.
                            ExceptionTransformer.this.mSession.setState(SessionState.DOWNLOAD_FAIL);
                            ExceptionTransformer.this.mSession.setErrorCode(ErrorCode.FAILURE);
                            Package exceptionPackage = throwable.getClass().getPackage();
                            if (exceptionPackage == null) {
                                throw new NullPointerException();
                            }
                            String name = exceptionPackage.getName();
                            // Classes from a networking package count as a lost connection and
                            // skip the storage checks: java.net.SocketTimeoutException has package
                            // "java.net", which contains ".net", so it gets server_disconnection.
                            if (StringsKt.contains(name, ".net", false)) {
                                errorDes = ExceptionTransformer.this.mContext.getString(R.string.server_disconnection);
                            } else {
                                // Four message patterns are tried in order, and the first match
                                // stops the chain. For example, "write failed: ENOSPC (No space
                                // left on device)" fails both prefix tests and then matches the
                                // third. A null message skips all four and yields the generic
                                // FAILURE text.
                                if (throwable.getMessage() != null) {
                                    String message2 = throwable.getMessage();
                                    Boolean freeSpaceFailed = message2 != null ? StringsKt.startsWith(message2, "Failed to free enough space", false) : null;
                                    if (freeSpaceFailed == null) {
                                        throw new NullPointerException();
                                    }
                                    insufficientStorage = freeSpaceFailed.booleanValue();
                                    if (!insufficientStorage) {
                                        String message3 = throwable.getMessage();
                                        Boolean allocateFailed = message3 != null ? StringsKt.startsWith(message3, "Failed to allocate", false) : null;
                                        if (allocateFailed == null) {
                                            throw new NullPointerException();
                                        }
                                        insufficientStorage = allocateFailed.booleanValue();
                                        if (!insufficientStorage) {
                                            String message4 = throwable.getMessage();
                                            Boolean writeNoSpace = message4 != null ? StringsKt.contains(message4, "write failed: ENOSPC", false) : null;
                                            if (writeNoSpace == null) {
                                                throw new NullPointerException();
                                            }
                                            insufficientStorage = writeNoSpace.booleanValue();
                                            if (!insufficientStorage) {
                                                String message5 = throwable.getMessage();
                                                Boolean noSpace = message5 != null ? StringsKt.contains(message5, "No space", false) : null;
                                                if (noSpace == null) {
                                                    throw new NullPointerException();
                                                }
                                                insufficientStorage = noSpace.booleanValue();
                                            }
                                        }
                                    }
                                }
                                // When storage is short, errorDes stays null here and is replaced
                                // at the end.
                                if (!insufficientStorage) {
                                    Resources resources = ExceptionTransformer.this.mContext.getResources();
                                    errorDes = ErrorCode.getErrorMessage(resources, ErrorCode.FAILURE);
                                }
                            }
                        } else if (throwable instanceof InputStreamReadException) {
                            ExceptionTransformer.this.mSession.setState(SessionState.DOWNLOAD_FAIL);
                            ExceptionTransformer.this.mSession.setErrorCode(ErrorCode.FAILURE);
                            errorDes = ExceptionTransformer.this.mContext.getString(R.string.network_request_exception);
                        } else {
                            // For any other throwable, a message containing "Files still open" is
                            // treated as an install failure with code FAILURE. Everything else,
                            // including a null message, is a download failure with code
                            // UNEXPECTED.
                            String message6 = throwable.getMessage();
                            if (message6 == null || !StringsKt.contains(message6, "Files still open", false)) {
                                ExceptionTransformer.this.mSession.setState(SessionState.DOWNLOAD_FAIL);
                                ExceptionTransformer.this.mSession.setErrorCode(ErrorCode.UNEXPECTED);
                                errorDes = ExceptionTransformer.this.mContext.getString(R.string.unexpected_exception);
                            } else {
                                ExceptionTransformer.this.mSession.setState(SessionState.INSTALL_FAIL);
                                ExceptionTransformer.this.mSession.setErrorCode(ErrorCode.FAILURE);
                                Resources resources = ExceptionTransformer.this.mContext.getResources();
                                errorDes = ErrorCode.getErrorMessage(resources, ErrorCode.FAILURE);
                            }
                        }
                        // Only the IOException branch sets this flag; the DOWNLOAD_FAIL state
                        // stays, but the insufficient_storage text and INSUFFICIENT_STORAGE code
                        // replace FAILURE.
                        if (insufficientStorage) {
                            ExceptionTransformer.this.mSession.setErrorDes(ExceptionTransformer.this.mContext.getString(R.string.insufficient_storage));
                            ExceptionTransformer.this.mSession.setErrorCode(ErrorCode.INSUFFICIENT_STORAGE);
                        } else {
                            session.setErrorDes(errorDes);
                        }
                    }
                    // Every non-terminated outcome also stores the raw message, falling back to
                    // toString() so the stored text is not null.
                    String errorMsg = throwable.getMessage();
                    ExceptionTransformer.this.mSession.setErrorMsg(errorMsg == null ? throwable.toString() : errorMsg);
                }
                // Returned whether or not it was changed, so downstream receives this session in
                // place of the error.
                return ExceptionTransformer.this.mSession;
            }
        });
    }
}
