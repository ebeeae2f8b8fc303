/*
 * Backs typed properties with SharedPreferences: each factory returns a delegate that maps a
 * Kotlin property to a key, reads it with a default and writes it with apply(). All delegates of
 * one subclass share one prefs file. Every write through a property's setter notifies the
 * registered listeners with that property. pref() stores any type as Gson JSON, and the liveData
 * wrappers expose a delegate as a MutableLiveData that loads once and saves each later value set
 * on it.
 */
package ir.co.quaberex.dastine.util

import android.content.Context
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import ir.co.quaberex.dastine.services.ApplicationLoader
import java.lang.reflect.Type
import kotlin.reflect.KProperty

abstract class PrefsWrapper {
    /**
     * Opened on first use, so ApplicationLoader.appContext must be set before any property is
     * read; the file name joins the package and the subclass name, e.g. "<package>.KtPrefs", which
     * gives each subclass its own file.
     */
    val prefs by lazy {
        ApplicationLoader.appContext.getSharedPreferences(
            "${ApplicationLoader.appContext.packageName}.${javaClass.simpleName}",
            Context.MODE_PRIVATE
        )
    }

    private val context: Context
        get() = ApplicationLoader.appContext

    val gson = Gson()

    /**
     * Notified in insertion order by onPrefChanged after each write through a delegate's setValue
     * operator.
     */
    private val listeners = arrayListOf<SharedPrefsListener>()
    fun addListener(sharedPrefsListener: SharedPrefsListener) = listeners.add(sharedPrefsListener)
    fun removeListener(sharedPrefsListener: SharedPrefsListener) =
        listeners.remove(sharedPrefsListener)

    fun clearListeners() {
        listeners.clear()
    }

    private fun onPrefChanged(property: KProperty<*>) {
        listeners.forEach { it.onSharedPrefChanged(property) }
    }

    fun Any.getJson(): String {
        return gson.toJson(this)
    }

    inline fun <reified T> String.fromJson(): T? {
        return fromJson(T::class.java)
    }

    /**
     * Any Gson exception becomes null, so corrupt stored JSON reads as missing instead of
     * throwing.
     */
    fun <T> String.fromJson(cls: Type): T? {
        return try {
            gson.fromJson(this, cls)
        } catch (ignored: Exception) {
            null
        }
    }

    /**
     * The key is resolved lazily: a null prefKey is replaced by the property name on the first
     * read or write and then kept, so later accesses reuse it.
     */
    abstract inner class NullablePrefDelegate<T>(var prefKey: String?) {
        abstract fun getValue(preferencesKey: String): T?
        abstract fun setValue(preferencesKey: String, value: T?)
        operator fun getValue(o: Any?, property: KProperty<*>): T? {
            prefKey = prefKey ?: property.name
            return getValue(prefKey ?: property.name)
        }

        operator fun setValue(o: Any?, property: KProperty<*>, value: T?) {
            prefKey = prefKey ?: property.name
            setValue(prefKey ?: property.name, value)
            // Runs after the store call even when the value is unchanged, and apply() may not have
            // reached disk yet.
            onPrefChanged(property)
        }
    }

    abstract inner class NonNullPrefDelegate<T>(var prefKey: String?) {
        abstract fun getValue(preferencesKey: String): T
        abstract fun setValue(preferencesKey: String, value: T)
        operator fun getValue(o: Any?, property: KProperty<*>): T {
            prefKey = prefKey ?: property.name
            return getValue(prefKey ?: property.name)
        }

        operator fun setValue(o: Any?, property: KProperty<*>, value: T) {
            prefKey = prefKey ?: property.name
            setValue(prefKey ?: property.name, value)
            onPrefChanged(property)
        }
    }

    /**
     * Stores values as JSON strings; null is stored as an empty string.
     */
    inline fun <reified T> pref(defaultValue: T? = null, key: String? = null) =
        object : NullablePrefDelegate<T>(key) {
            override fun getValue(preferencesKey: String): T? {
                val value = prefs.getString(preferencesKey, "")
                // An empty or unparsable string gives null from fromJson, so it reads as
                // defaultValue.
                return if (value != null) value.fromJson<T>() ?: defaultValue else defaultValue
            }

            override fun setValue(preferencesKey: String, value: T?) {
                prefs.edit()
                    .putString(preferencesKey, if (value != null) value.getJson() else "").apply()
            }
        }

    /**
     * Primitive delegates return defaultValue when the key is absent; the stored type must match
     * the getter, or SharedPreferences throws.
     */
    fun booleanPref(defaultValue: Boolean = false, key: String? = null) =
        object : NonNullPrefDelegate<Boolean>(key) {
            override fun getValue(preferencesKey: String): Boolean =
                prefs.getBoolean(preferencesKey, defaultValue)

            override fun setValue(preferencesKey: String, storedValue: Boolean) =
                prefs.edit().putBoolean(preferencesKey, storedValue).apply()
        }

    fun intPref(defaultValue: Int = 0, key: String? = null) =
        object : NonNullPrefDelegate<Int>(key) {
            override fun getValue(preferencesKey: String): Int =
                prefs.getInt(preferencesKey, defaultValue)

