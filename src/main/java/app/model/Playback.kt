package app.model

/**
 * A row of playback_audio or playback_video: how far a track or video was played.
 */
data class Playback(
    var id: Int = 0,
    val title: String = "",
    val subtitle: String = "",
    val url: String = "",
    var duration: Long = 0,
    var position: Long = 0
)
