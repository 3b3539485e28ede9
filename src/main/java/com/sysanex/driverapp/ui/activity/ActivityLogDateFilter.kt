package com.sysanex.driverapp.ui.activity

object ActivityLogDateFilter {
  const val LOGIN_FILTER_SLACK_MS = 60_000L

  /** Hide entries clearly older than the active login (with small clock slack). */
  fun matchesSinceLogin(occurredAtMs: Long, loginAtMs: Long, slackMs: Long = LOGIN_FILTER_SLACK_MS): Boolean {
    // With no recorded login (zero or negative), nothing is filtered out.
    if (loginAtMs <= 0L) return true
    return occurredAtMs >= loginAtMs - slackMs
  }
}
