/*
 * Turns a string into hex by XOR with a keystream from a linear congruential generator seeded from
 * a password and a random root. Encryption folds the password's digit string together with the
 * root into a seed, writes each character as two hex digits and appends the root as eight hex
 * digits. Decryption reads that trailer back and replays the same keystream. encrypt pairs with
 * decrypt, and encryptRandomized pairs with decryptIndexed, because each pair takes the
 * multiplier's digits at different offsets.
 */
package app.common

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.roundToLong

object PasswordCipher {
    fun decrypt(pwd: String, value: String): String {
        if (value.length < 8) {
            Logger.print("!!! ERROR in DE: ${value.length}")
            return ""
        }
        // Joins the decimal character codes together, so pwd "ab" gives 9798.
        var codeStr = ""
        for (x in pwd.indices) {
            codeStr += pwd[x].code.toString()
        }

        // Samples five digits div apart, starting at index 0. For "979899", div is 1 and r5 is
        // 97989. For "9798", div is 0, every sample is index 0 and r5 is 99999. An empty pwd
        // leaves r5 empty, so toInt throws.
        val div = floor(codeStr.length.toDouble() / 5).toInt()
        var r5 = ""
        for (x in 0..4) {
            val p = x * div
            if (p < codeStr.length) {
                r5 += (codeStr[p].toString())
            }
        }
        val s = r5.toInt().toLong()

        val pwdlen = pwd.length
        // Rounding half the length gives the same increment as encrypt's ceil for every length: 3
        // characters give 2, and 4 give 2.
        val k = (pwdlen.toFloat() / 2.0f).roundToLong()
        val m = (2.0.pow(31) - 1).toInt() // prime

        // The last eight hex digits hold the root that encrypt wrote, and the rest is ciphertext.
        val cr: Long = value.substring(value.length - 8).toLong(16) //8 char
        val data = value.substring(0, value.length - 8)

        // fold the seed down to at most 10 digits
        var base10 = "$codeStr$cr"
        // Adds the first ten digits to the rest until ten digits remain, so 979812345678 becomes
        // 9798123456 + 78 = 9798123534.
        while (base10.length > 10) {
            base10 = base10.substring(0, 10).toLong()
                .plus(base10.substring(10, base10.length).toLong()).toString()
        }
        val b = base10.toLong()

        // A seed of at most 9999999999 times s of at most 99999 stays near 1e15, within Long
        // range.
        var rnd: Long = (b * s + k.toLong()) % m.toLong()

        var result = ""
        var x = 0
        // Reads two hex digits per character, so data must have even length or substring throws;
        // empty data gives an empty result.
        while (x <= (data.length - 1)) {
            val hx = data.substring(x, x + 2)
            val l = hx.toInt(16)
            // rnd lies in 0 until m, so the mask lies in 0..254.
            val rm = floor(rnd.toDouble() / m * 255).toInt()
            result += (l xor rm).toChar().toString()
            rnd = ((rnd * s + k.toLong()) % m.toLong())
            x += 2
        }
        return result
    }

    fun decryptIndexed(pwd: String, value: String): String {
        if (value.length < 8) {
            Logger.print("!!! ERROR in DE: ${value.length}")
            return ""
        }
        var codeStr = ""
        for (x in pwd.indices) {
            codeStr += pwd[x].code.toString()
        }

        val div = floor(codeStr.length.toDouble() / 5).toInt()
        var r5 = ""
        // Samples at offsets 1*div through 5*div and skips any offset past the end, so "979899"
        // gives 79899 instead of decrypt's 97989.
        for (x in 1..5) {
            val p = x * div
            if (p < codeStr.length) {
                r5 += (codeStr[p].toString())
            }
        }
        val s = r5.toInt().toLong()

        val pwdlen = pwd.length
        val k = (pwdlen.toFloat() / 2.0f).roundToLong()
        val m = (2.0.pow(31) - 1).toInt() // prime

        val cr: Long = value.substring(value.length - 8).toLong(16) //8 char
        val data = value.substring(0, value.length - 8)

        // fold the seed down to at most 10 digits
        var base10 = "$codeStr$cr"
        while (base10.length > 10) {
            base10 = base10.substring(0, 10).toLong()
                .plus(base10.substring(10, base10.length).toLong()).toString()
        }
        val b = base10.toLong()

        var rnd: Long = (b * s + k.toLong()) % m.toLong()

        var result = ""
        var x = 0
        while (x <= (data.length - 1)) {
            val hx = data.substring(x, x + 2)
            val l = hx.toInt(16)
            val rm = floor(rnd.toDouble() / m * 255).toInt()
            result += (l xor rm).toChar().toString()
            rnd = ((rnd * s + k.toLong()) % m.toLong())
            x += 2
        }
        return result
    }

