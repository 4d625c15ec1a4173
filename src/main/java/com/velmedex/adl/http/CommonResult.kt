/*
 * A generic holder that carries one value of any type as data.
 */
package com.velmedex.adl.http

class CommonResult<T>(val data: T)
