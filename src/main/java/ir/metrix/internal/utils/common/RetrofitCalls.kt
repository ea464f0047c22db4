package ir.metrix.internal.utils.common

import ir.metrix.internal.MetrixThreads
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/** Runs a Retrofit call and hands its body or its failure on to the worker thread. */
object RetrofitCalls {
    fun <T> enqueue(call: Call<T>, onSuccess: (T) -> Unit, onFailure: (Throwable) -> Unit) {
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                val body = response.body()
                MetrixThreads.runOnWorker { if (response.isSuccessful && body != null) onSuccess(body) else onFailure(HttpException(response)) }
            }

            override fun onFailure(call: Call<T>, t: Throwable) = MetrixThreads.runOnWorker { onFailure(t) }
        })
    }
}
