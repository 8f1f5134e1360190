/*
 * Wraps a sessions payload, and the list itself may be null.
 */
package com.miritro.app.ui.screens.devices

data class SessionsResponse(val sessions: List<DeviceSession>?)
