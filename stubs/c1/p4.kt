// Stand-in, under the app's build's name, for androidx.core's permission checks and requests.
package c1

import android.app.Activity
import android.content.Context

object p4 {
    fun a(context: Context, permission: String) = context.checkSelfPermission(permission)
    fun c(activity: Activity, permissions: Array<String>, requestCode: Int) = activity.requestPermissions(permissions, requestCode)
}
