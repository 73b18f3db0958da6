package app.store

/**
 * Sealed, so the when in insert covers every subtype without an else branch.
 */
sealed class TableData
