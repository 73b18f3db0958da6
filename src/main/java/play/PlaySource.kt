/*
 * Lets code in the play package refer to media.VideoSource as PlaySource.
 */
package play

typealias PlaySource = media.VideoSource
