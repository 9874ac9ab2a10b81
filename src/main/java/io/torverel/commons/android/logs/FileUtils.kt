/*
 * Byte-level file helpers: one copies a file whole, the other drops about the first megabyte of a
 * file by rewriting the rest through a temp file beside it.
 */
package io.torverel.commons.android.logs

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object FileUtils {
    @Throws(IOException::class)
    fun copy(src: File?, dst: File?) {
        val inStream: InputStream = FileInputStream(src)
        val outStream: OutputStream = FileOutputStream(dst)
        val buf = ByteArray(1024)
        var len: Int
        // read returns -1 at end of file, which ends the loop; the destination is overwritten, not
        // appended to.
        while (inStream.read(buf).also { len = it } > 0) {
            outStream.write(buf, 0, len)
        }
        inStream.close()
        outStream.close()
    }

    fun delete1MB(src: File) {
        val dst = File(src.parentFile, "temp")
        try {
            val inStream: InputStream = FileInputStream(src)
            val outStream: OutputStream = FileOutputStream(dst)
            val buf = ByteArray(1024)
            var bytesRead: Int
            var len: Int
            bytesRead = 0
            while (inStream.read(buf).also { len = it } > 0) {
                bytesRead += len
                // Whole chunks are skipped until the running count passes 1,000,000; with full
                // 1024-byte reads, 976 chunks (999,424 bytes) are dropped and the 977th, reaching
                // 1,000,448, is the first kept.
                if (bytesRead > 1000000) {
                    outStream.write(buf, 0, len)
                }
            }
            inStream.close()
            outStream.close()
            src.delete()
            dst.renameTo(src)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
