/*
 * Adds the token held by InstallationTokenProvider as a header on each outgoing OkHttp request. If
 * no token is set, or it is blank, the request is sent unchanged.
 */
package com.sysanex.network

import okhttp3.Interceptor
import okhttp3.Response

class InstallationTokenInterceptor : Interceptor {

    companion object {
        const val HEADER_INSTALLATION_TOKEN = "X-ST-Installation-Token"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val token = InstallationTokenProvider.current()
        if (token.isNullOrBlank()) {
            return chain.proceed(request)
        }
        return chain.proceed(
            request.newBuilder()
                .header(HEADER_INSTALLATION_TOKEN, token)
                .build(),
        )
    }
}
