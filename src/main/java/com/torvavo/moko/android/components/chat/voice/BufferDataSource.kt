/*
 * Lets MediaPlayer read audio from an in-memory byte array by copying the requested ranges out of
 * it.
 */
package com.torvavo.moko.android.components.chat.voice

import android.media.MediaDataSource

internal class BufferDataSource(private val baseData: ByteArray) : MediaDataSource() {
    @Synchronized
    override fun close() = Unit

    override fun getSize() = baseData.size.toLong()

    override fun readAt(srcPosition: Long, buffer: ByteArray, dstOffset: Int, size: Int): Int {
        val length = getSize()
        if (srcPosition >= length) return -1

        var count = size
        // Clamps reads past the end: with 100 bytes, position 90 and size 20 copy and return 10.
        if (count + srcPosition > length) {
            count = (length - srcPosition).toInt()
        }

        System.arraycopy(baseData, srcPosition.toInt(), buffer, dstOffset, count)

        return count
    }
}
