package com.dradarex

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import okio.GzipSource
import okio.Okio

/**
 * The site-I requests ask for gzip themselves, so OkHttp leaves the answer compressed: a gzip
 * answer is unzipped here.
 */
class GzipInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val body = response.body()
        if (body == null || !"gzip".equals(response.header("Content-Encoding"), ignoreCase = true)) {
            return response
        }
        return response.newBuilder()
            .removeHeader("Content-Encoding")
            .removeHeader("Content-Length")
            .body(ResponseBody.create(body.contentType(), -1L, Okio.buffer(GzipSource(body.source()))))
            .build()
    }
}
