package com.sysanex.driverapp.realtime

/** In-process signal that the conversation inbox should be reloaded. */
object InboxRefreshBus : RefreshBus()
