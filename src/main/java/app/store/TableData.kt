package app.store

/**
 * Sealed, so the when in insert2 covers every subtype without an else branch.
 */
sealed class TableData
