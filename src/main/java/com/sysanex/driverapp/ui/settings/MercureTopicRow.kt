/*
 * Holds one topic with its 1-based position in the sorted list.
 */
package com.sysanex.driverapp.ui.settings

data class MercureTopicRow(val number: Int, val topic: String)
