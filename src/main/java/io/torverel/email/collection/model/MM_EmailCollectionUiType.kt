/*
 * Lists the screens that can show email collection, each with a string name.
 */
package io.torverel.email.collection.model

/**
 * In each constant, typeName matches the constant's own name.
 */
enum class MM_EmailCollectionUiType(val typeName: String) {
    ONBOARDING("ONBOARDING"),
    IN_APP("IN_APP"),
    IN_APP_DIALOG("IN_APP_DIALOG"),
    PRE_DISCOUNT("PRE_DISCOUNT"),
}
