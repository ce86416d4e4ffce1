package com.tallerel.packhub.packing

import com.tallerel.packhub.order.model.OrderItem
import com.tallerel.packhub.order.model.PackedItem
import com.tallerel.packhub.order.model.PackingProgress

/**
 * Снимки прогресса сборки для "Продолжить сборку": сколько единиц по каждой строке уже собрано,
 * вычисляется из itemId и origQuantity/quantity строк заказа.
 */
object PackingProgressRestore {

    /**
     * Прогресс вида { items: [{ itemId, packed }, ...] } — сколько единиц по каждой строке
     * уже собрано. null, если ни у одной строки нет itemId.
     */
    fun packedItems(items: List<OrderItem>): List<PackedItem>? {
        val withId = items.filter { it.itemId != null }
        // null only when no line has an itemId; lines with ids but nothing packed give an empty
        // list.
        if (withId.isEmpty()) return null
        // packed = origQuantity − quantity, e.g. 5 ordered with 3 left gives packed 2.
        return withId
            .map { item -> PackedItem(itemId = item.itemId, packed = item.origQuantity - item.quantity) }
            .filter { it.packed > 0 }
    }

    /**
     * Применяет сохранённый прогресс: [OrderItem.quantity] = origQuantity − packed (не меньше 0).
     * Порядок результата: частично собранные строки, затем нетронутые, затем полностью собранные.
     */
    fun apply(items: List<OrderItem>, progress: PackingProgress): List<OrderItem> {
        // If progress repeats an itemId, associate keeps the last entry.
        val packedById = progress.items.orEmpty()
            .filter { it.itemId != null }
            .associate { it.itemId to it.packed }
        val restored = items.map { item ->
            val packed = packedById[item.itemId] ?: 0
            if (item.itemId != null && packed > 0)
                // Clamped: origQuantity 5 with packed 2 gives 3, packed 7 gives 0 rather than −2.
                item.copy(quantity = (item.origQuantity - packed).coerceAtLeast(0)) else item
        }
        val open = restored.filter { it.quantity in 1..<it.origQuantity }
        // Untouched lines, with quantity still equal to origQuantity.
        val closed = restored.filter { it.quantity > 0 && it.quantity == it.origQuantity }
        // Quantity 0 means the line is fully packed, so these go last.
        val pending = restored.filter { it.quantity == 0 }
        return open + closed + pending
    }

    /** Сколько строк частично или полностью собрано. */
    fun restoredCount(items: List<OrderItem>): Int =
        items.count { it.quantity < it.origQuantity }
}
