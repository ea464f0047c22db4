/*
 * Sends a Retrofit call asynchronously and reads one named header from its response, ignoring the
 * body. Only a found header reaches the callback, and it runs on the SDK's worker thread; a
 * missing header or a failed request is only logged, and the callback is not called.
 */
package net

import ir.metrix.internal.MetrixThreads
import logging.Logger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Enqueues the call and hands the answer's [header] on to the worker thread. */
fun <T> Call<T>.enqueueForHeader(header: String, onResponse: (String) -> Unit) = enqueue(object : Callback<T> {
    override fun onResponse(call: Call<T>, response: Response<T>) {
        // Retrofit delivers HTTP error codes here too, so a 404 that carries the header still
        // calls back.
        val value = response.headers()[header]
        if (value != null) MetrixThreads.runOnWorker { onResponse(value) }
        else Logger.warn("Network", "Response has no $header header", "code" to response.code())
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        Logger.error("Network", "Request failed", t)
    }
})
