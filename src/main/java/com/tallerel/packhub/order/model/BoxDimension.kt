/*
 * Box size categories, each keyed by a one-letter code.
 */
package com.tallerel.packhub.order.model

enum class BoxDimension(val code: String) {
    SMALL("A"),
    MEDIUM("B"),
    LARGE("C");

    companion object {
        /**
         * Null or unknown codes give null.
         */
        fun fromCode(code: String?): BoxDimension? = entries.firstOrNull { it.code == code }
    }
}
