/*
 * Holds one channel choice (a type number, channel, resolution and ratio) that compares and hashes
 * by all four fields and converts itself to a ContentValues row for the ChannelSelection table.
 * ChannelSelectionDao builds one before each insert and one per row read back.
 */
package app.cache

import android.content.ContentValues

/**
 * Holds channel selection model data.
 */
class ChannelSelection(
    private val type: Int,
    val channel: String,
    resolution: String,
    ratio: String
) {

    /**
     * Only this class can reassign it, and init is the sole place that does, so an instance's
     * equality and hash stay fixed once built.
     */
    var resolution: String
        private set
    var ratio: String
        private set

    init {
        this.resolution = resolution
        this.ratio = ratio
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is ChannelSelection) return false

        return type == other.type && channel == other.channel && resolution == other.resolution
                && ratio == other.ratio
    }

    /**
     * Folds all four fields with multiplier 31, matching equals. For example, type 2 starts result
     * at 2, which then becomes 62 plus the channel's hash, and so on.
     */
    override fun hashCode(): Int {
        var result = type
        result = 31 * result + channel.hashCode()
        result = 31 * result + resolution.hashCode()
        result = 31 * result + ratio.hashCode()
        return result
    }

    override fun toString(): String {
        return "ChannelSelectionModel(type=$type, channel=$channel, resolution=$resolution, ratio=$ratio)"
    }

    /**
     * Keys come from the companion column names, so this row lines up with the table that
     * ChannelSelectionDbHelper.onCreate creates.
     */
    fun toContentValues(): ContentValues {
        val values = ContentValues()
        values.put(COLUMN_NAME_TYPE, type)
        values.put(COLUMN_NAME_CHANNEL, channel)
        values.put(COLUMN_NAME_RESOLUTION, resolution)
        values.put(COLUMN_NAME_RATIO, ratio)
        return values
    }

    companion object {

        const val TABLE_NAME = "ChannelSelection"
        const val COLUMN_NAME_TYPE = "type"
        const val COLUMN_NAME_CHANNEL = "channel"
        const val COLUMN_NAME_RESOLUTION = "resolution"
        const val COLUMN_NAME_RATIO = "ratio"

    }

}
