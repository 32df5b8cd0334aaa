package indi.shinado.piping.account

import android.content.Context
import com.google.gson.Gson

/**
 * The signed-in user, kept as JSON under "user" in prefs "account"; null while nobody is signed
 * in.
 */
class UserManager(context: Context) {

    private val prefs = context.getSharedPreferences("account", Context.MODE_PRIVATE)

    val user: UserInfo?
        get() = prefs.getString("user", null)?.let { Gson().fromJson(it, UserInfo::class.java) }
}
