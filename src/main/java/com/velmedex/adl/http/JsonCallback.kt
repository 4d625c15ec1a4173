package com.velmedex.adl.http

import com.google.gson.Gson
import com.lzy.okgo.callback.AbsCallback
import com.lzy.okgo.model.Response
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Turns the body into T with Gson, T being the type argument that the subclass gives. An HTTP error, a
 * network failure or a body that isn't T reaches onFailed.
 */
abstract class JsonCallback<T> : AbsCallback<T>() {
    private val type: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]

    override fun convertResponse(response: okhttp3.Response): T {
        return Gson().fromJson<T>(response.body()?.string(), type) ?: throw IllegalStateException("empty body")
    }

    override fun onError(response: Response<T>) {
        onFailed(response.exception?.message)
    }

    abstract fun onFailed(message: String?)
}
