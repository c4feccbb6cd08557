package com.calnovo.baseapplication.common.presentation.home.service

/**
 * A tab that reloads when the connection returns.
 */
interface ConnectionAware {
    fun onConnectionAvailable()
}
