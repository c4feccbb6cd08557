/*
 * Callback for components that want to reload when the network becomes available.
 */
package com.calnovo.baseapplication.common.presentation.home.service

interface ConnectionAware {
  fun onConnectionAvailable()
}
