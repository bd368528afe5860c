@file:JvmName("SettingsActivityKt")

package jp.co.draralor.japantransit.Settings

// for development
const val isDeveloperMode = false
