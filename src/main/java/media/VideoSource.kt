package media

/**
 * What a player plays: a title and the media's URL.
 */
data class VideoSource(val title: String, val url: String)
