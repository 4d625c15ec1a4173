package com.velmedex.adl.http

/** The server's envelope: {"data": T}. */
class CommonResult<T>(val data: T)
