package org.dravenex.szmj.bean

/**
 * A stream of a channel: its name (the resolution) and URL.
 */
data class SwitchVideoModel(val name: String, val url: String)
