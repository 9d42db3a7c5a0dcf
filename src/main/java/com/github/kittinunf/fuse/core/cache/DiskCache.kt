/*
 * Stores each entry as one UTF-8 JSON document at index 0 of the DiskLruStore, keyed by the
 * caller's safe key. put encodes and commits, aborting on any error; getTimestamp and get both
 * decode the whole entry through readEntry and return one field.
 */
package com.github.kittinunf.fuse.core.cache

import builtins.byteArraySerializer
import jsonformat.JsonFormat
import lrucache.DiskLruStore
import java.io.File
import java.nio.charset.Charset

internal class DiskCache private constructor(private val disk: DiskLruStore) : Cache {

    private val json = JsonFormat

    private fun readEntry(safeKey: String): Entry<ByteArray>? {
        val editor = disk.get(safeKey)
        // A missing key gives null, so getTimestamp and get also return null.
        editor ?: return null

        val bytes = editor.use { snapshot ->
            val inputStream = snapshot.getInputStream(0)
            inputStream.use { it.readBytes() }
        }
        val contentValue = String(bytes, Charsets.UTF_8)

        // Uses the same Entry serializer as put, so what put writes is what this decodes.
        return json.decode(Entry.serializer(byteArraySerializer()), contentValue)
    }

    override fun getTimestamp(safeKey: String): Long? {
        return readEntry(safeKey)?.timestamp
    }

    override fun put(safeKey: String, entry: Entry<ByteArray>) {
        val editor = disk.edit(safeKey)
        try {
            editor.newOutputStream(0).use { it.write(json.encode(Entry.serializer(byteArraySerializer()), entry).toByteArray(Charsets.UTF_8)) }
            editor.commit()
        } catch (e: Throwable) {
            // Abort before rethrowing so the failed edit is never committed.
            editor.abort()
            throw e
        }
    }

    override fun get(safeKey: String): ByteArray? {
        return readEntry(safeKey)?.value
    }

    override fun remove(safeKey: String): Boolean {
        return disk.remove(safeKey)
    }

    companion object {

        fun open(cacheDir: String, uniqueName: String, sizeLimit: Long): DiskCache {
            // For example, cacheDir "/tmp/c" and uniqueName "img" give /tmp/c/img.
            val file = File(cacheDir).resolve(uniqueName)
            val disk = DiskLruStore.open(file, 1, 1, sizeLimit)
            return DiskCache(disk)
        }
    }
}
