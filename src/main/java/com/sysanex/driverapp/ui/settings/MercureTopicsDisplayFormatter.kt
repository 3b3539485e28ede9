package com.sysanex.driverapp.ui.settings

/** Sorts topics and assigns display numbers starting at 1. */
object MercureTopicsDisplayFormatter {
    /**
     * Uses natural String order, which is case-sensitive. Duplicates keep separate numbers, so
     * ["b","a"] gives (1,"a"), (2,"b").
     */
    fun format(topics: List<String>): List<MercureTopicRow> {
        return topics
            .sorted()
            .mapIndexed { index, topic -> MercureTopicRow(number = index + 1, topic = topic) }
    }
}
