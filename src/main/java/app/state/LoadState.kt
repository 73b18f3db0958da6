/*
 * Two loading stages: still loading, and finished.
 */
package app.state

enum class LoadState {
    LOADING,
    LOADED
}
