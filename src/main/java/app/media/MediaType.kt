/*
 * Two kinds of list row: category rows and ordinary rows.
 */
package app.media

enum class MediaType {
    VIEW_HOLDER_TYPE_CATEGORY,
    VIEW_HOLDER_TYPE_COMMON
}
