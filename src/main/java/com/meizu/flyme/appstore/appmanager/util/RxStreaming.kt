package com.meizu.flyme.appstore.appmanager.util

import d.b.b0.b_2
import d.b.b0.f_2
import d.b.c_2
import d.b.g0.a_2
import d.b.t

import g.a0
import g.c0
import g.d_2
import g.x

import com.meizu.flyme.appstore.appmanager.install.internal.exception.InvalidUrlException

import java.io.IOException
import java.io.InputStream
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

object RxStreaming {

    /**
     * One client is shared by every request.
     */
    private val CLIENT = createOkHttpClient()
    /**
     * Each emitted chunk holds at most 8192 bytes.
     */
    private const val DEFAULT_BUFFER_SIZE = 1024 * 8

    private fun createOkHttpClient(): x {
        val builder = x.b_2()
        //支持重定向
        builder.h(true)
        builder.i(true)
        builder.e(15, TimeUnit.SECONDS)
        builder.k(15, TimeUnit.SECONDS)
        //错误重连
        builder.l(true)
        return builder.c()
    }

    private fun buildRequest(url: String, rangeStart: Long, rangeLength: Long): a0 {
        val request = a0.a_2()
        request.j(url)
        request.a("Content-Type", "application/json")
        val cacheBuilder = d_2.a_2()
        cacheBuilder.c()
        cacheBuilder.d()
        request.c(cacheBuilder.a())

        // 断点续传的 Range 头，长度不大于 0 时不限结束位置
        if (rangeStart >= 0L) {
            // With start 100 and length 50 this gives "bytes=100-149". With length 0 it gives
            // "bytes=100-". A negative start sends no header, and the defaults of request send
            // "bytes=0-".
            var rangeStr = "bytes=$rangeStart-"
            if (rangeLength > 0L) {
                rangeStr += (rangeStart + rangeLength - 1)
            }
            request.d("RANGE", rangeStr)
        }
        return request.b()
    }

    fun download(url: String, rangeStart: Long, rangeLength: Long): d.b.d_2<ByteArray> {
        return request(url, rangeStart, rangeLength).m { response ->
            d.b.d_2.g(
                Callable {
                    response.c()!!.byteStream()
                },
                b_2<InputStream, c_2<ByteArray>> { input, emitter ->
                    val byteArray = ByteArray(DEFAULT_BUFFER_SIZE)
                    // Each generator step reads at most one buffer and emits one chunk. A read
                    // error is passed to the emitter and ends this step.
                    val read = try {
                        input.read(byteArray)
                    } catch (throwable: IOException) {
                        emitter.a(throwable)
                        return@b_2
                    }
                    if (read != -1) {
                        // A short read is copied down so the array size equals the bytes read. A
                        // full read emits the buffer itself, which is allocated fresh for each
                        // step.
                        if (read < DEFAULT_BUFFER_SIZE) {
                            emitter.f(byteArray.copyOf(read))
                        } else {
                            emitter.f(byteArray)
                        }
                    } else {
                        // End of stream (-1) completes the flow.
                        emitter.b()
                    }
                },
                f_2<InputStream> { input ->
                    input.close()
                })
        }
    }

    @JvmOverloads
    fun request(url: String, rangeStart: Long = 0, rangeLength: Long = 0): t<c0> {
        val httpUrl = g.t.r(url)
        // A URL that does not parse gives a stream that fails with InvalidUrlException instead of
        // throwing here.
        val upstream = if (httpUrl != null) {
            val request = buildRequest(httpUrl.toString(), rangeStart, rangeLength)
            val call = CLIENT.a(request)
            t.d<c0> { emitter ->
                try {
                    val response = call.h()
                    if (!emitter.i()) {
                        emitter.c(response)
                    }
                } catch (throwable: IOException) {
                    if (!emitter.i()) {
                        emitter.a(throwable)
                    }
                }
            }.e(d.b.b0.a_2 {
                if (!call.j() && !call.I()) {
                    call.cancel()
                }
            })
        } else {
            t.d<c0> { emitter ->
                if (!emitter.i()) {
                    emitter.a(InvalidUrlException(url))
                }
            }
        }
        return upstream.y(a_2.c()).r(a_2.c())
    }

}
