/*
 * Gives the app file-system helpers: it finds the app data folder, deletes trees of files, saves,
 * loads and removes named files, and unpacks zip archives. The public methods that take only a
 * file name pass it to private overloads that resolve it against the shared dataDirPath, so that
 * variable must be set before they are called. unzip creates a target folder and writes each entry
 * into it after a canonical-path check. It then deletes the archive through deleteDirectory.
 * Failures are printed and returned as false or null, except that recursiveDeleteFile does not
 * catch exceptions.
 */
package jp.co.draralor.japantransit.common

import android.content.Context
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.ex.copyBufferedInputStreamToFile
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

object FileUtils {

    /**
     * Trims the trailing "files" segment from filesDir, so "/data/user/0/pkg/files" gives
     * "/data/user/0/pkg/", keeping the trailing separator that callers can append names to.
     */
    fun getDataDir(context: Context): String {
        val path = context.filesDir.toString()
        return path.substring(0, path.length - "files".length)
    }

    fun deleteDirectory(context: Context, path: String) {
        Logger.d("deleteDirectory $path")
        recursiveDeleteFile(context, File(path))
    }

    /**
     * Returns quietly when the path does not exist, deletes children depth-first, and then deletes
     * the node itself. A directory is only emptied before its own delete call, and this works for
     * a plain file too. The delete result is only logged and is not returned.
     */
    fun recursiveDeleteFile(context: Context, file: File) {
        if (!file.exists()) {
            return
        }
        if (file.isDirectory) {
            for (child in file.listFiles()) {
                recursiveDeleteFile(context, child)
            }
        }
        Logger.d("recursiveDeleteFile ${file.name} ${file.delete()}")
    }

    /**
     * Resolves filename against dataDirPath and returns false if writing fails.
     */
    @Suppress("unused")
    fun saveToFile(stream: BufferedInputStream, filename: String): Boolean {
        return saveToFile(stream, dataDirPath, filename)
    }

    /**
     * Returns null when the file cannot be opened, and otherwise hands the caller an open stream
     * that the caller must close.
     */
    @Suppress("unused")
    fun loadFromFile(filename: String): BufferedInputStream? {
        return loadFromFile(dataDirPath, filename)
    }

    /**
     * Returns false both when the file is missing and when the delete itself fails.
     */
    @Suppress("unused")
    fun deleteFile(filename: String): Boolean {
        return deleteFile(dataDirPath, filename)
    }

    /**
     * The input stream is closed on success and on both failure paths, so the caller must not
     * reuse it after this call.
     */
    private fun saveToFile(inputStream: BufferedInputStream, dirPath: String, filename: String): Boolean {
        val file = File(dirPath, filename)

        try {
            file.copyBufferedInputStreamToFile(inputStream)
            inputStream.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            try {
                inputStream.close()
            } catch (e0: Exception) {
                e0.printStackTrace()
            }

            return false
        } catch (e1: IOException) {
            e1.printStackTrace()
            try {
                inputStream.close()
            } catch (e0: Exception) {
                e0.printStackTrace()
            }

            return false
        }

        return true
    }

    private fun loadFromFile(dirPath: String, filename: String): BufferedInputStream? {
        val file = File(dirPath, filename)
        var result: BufferedInputStream? = null

        try {
            result = BufferedInputStream(FileInputStream(file))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e1: IOException) {
            e1.printStackTrace()
        }

        return result
    }

    private fun deleteFile(dirPath: String, filename: String): Boolean {
        val file = File(dirPath, filename)
        // The exists check makes a missing file report false without trying a delete.
        return when {
            file.exists() -> {
                file.delete()
            }
            else -> {
                false
            }
        }
    }

    /**
     * Returns true only after every entry is written and the archive is deleted. dirPath is joined
     * to names by plain string concatenation, so it must end with a separator.
     */
    fun unzip(context: Context, dirPath: String, fileName: String, dirName: String): Boolean {
        var baseDir = dirName
        // Input that is empty, or a name without ".zip", skips all work and falls through to
        // false.
        if (dirPath.isNotEmpty() && fileName.isNotEmpty() && fileName.contains(".zip")) {
            if (baseDir.isEmpty()) {
                // Takes the text before the first dot as the folder name, so "routes.v2.zip"
                // splits to ["routes","v2","zip"] and yields "routes".
                baseDir = fileName.split(Regex("\\.")).slice(0..fileName.split(Regex("\\.")).indexOfLast { it.isNotEmpty() }).toTypedArray()[0]
            }
            val targetDir = File(dirPath + baseDir)
            // mkdir creates only this one level, so dirPath must already exist. The result is
            // logged whether the folder was created or was already present.
            Logger.i("$targetDir mkdir ${targetDir.mkdir()}")
            try {
                ZipInputStream(FileInputStream(dirPath + fileName)).use { zipInputStream ->
                var zipEntry = zipInputStream.nextEntry
                while (zipEntry != null) {
                    val outFile = File(targetDir, zipEntry.name)
                    // Throws when the entry's canonical path falls outside targetDir. The catch
                    // below then aborts extraction and returns false, leaving the entries written
                    // so far in place.
                    outFile.ensureZipPathSafety(targetDir)

                    if (!zipEntry.isDirectory) {
                        if (!outFile.parentFile.exists()) {
                            Logger.i("${outFile.parentFile} mkdir ${outFile.parentFile.mkdir()}")
                        }
                        FileOutputStream(outFile).use { fileOutputStream ->

                        val buffer = ByteArray(256)
                        var len = zipInputStream.read(buffer)
                        // read returns -1 at the end of the current entry, which ends the copy
                        // loop.
                        while (len > 0) {
                            fileOutputStream.write(buffer, 0, len)
                            len = zipInputStream.read(buffer)
                        }
                        fileOutputStream.close()
                        }
                    } else {
                        Logger.i("$outFile mkdir ${outFile.mkdir()}")
                    }
                    zipInputStream.closeEntry()
                    zipEntry = zipInputStream.nextEntry
                }
                zipInputStream.close()
                // Runs only after a complete pass. deleteDirectory also removes a single file, so
                // this deletes the archive.
                deleteDirectory(context, dirPath + fileName)
                // This is a non-local return out of the inline use block, so the stream is still
                // closed on the way out.
                return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }

    @Throws(IOException::class)
    private fun File.ensureZipPathSafety(outputDir: File) {
        val outputDirCanonicalPath = outputDir.canonicalPath
        val destinationCanonicalPath = this.canonicalPath
        if (destinationCanonicalPath != outputDirCanonicalPath &&
            !destinationCanonicalPath.startsWith(outputDirCanonicalPath + File.separator)) {
            throw Exception("Found Zip Path Traversal Vulnerability with " + destinationCanonicalPath)
        }
    }
}
