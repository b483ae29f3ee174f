/*
 * Opens an HTTP byte stream for a download range through RxStreaming and reports connection
 * progress on the shared ResultPublisher. readInputStream stores offset and length, then
 * requestResponse sends the request. Transport errors and unusable responses (a non-2xx code, a
 * content length that is not positive, or a whole-file length that disagrees with the session's
 * expected length) share one retry path. That path blocks on lockCount for the configured wait,
 * asks the session for another URL and counts each attempt in connectRetryCount, until the
 * configured maximum turns the failure into an error. The accepted response is kept in mResponse
 * so onTerminated can close its body and wake a pending wait.
 */
package com.meizu.flyme.appstore.appmanager.install.internal;

import android.annotation.SuppressLint;
import android.content.Context;

import com.meizu.flyme.appstore.appmanager.R;
import com.meizu.flyme.appstore.appmanager.config.XmlConfigs;
import com.meizu.flyme.appstore.appmanager.install.internal.exception.FileIllegalException;
import com.meizu.flyme.appstore.appmanager.install.internal.exception.HttpErrorCodeException;
import com.meizu.flyme.appstore.appmanager.install.internal.exception.RequestStreamException;
import com.meizu.flyme.appstore.appmanager.util.RxStreaming;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.InputStream;

public final class HttpInputStreamReader {
    /**
     * Monitor on which waitToConnecting sleeps and which onTerminated notifies to cut the wait
     * short.
     */
    public final Object lockCount;
    public final Context context;
    /**
     * Counts retries from both failure kinds together and also chooses which URL the session hands
     * out next.
     */
    public int connectRetryCount;
    public Response mResponse;
    public final ResultPublisher mPublisher;
    /**
     * Offset and length of the latest readInputStream call; every retry reuses these fields, not
     * the arguments of the request that failed.
     */
    public long offset;
    public long length;


