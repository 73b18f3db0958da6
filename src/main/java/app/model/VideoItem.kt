/*
 * Lets app code refer to media.VideoSource by the name VideoItem.
 */
package app.model

typealias VideoItem = media.VideoSource
