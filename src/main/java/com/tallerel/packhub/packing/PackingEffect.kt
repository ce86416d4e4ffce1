/*
 * Lists the one-off effects the packing logic hands to the UI: messages, yes/no questions with
 * callbacks, sounds, loading state, order reload and load results, photo updates, and closing with
 * a result code.
 */
package com.tallerel.packhub.packing

import com.tallerel.packhub.device.MessageDuration
import com.tallerel.packhub.order.model.OrderDetails

/** Разовые side-effect'ы для UI. */
sealed class PackingEffect {
    /**
     * Duration defaults to SHORT and formatArgs to an empty list, so only messageRes is required.
     */
    data class ShowToast(
        val messageRes: Int,
        val duration: MessageDuration = MessageDuration.SHORT,
        val formatArgs: List<Any> = emptyList(),
    ) : PackingEffect()
    /**
     * Lambdas compare by reference, so two questions with separately created callbacks are never
     * equal.
     */
    data class AskQuestion(
        val messageRes: Int,
        val cancelable: Boolean = true,
        val onYes: () -> Unit,
        val onNo: () -> Unit,
    ) : PackingEffect()
    object OrderItemsChanged : PackingEffect()
    object PlayItemsPackedSound : PackingEffect()
    object PlayOrderPackedSound : PackingEffect()
    object PlayErrorFeedback : PackingEffect()
    object PlaySuccessSound : PackingEffect()
    data class SetLoading(val loading: Boolean) : PackingEffect()
    object ResetForReload : PackingEffect()
    data class OrderLoaded(
        val orderDetails: OrderDetails,
    ) : PackingEffect()
    /** Видимость и число фото упаковки изменились. */
    data class PhotosChanged(val visible: Boolean, val count: Int) : PackingEffect()
    // открыть съёмку фото: сколько уже есть и сколько всего можно
    data class OpenPhotoCapture(
        val count: Int,
        val maxPhotos: Int,
    ) : PackingEffect()
    /**
     * The result code is carried as given, without checks.
     */
    data class FinishActivity(val resultCode: Int) : PackingEffect()
}
