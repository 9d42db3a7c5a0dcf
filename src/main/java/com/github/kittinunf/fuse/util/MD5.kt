/*
 * Returns the MD5 digest of the string's UTF-8 bytes as lowercase hex, two digits per byte.
 */
package com.github.kittinunf.fuse.util

import java.security.MessageDigest

internal fun String.md5(): String {
    val md = MessageDigest.getInstance("MD5")
    return md.digest(toByteArray())
        .joinToString("") {
            java.lang.String.format("%02x", (it))
        }
}
