/*
 * Lets any nullable string, a null receiver included, be turned into a Uri through UriParser.
 */
package extensions

import android.net.Uri
import app.util.UriParser

fun String?.parse(): Uri? = UriParser.parse(this)