            override fun setValue(preferencesKey: String, storedValue: Int) =
                prefs.edit().putInt(preferencesKey, storedValue).apply()
        }

    fun longPref(defaultValue: Long = 0, key: String? = null) =
        object : NonNullPrefDelegate<Long>(key) {
            override fun getValue(preferencesKey: String): Long =
                prefs.getLong(preferencesKey, defaultValue)

            override fun setValue(preferencesKey: String, storedValue: Long) =
                prefs.edit().putLong(preferencesKey, storedValue).apply()
        }



    fun floatPref(defaultValue: Float = 0f, key: String? = null) =
        object : NonNullPrefDelegate<Float>(key) {
            override fun getValue(preferencesKey: String): Float =
                prefs.getFloat(preferencesKey, defaultValue)

            override fun setValue(preferencesKey: String, storedValue: Float) =
                prefs.edit().putFloat(preferencesKey, storedValue).apply()
        }

    /**
     * Setting null stores null, which SharedPreferences treats as removing the key, so the next
     * read returns defaultValue.
     */
    fun stringPref(defaultValue: String? = null, key: String? = null) =
        object : NullablePrefDelegate<String>(key) {
            override fun getValue(preferencesKey: String): String? =
                prefs.getString(preferencesKey, defaultValue)

            override fun setValue(preferencesKey: String, storedValue: String?) =
                prefs.edit().putString(preferencesKey, storedValue).apply()
        }

    fun stringSetPref(defaultValue: MutableSet<String> = hashSetOf(), key: String? = null) =
        object : NullablePrefDelegate<MutableSet<String>>(key) {
            override fun getValue(preferencesKey: String): MutableSet<String>? =
                prefs.getStringSet(preferencesKey, defaultValue)

            override fun setValue(preferencesKey: String, storedValue: MutableSet<String>?) =
                prefs.edit().putStringSet(preferencesKey, storedValue).apply()
        }

    /**
     * Holds one MutableLiveData per delegate instance; setting it persists the value through
     * innerValue directly, so SharedPrefsListener is not notified.
     */
    inner class NullableLiveDataPrefDelegate<T>(var innerValue: NullablePrefDelegate<T>) {
        /**
         * Stays false until the first getValue loads the stored value, so that load is not written
         * back.
         */
        private var isInitialized = false
        private val liveData: MutableLiveData<T> = object : MutableLiveData<T>() {
            override fun setValue(value: T) {
                if (isInitialized)
                    innerValue.prefKey?.let {
                        innerValue.setValue(it, value)
                    }
                // The value is stored before super dispatches it to observers.
                super.setValue(value)
            }
        }

        operator fun getValue(o: Any?, property: KProperty<*>): MutableLiveData<T> {
            if (innerValue.prefKey == null) innerValue.prefKey = property.name
            if (!isInitialized) {
                // A null stored value leaves the LiveData without a value.
                innerValue.getValue(innerValue.prefKey ?: property.name)?.let {
                    // Off the main thread the value is posted and applied later, after
                    // isInitialized is true, so it then passes through the store step in setValue.
                    liveData.setOrPostValue(it)
                }
                isInitialized = true
            }

            return liveData
        }
    }

    inner class NonNullLiveDataPrefDelegate<T : Any>(var innerValue: NonNullPrefDelegate<T>) {
        private var isInitialized = false
        private val liveData: MutableLiveData<T> = object : MutableLiveData<T>() {
            override fun setValue(value: T) {
                if (isInitialized)
                    innerValue.prefKey?.let {
                        innerValue.setValue(it, value)
                    }
                super.setValue(value)
            }
        }

        operator fun getValue(o: Any?, property: KProperty<*>): MutableLiveData<T> {
            // Same key rule as the plain delegates: the property name is used when no explicit key
            // was given.
            if (innerValue.prefKey == null) innerValue.prefKey = property.name
            if (!isInitialized) {
                liveData.setOrPostValue(innerValue.getValue(innerValue.prefKey ?: property.name))
                isInitialized = true
            }

            return liveData
        }
    }

    /**
     * MutableLiveData.setValue may only run on the main thread, so other threads post instead.
     */
    private fun <T> MutableLiveData<T>.setOrPostValue(value: T) {
        if (Looper.getMainLooper() == Looper.myLooper())
            setValue(value)
        else
            postValue(value)
    }

    /**
     * The overload is chosen by delegate kind, e.g. liveData(intPref()) gives the non-null wrapper
     * and liveData(stringPref()) the nullable one.
     */
    fun <T : Any> liveData(nonNullInnerPrefs: NonNullPrefDelegate<T>) =
        NonNullLiveDataPrefDelegate(nonNullInnerPrefs)

    fun <T> liveData(nullablePrefs: NullablePrefDelegate<T>) =
        NullableLiveDataPrefDelegate(nullablePrefs)

    /**
     * Receives the KProperty of each delegated write; its name equals the key unless an explicit
     * key was given.
     */
    interface SharedPrefsListener {
        fun onSharedPrefChanged(property: KProperty<*>)
    }


}
