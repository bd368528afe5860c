/*
 * Holds a shared buffer-size constant and the mutable data folder path that FileUtils reads.
 */
@file:JvmName("FileUtilsKt")

package jp.co.draralor.japantransit.common

const val DEFAULT_BUFFER_SIZE = 8192
var dataDirPath = ""
