/*
 * Carries an HTTP status, message and optional backend error code.
 */
package com.sysanex.network

class SysanexHttpException(
    val statusCode: Int,
    message: String,
    val errorCode: String? = null,
) : Exception(message)
