package app.util

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import org.dravenex.szmj.MyApp

/**
 * 获取布尔类型的资源字符串值
 *
 * 此扩展函数通过调用getString2函数获取资源ID对应的字符串值，并将其与"true"进行比较
 * 最终返回一个布尔值
 *
 * 接收者为字符串资源ID
 * @return 字符串为"true"时返回true，否则返回false
 */
fun Int.getString2Boolean(): Boolean {
    // 通过资源ID获取字符串值，并将其转换为布尔类型
    return getString2() == "true"
}

//获取资源的属性
//id string 中的resId
fun Int.getString2(): String {
    // 通过ApplicationContext获取指定resId的字符串值
    return MyApp.instance.getString(this)
}

/**
 * 在SharedPreferences中放置资源键值对，支持多种数据类型。
 *
 * 接收者为资源ID，用于获取键名。
 * @param value 要保存的值，可以为String、Boolean、Int、Long或Float类型。
 *
 * @throws IllegalArgumentException 如果value的类型不被支持。
 */
fun Int.putResPref(value: Any) {
    // 获取应用的Context
    val context = MyApp.instance
    // 使用资源ID获取键名
    val key = context.getString(this)
    // 获取SharedPreferences实例，使用默认的偏好设置空间
    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    // 创建一个编辑器，用于修改偏好设置
    val editor = sharedPreferences.edit()
    // 根据value的类型，选择合适的编辑器方法保存值
    when (value) {
        is String -> editor.putString(key, value)
        is Boolean -> editor.putBoolean(key, value)
        is Int -> editor.putInt(key, value)
        is Long -> editor.putLong(key, value)
        is Float -> editor.putFloat(key, value)
        // 如果value类型不被支持，抛出异常
        else -> throw IllegalArgumentException("类型不被支持")
    }
    // 同步提交编辑的内容
    editor.commit()
    // 应用修改，使用apply()方法异步写入
    editor.apply()
}

/**
 * 将资源键值对放入Shared Preferences的扩展函数。
 *
 * @param getString 用作键名的字符串资源ID。
 * @param value 要放入Shared Preferences的值，可以是String、Boolean、Int、Long或Float类型。
 *
 * @throws IllegalArgumentException 如果值类型不受支持，则抛出异常。
 */
fun Context.putResPrefIn(
    getString: Int,
    value: Any
) {
    // The key comes from this Context's resources. Unsupported value types throw before commit, so
    // nothing is stored.
    val key: String = this.getString(getString)

    // 获取默认的Shared Preferences实例
    val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
    // 获取Shared Preferences编辑器实例
    val editor: SharedPreferences.Editor = sharedPreferences.edit()

    // 根据值的类型，将值放入Shared Preferences
    when (value) {
        is String -> editor.putString(key, value)
        is Boolean -> editor.putBoolean(key, value)
        is Int -> editor.putInt(key, value)
        is Long -> editor.putLong(key, value)
        is Float -> editor.putFloat(key, value)
        else -> throw IllegalArgumentException("类型不被支持")
    }

    // 提交更改
    editor.commit()
    // commit blocks the calling thread until the edits are written to disk.
    editor.apply()
}

/**
 * 在SharedPreferences中存储键值对
 *
 * @param key 要存储的键名
 * @param value 要存储的值，可以是String、Boolean、Int、Long或Float类型
 * @throws IllegalArgumentException 如果值的类型不受支持，则抛出异常
 */
fun Context.putPref(key: String, value: Any) {
    // 获取默认的SharedPreferences实例
    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
    // 创建SharedPreferences的编辑器实例
    val editor = sharedPreferences.edit()

    // 根据值的类型，选择相应的存储方法
    when (value) {
        is String -> editor.putString(key, value)
        is Boolean -> editor.putBoolean(key, value)
        is Int -> editor.putInt(key, value)
        is Long -> editor.putLong(key, value)
        is Float -> editor.putFloat(key, value)
        else -> throw IllegalArgumentException("类型不被支持")
    }

    // 提交编辑操作
    editor.commit()
    // The key is used as given, with no resource lookup. A put replaces any earlier value under
    // the key, whatever its type. Reading it with a getter of another type throws
    // ClassCastException.
    editor.apply()
}

/**
 * 根据传入的值的类型将键值对存储到SharedPreferences中的默认位置。
 *
 * @param key 存储在SharedPreferences中的键。
 * @param value 要存储的值，可以是String、Boolean、Int、Long或Float类型。
 *
 * @throws IllegalArgumentException 如果value的类型不被支持，则抛出异常。
 */
fun putPrefDefault(key: String, value: Any) {
    // 获取默认的SharedPreferences对象
    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApp.instance)
    // 获取SharedPreferences.Editor对象以修改SharedPreferences
    val editor = sharedPreferences.edit()

    // 根据value的类型，将值存储到SharedPreferences中
    when (value) {
        is String -> editor.putString(key, value)
        is Boolean -> editor.putBoolean(key, value)
        is Int -> editor.putInt(key, value)
        is Long -> editor.putLong(key, value)
        is Float -> editor.putFloat(key, value)
        else -> throw IllegalArgumentException("类型不被支持")
    }

    // 提交并应用更改
    editor.commit()
    // Uses the application instance, so no Context is needed. All these helpers share the same
    // default store, so equal keys overwrite each other.
    editor.apply()
}

/**
 * The helpers above, for callers that name them through an object.
 */
object PrefUtils {
    fun getBoolean(resId: Int): Boolean = resId.getString2Boolean()

    fun putResPref(resId: Int, value: Any) = resId.putResPref(value)

    fun putResPrefIn(context: Context, resId: Int, value: Any) = context.putResPrefIn(resId, value)

    fun putPref(context: Context, key: String, value: Any) = context.putPref(key, value)

    fun putPrefDefault(key: String, value: Any) = app.util.putPrefDefault(key, value)
}
