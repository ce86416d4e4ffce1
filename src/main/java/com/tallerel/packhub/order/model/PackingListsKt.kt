@file:JvmName("PackingListsKt")

package com.tallerel.packhub.order.model

/**
 * Zakázky, které patří do seznamu pozastavených (`pausedList = true`) nebo do běžného
 * seznamu, podle příznaku `paused`.
 */
internal fun List<Order>.inPackingList(pausedList: Boolean): List<Order> =
    filter { (it.paused == true) == pausedList }

/**
 * Pokračovat v balení lze ze seznamu pozastavených, nebo pokud stanice pozastavené
 * zakázky neodděluje.
 */
internal fun canResumeFromPackingList(
    pausedList: Boolean,
    stationSeparatesPaused: Boolean,
): Boolean = pausedList || !stationSeparatesPaused
