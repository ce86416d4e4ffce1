package com.tallerel.packhub.order.model

/** Režim fotek při balení. */
enum class PackingPhotosMode { OFF, OPTIONAL, REQUIRED }
