/*
 * Stores a few app settings in the private SharedPreferences file "prefs", one delegated property
 * per key. The Pref delegate uses the property's own name as the key. Reading falls back to a
 * default. Writing goes through apply, which saves in the background.
 */
package com.exceed.newsapplication.helper

import android.content.Context
import android.content.SharedPreferences
import kotlin.reflect.KProperty

class Prefs(context: Context) {
    private val prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)

    var more_app by Pref(prefs, "")
    var intertitial_interval by Pref(prefs, 3)
    var admob_banner by Pref(prefs, "")
    var admob_interstitial by Pref(prefs, "")
    var admob_native by Pref(prefs, "")
    var unity_game_id by Pref(prefs, "")
    var unity_test_mode by Pref(prefs, false)
    var privacy_policy by Pref(prefs, false)
}

private class Pref<T>(val prefs: SharedPreferences, val default: T) {
    /**
     * A missing key gives the default. For example, intertitial_interval reads 3 until something
     * writes it.
     */
    operator fun getValue(thisRef: Any, property: KProperty<*>) = prefs.all[property.name] as T? ?: default

    operator fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        val editor = prefs.edit()
        // Only Int, Boolean and String are written, and the default's type decides which branch a
        // property takes.
        when (value) {
            is Int -> editor.putInt(property.name, value)
            is Boolean -> editor.putBoolean(property.name, value)
            else -> editor.putString(property.name, value as String)
        }
        editor.apply()
    }
}