    fun encrypt(pwd: String, value: String): String {
        var codeStr = ""
        for (x in pwd.indices) {
            codeStr += pwd[x].code.toString()
        }
        val div = floor(codeStr.length.toDouble() / 5).toInt()
        var r5 = ""
        for (x in 0..4) {
            val p = x * div
            if (p < codeStr.length) {
                r5 += (codeStr[p].toString())
            }
        }
        val s = r5.toInt().toLong()

        val pwdlen = pwd.length
        val k = ceil(pwdlen.toFloat() / 2.0f).toLong()
        val m = 2.0.pow(31).toLong() - 1 // prime

        // Returns an empty string when the multiplier is 0 or 1.
        if (s < 2) {
            return ""
        }

        // The root lies in 0..99999999, which always fits the eight hex digits of the trailer.
        val rootCr = (Math.random() * 1000000000).roundToInt() % 100000000
        // fold the seed down to at most 10 digits
        var strCr = "$codeStr$rootCr"
        while (strCr.length > 10) {
            strCr = strCr.substring(0, 10).toLong()
                .plus(strCr.substring(10, strCr.length).toLong()).toString()
        }
        val b = strCr.toLong()

        var rnd = (b * s + k) % m

        var result = ""
        for (x in 0..value.length - 1) {
            val rm = floor(rnd.toDouble() / m * 255).toInt()
            val char = value[x].code

            val rst = (char xor rm)
            // Pads values below 16 to two digits so that decryption's fixed two-digit reads stay
            // aligned; 10 becomes 0a.
            if (rst < 16) {
                result += "0"
                result += rst.toString(16)
            } else {
                result += rst.toString(16)
            }
            rnd = ((rnd * s + k) % m)
        }
        var hexRoot = rootCr.toString(16)
        // Left-pads the root to eight digits, so 255 becomes 000000ff.
        while (hexRoot.length < 8) {
            hexRoot = "0$hexRoot"
        }
        result += hexRoot
        return result
    }

    fun encryptRandomized(pwd: String, value: String): String {
        var codeStr = ""
        for (x in pwd.indices) {
            codeStr += pwd[x].code.toString()
        }
        val div = floor(codeStr.length.toDouble() / 5).toInt()
        var r5 = ""
        // Uses the same offsets as decryptIndexed, so only that method reverses this output.
        for (x in 1..5) {
            val p = x * div
            if (p < codeStr.length) {
                r5 += (codeStr[p].toString())
            }
        }
        val s = r5.toInt().toLong()

        val pwdlen = pwd.length
        val k = ceil(pwdlen.toFloat() / 2.0f).toLong()
        val m = 2.0.pow(31).toLong() - 1 // prime

        if (s < 2) {
            return ""
        }

        val rootCr = (Math.random() * 1000000000).roundToInt() % 100000000
        // fold the seed down to at most 10 digits
        var strCr = "$codeStr$rootCr"
        while (strCr.length > 10) {
            strCr = strCr.substring(0, 10).toLong()
                .plus(strCr.substring(10, strCr.length).toLong()).toString()
        }
        val b = strCr.toLong()

        var rnd = (b * s + k) % m

        var result = ""
        for (x in 0..value.length - 1) {
            val rm = floor(rnd.toDouble() / m * 255).toInt()
            val char = value[x].code

            val rst = (char xor rm)
            if (rst < 16) {
                result += "0"
                result += rst.toString(16)
            } else {
                result += rst.toString(16)
            }
            rnd = ((rnd * s + k) % m)
        }
        var hexRoot = rootCr.toString(16)
        while (hexRoot.length < 8) {
            hexRoot = "0$hexRoot"
        }
        result += hexRoot
        return result
    }
}
