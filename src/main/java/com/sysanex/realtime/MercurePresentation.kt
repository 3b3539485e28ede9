/*
 * Lists the containers a Mercure message can be shown in, and fromWire maps trimmed,
 * case-insensitive wire strings onto them, including aliases such as push, dialog and none.
 */
package com.sysanex.realtime

/**
 * Conteneur d’affichage Mercure (`presentation`).
 */
enum class MercurePresentation {
    Toast,

    Notification,

    Banner,

    Modal,

    ModalBlocking,

    Silent,
    ;

    companion object {
        fun fromWire(value: String?): MercurePresentation? {
            return when (value?.trim()?.lowercase()) {
                "toast" -> Toast
                "notification", "push" -> Notification
                "banner" -> Banner
                "modal", "dialog" -> Modal
                "modal_blocking" -> ModalBlocking
                "silent", "none" -> Silent
                else -> null
            }
        }
    }
}
