/*
 * Performs HTTP GETs through one shared OkHttp client and exposes them as RxJava streams. request
 * builds a no-cache request with an optional Range header and runs the call synchronously inside a
 * Single on the io scheduler. It fails with InvalidUrlException when the URL does not parse.
 * download chains onto request and turns the response body into a Flowable of byte chunks read on
 * demand, closing the stream when the flow ends or is cancelled.
 */
package com.meizu.flyme.appstore.appmanager.util

import io.reactivex.Emitter
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.Action
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import okhttp3.CacheControl
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import com.meizu.flyme.appstore.appmanager.install.internal.exception.InvalidUrlException

import java.io.IOException
import java.io.InputStream
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

object RxStreaming {

    private val CLIENT = createOkHttpClient()
    private const val DEFAULT_BUFFER_SIZE = 1024 * 8

    private fun createOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        //支持重定向
        builder.followRedirects(true)
        builder.followSslRedirects(true)
        builder.connectTimeout(15, TimeUnit.SECONDS)
        builder.readTimeout(15, TimeUnit.SECONDS)
        //错误重连
        builder.retryOnConnectionFailure(true)
        return builder.build()
    }

    private fun buildRequest(url: String, rangeStart: Long, rangeLength: Long): Request {
        val request = Request.Builder()
        request.url(url)
        request.addHeader("Content-Type", "application/json")
        val cacheBuilder = CacheControl.Builder()
        cacheBuilder.noCache()
        cacheBuilder.noStore()
        request.cacheControl(cacheBuilder.build())

        // 断点续传的 Range 头，长度不大于 0 时不限结束位置
        if (rangeStart >= 0L) {
            var rangeStr = "bytes=$rangeStart-"
            if (rangeLength > 0L) {
                rangeStr += (rangeStart + rangeLength - 1)
            }
            request.header("RANGE", rangeStr)
        }
        return request.build()
    }

    fun download(url: String, rangeStart: Long, rangeLength: Long): Flowable<ByteArray> {
        return request(url, rangeStart, rangeLength).flatMapPublisher { response ->
            Flowable.generate(
                Callable {
                    // The body stream is the generator state, opened once per subscriber.
                    response.body()!!.byteStream()
                },
                BiConsumer<InputStream, Emitter<ByteArray>> { input, emitter ->
                    val byteArray = ByteArray(DEFAULT_BUFFER_SIZE)
                    // A new 8 KB buffer on each call means emitted arrays are never reused. A full
                    // read emits the buffer as is, while a short read of, say, 3000 bytes emits a
                    // copy trimmed to 3000.
                    val read = try {
                        input.read(byteArray)
                    } catch (throwable: IOException) {
                        emitter.onError(throwable)
                        return@BiConsumer
                    }
                    if (read != -1) {
                        if (read < DEFAULT_BUFFER_SIZE) {
                            emitter.onNext(byteArray.copyOf(read))
                        } else {
                            emitter.onNext(byteArray)
                        }
                    } else {
                        // A read result of -1 marks the end of the stream.
                        emitter.onComplete()
                    }
                },
                Consumer<InputStream> { input ->
                    input.close()
                })
        }
    }

    @JvmOverloads
    fun request(url: String, rangeStart: Long = 0, rangeLength: Long = 0): Single<Response> {
        val httpUrl = HttpUrl.parse(url)
        val upstream = if (httpUrl != null) {
            val request = buildRequest(httpUrl.toString(), rangeStart, rangeLength)
            val call = CLIENT.newCall(request)
            // The call runs on the subscribing thread, which subscribeOn makes an io thread;
            // results are dropped if the subscriber has already disposed.
            Single.create<Response> { emitter ->
                try {
                    val response = call.execute()
                    if (!emitter.isDisposed()) {
                        emitter.onSuccess(response)
                    }
                } catch (throwable: IOException) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(throwable)
                    }
                }
            }.doOnDispose(Action {
                // Disposal cancels only a call that has not started executing and is not already
                // cancelled.
                if (!call.isCanceled() && !call.isExecuted()) {
                    call.cancel()
                }
            })
        } else {
            // An unparseable URL makes no network call and only emits the error.
            Single.create<Response> { emitter ->
                if (!emitter.isDisposed()) {
                    emitter.onError(InvalidUrlException(url))
                }
            }
        }
        // Downstream operators also run on io threads unless the caller adds its own observeOn.
        return upstream.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
    }

}
