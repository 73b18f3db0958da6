package org.dravenex.szmj.bean

/**
 * A picture ratio by name and its index in the ratio list.
 */
data class SwitchRatioModel(val name: String, val index: Int)
