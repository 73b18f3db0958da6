/*
 * Keeps one shared SimpleDateFormat object per fixed pattern and offers helpers that format or
 * parse with a format the caller supplies. Callers get a format from a getter or property, then
 * pass it to formatNow, formatTime, formatDate, formatMillis, parse or parseToMillis. Parse
 * failures come back as null or 0 instead of exceptions. Most patterns use Locale.US; the two
 * patterns with Chinese unit characters use Locale.CHINESE.
 */
package app.common

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {
    /**
     * Used only as the log tag when parseToMillis fails.
     */
    private val TAG = "DateUtils"

    /**
     * Each format is built once, and every getter hands out that same object. Locale.US keeps the
     * output the same whatever the device's default locale is.
     */
    private val DATE_TIME_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    private val DATE_SLASH_FORMAT = SimpleDateFormat("yyyy/MM/dd", Locale.US)
    private val TIME_FORMAT = SimpleDateFormat("HH:mm", Locale.US)
    private val SLASH_MINUTE_FORMAT = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US)
    private val COMPACT_DATE_TIME_FORMAT = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
    private val COMPACT_MILLIS_FORMAT = SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US)
    private val SHORT_COMPACT_FORMAT = SimpleDateFormat("yyMMddHHmmss", Locale.US)
    private val COMPACT_DATE_FORMAT = SimpleDateFormat("yyyyMMdd", Locale.US)
    //y表示年(Year)，M表示月(Month)，用大写M，d表示日(Day)，H表示小时，m表示分钟，s是秒(Second)，S是毫秒(Millisecond)，w表示星期，z表示时区
    private val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    private val CHINESE_DATE_TIME_FORMAT = SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒",
            Locale.CHINESE)
    private val CHINESE_DATE_MINUTE_FORMAT = SimpleDateFormat("yyyy年MM月dd日HH时mm分", Locale.CHINESE)
    /**
     * Only letters are pattern symbols, so ":00" is copied as literal text. Formatting 14:37 gives
     * "14:00".
     */
    private val HOUR_FORMAT = SimpleDateFormat("HH:00", Locale.US)
    /**
     * Single-letter fields print without padding and parse with or without leading zeros, so
     * 09:07:03 formats as "9:7:3".
     */
    private val SLASH_LOOSE_FORMAT = SimpleDateFormat("yyyy/MM/dd H:m:s", Locale.US)
    /**
     * "SS" is the millisecond count padded to at least two digits, so 5 ms prints "05" and 123 ms
     * prints "123".
     */
    private val SLASH_MILLIS_FORMAT = SimpleDateFormat("yyyy/MM/dd,HH:mm:ss.SS", Locale.US)


    /**
     * A null date counts from the current time. Negative days move backwards, and Calendar.add
     * carries the change across month and year boundaries.
     */
    fun addDays(date: Date?, days: Int): Date {
        val cal = Calendar.getInstance()
        val base = date ?: Date()
        cal.time = base
        cal.add(Calendar.DATE, days)
        return cal.time
    }

    fun formatNow(sdf : SimpleDateFormat) : String {
        return sdf.format(Date())
    }

    fun formatTime(time: Date, sdf : SimpleDateFormat) : String {
        return sdf.format(time)
    }

    fun formatDate(date: Date, sdf : SimpleDateFormat) : String {
        return sdf.format(date)
    }

    /**
     * The getter is renamed because the default JVM name getDateTimeFormat would clash with the
     * function of that name below. Both return the same object.
     */
    @get:JvmName("dateTimeFormat")
    val dateTimeFormat: SimpleDateFormat get() = DATE_TIME_FORMAT

    @get:JvmName("compactDateFormat")
    val compactDateFormat: SimpleDateFormat get() = COMPACT_DATE_FORMAT

    @get:JvmName("dateFormat")
    val dateFormat: SimpleDateFormat get() = DATE_FORMAT

    fun getSlashMillisFormat() : SimpleDateFormat {
        return SLASH_MILLIS_FORMAT
    }

    fun getDateTimeFormat() : SimpleDateFormat {
        return DATE_TIME_FORMAT
    }

    fun getTimeFormat() : SimpleDateFormat {
        return TIME_FORMAT
    }

    fun getSlashDateFormat() : SimpleDateFormat {
        return DATE_SLASH_FORMAT
    }

    fun getSlashMinuteFormat() : SimpleDateFormat {
        return SLASH_MINUTE_FORMAT
    }

    fun getCompactDateFormat(): SimpleDateFormat {
        return COMPACT_DATE_FORMAT
    }

    fun getDateFormat() : SimpleDateFormat {
        return DATE_FORMAT
    }

    
    /**
     * millis is counted from the epoch. It is wrapped in a Date and formatted in the format's own
     * time zone.
     */
    fun formatMillis(millis: Long, sdf: SimpleDateFormat) : String {
        return sdf.format(Date(millis))
    }

    /**
     * Only ParseException is caught; any other exception still reaches the caller.
     */
    fun parse(date: String, format: SimpleDateFormat) : Date? {
        return try {
            format.parse(date)
        } catch (e: ParseException) {
            null
        }
    }

    /**
     * Failure and an input that parses to the epoch both give 0, so callers cannot tell them
     * apart. Failures are also logged, using the exception's message or, if there is none, its
     * class name.
     */
    fun parseToMillis(time: String, format: SimpleDateFormat) : Long {
        return try {
            val date = format.parse(time)
            date?.time?:0
        } catch (e: ParseException) {
            Logger.errorWithTag(TAG, e.message?:"${e.javaClass.name}")
            0L
        }
    }

}