    public HttpInputStreamReader(Context context, ResultPublisher resultPublisher) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(resultPublisher, "mPublisher");
        this.context = context;
        this.mPublisher = resultPublisher;
        this.lockCount = new Object();
    }

    private Single<Response> requestResponse(String url, long offset, long length) {
        String errorDes;
        // The first attempt publishes an empty description, and only retries show the reconnecting
        // text.
        if (connectRetryCount > 0) {
            errorDes = context.getString(R.string.network_reconnecting);
        } else {
            errorDes = "";
        }
        // Only a request starting at byte 0 with no explicit length may set the session's total
        // size in checkHttpCodeNContent.
        final boolean isWholeFile = offset == 0 && length == 0;
        mPublisher.onConnecting(errorDes);
        // onErrorResumeNext handles failures of the request itself, while flatMap validates a
        // response that did arrive; each retry builds a fresh chain of both.
        return RxStreaming.INSTANCE.request(url, offset, length)
                .onErrorResumeNext(new Function<Throwable, SingleSource<? extends Response>>() {
                    public Single<Response> apply(Throwable throwable) {
                        Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                        return onStreamingErrorRetry(throwable);
                    }
                }).flatMap(new Function() {
                    public final Single apply(Response response) {
                        Intrinsics.checkParameterIsNotNull(response, "response");
                        return checkHttpCodeNContent(response, isWholeFile);
                    }

                    @Override
                    public Object apply(Object o) {
                        return apply((Response) o);
                    }
                });
    }

    /**
     * For example, with current size 0, a body length of 5000 and an expected length of 5000, the
     * total becomes 5000. If the expected length were 6000 and checking were required, the
     * response would go to the retry path. A length of -1 (unknown) or 0 is also retried.
     */
    private Single<Response> checkHttpCodeNContent(Response response, boolean isWholeFile) {
        if (!response.isSuccessful()) {
            return onHttpCodeNContentInvalidRetry(response, "http code:" + response.code());
        }
        ResponseBody body = response.body();
        if (body == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        long totalSize;
        long contentLength = body.contentLength();
        if (contentLength > 0) {
            // The total is set once, while it is still 0, so later ranged or resumed responses
            // never overwrite it.
            if (mPublisher.getSession().getTotalSize() == 0 && isWholeFile) {
                totalSize = mPublisher.getSession().getCurrentSize() + contentLength;
                long fileLength = mPublisher.getSession().getCheckContentLength();
                if (mPublisher.getSession().needCheckContentLength() && totalSize != fileLength) {
                    return onHttpCodeNContentInvalidRetry(response, "file length is illegal");
                }
                mPublisher.getSession().setTotalSize(totalSize);

            }
            return Single.just(response);
        }
        return onHttpCodeNContentInvalidRetry(response, "file length is:" + contentLength);
    }

    /**
     * Blocks the calling thread while a countdown publishes CONNECTING ticks. A notifyAll from
     * onTerminated or an interrupt ends the wait early, and the interrupt is dropped. A configured
     * wait of 0 becomes wait(0), which lasts until a notify arrives.
     */
    private void waitToConnecting(String errorDes) {
        synchronized (lockCount) {
            int waitSeconds = XmlConfigs.Companion.from(context).getRetryWaitSeconds();
            // A failure without a message ends here with a NullPointerException instead of a
            // retry.
            if (errorDes == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            mPublisher.publishConnecting(waitSeconds, context.getString(R.string.network_reconnecting), errorDes);
            try {
                (lockCount).wait(waitSeconds * 1000);
            } catch (InterruptedException ignored) {
            }
        }
    }


    @SuppressLint("CheckResult")
    private Single<Response> onStreamingErrorRetry(Throwable throwable) {
        waitToConnecting(throwable.getMessage());
        // Termination is checked after the wait, so a stop during the wait yields a Single that
        // never emits and no further request.
        if (mPublisher.getSession().isTerminated()) {
            return Single.never();
        }
        Single<Response> api;
        if (connectRetryCount < XmlConfigs.Companion.from(context).getMaxTaskRetryCount()) {
            // The value before the increment is the URL index. With a maximum of 3, retries use
            // indices 0, 1 and 2, and the fourth failure becomes a RequestStreamException that
            // wraps the original throwable.
            String nextUrl = mPublisher.getSession().getNextUrl(connectRetryCount++);
            api = requestResponse(nextUrl, offset, length);
        } else {
            api = Single.error(new RequestStreamException(throwable));
            Intrinsics.checkExpressionValueIsNotNull(api, "Single.error(RequestStreamException(throwable))");
        }
        return api;
    }

    private Single<Response> onHttpCodeNContentInvalidRetry(Response response, String errorMsg) {
        waitToConnecting(errorMsg);
        if (mPublisher.getSession().isTerminated()) {
            return Single.never();
        }
        Single<Response> api;
        if (connectRetryCount < XmlConfigs.Companion.from(context).getMaxTaskRetryCount()) {
            String nextUrl = mPublisher.getSession().getNextUrl(connectRetryCount++);
            api = requestResponse(nextUrl, offset, length);
        } else {
            // A response that passed isSuccessful() can only have got here because of its length, so
            // the final failure is reported as an illegal file rather than an HTTP code.
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                long totalSize;
                long contentLength = body.contentLength();
                totalSize = mPublisher.getSession().getCurrentSize() + contentLength;
                long fileLength = mPublisher.getSession().getCheckContentLength();
                api = Single.error(new FileIllegalException("file len is illegal,expect:" + fileLength + ",response:" + totalSize));
                Intrinsics.checkExpressionValueIsNotNull(api, "Single.error(FileIllegal…th,response:$totalSize\"))");
            } else {
                api = Single.error(new HttpErrorCodeException(String.valueOf(response.code())));
                Intrinsics.checkExpressionValueIsNotNull(api, "Single.error(HttpErrorCo…ponse.code().toString()))");
            }
        }
        return api;
    }

    /**
     * The notify has to come first so that a thread sleeping in waitToConnecting wakes, sees the
     * terminated session and stops retrying. Closing the stored body then stops any reader of the
     * stream that readInputStream returned. Failures while closing are ignored.
     */
    public final void onTerminated() {
        synchronized (lockCount) {
            lockCount.notifyAll();
        }
        if (null == mResponse) {
            return;
        }
        try {
            if (null == mResponse) {
                Intrinsics.throwNpe();
                throw null;
            }
            ResponseBody body = mResponse.body();
            if (body != null) body.close();
        } catch (Exception ignored) {
        }
    }


    /**
     * @param url    url
     * @param offset offset
     * @return InputStream
     */
    public final Single<InputStream> readInputStream(String url, long offset) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        // Length 0 together with offset 0 marks a whole-file request in requestResponse.
        return readInputStream(url, offset, 0);
    }

    public final Single<InputStream> readInputStream(String url, long offset, long length) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        this.offset = offset;
        this.length = length;
        return requestResponse(url, offset, length)
                .map(new Function() {
                    public final InputStream apply(Response response) {
                        Intrinsics.checkParameterIsNotNull(response, "response");
                        // Kept only so onTerminated can close the body later; the caller reads the
                        // byte stream, which stays open until then.
                        mResponse = response;
                        ResponseBody body = response.body();
                        if (body == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        return body.byteStream();
                    }

                    @Override
                    public Object apply(Object o) {
                        return apply((Response) o);
                    }
                });
    }
}
