package com.sysanex.network

/**
 * These constants are file-private, so each endpoint file keeps its own copies.
 */
private const val HTTP_OK = 200

private const val HTTP_CREATED = 201

private const val HTTP_NO_CONTENT = 204
