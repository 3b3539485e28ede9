package com.sysanex.network

/** Holds the installation token attached to requests by [InstallationTokenInterceptor]. */
object InstallationTokenProvider {
    /**
     * Volatile so a token set on one thread is seen by request threads.
     */
    @Volatile
    private var token: String? = null

    fun configure(value: String?) {
        // Blank clears the token.
        token = value?.takeIf { it.isNotBlank() }
    }

    fun current(): String? = token

    fun clearForTests() {
        token = null
    }
}
