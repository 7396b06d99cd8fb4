/*
 * Shows a dialog only while its hosting activity is alive, so a late show call logs an error
 * instead of crashing. show walks from the themed context wrapper to its base AppCompatActivity,
 * and skips the call when that activity is finishing or destroyed.
 */
package co.evrato.fancompanion.ui.views

import android.content.Context
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

open class BaseAlertDialog(context: Context, style: Int) : AlertDialog(context, style) {

    companion object {
        private val logTag = BaseAlertDialog::class.java.name
    }

    override fun show() {
        if (context is ContextThemeWrapper) {
            val contextWrapper = context as ContextThemeWrapper
            // A base context that is not an AppCompatActivity gives null, and then the dialog is
            // neither shown nor logged.
            val activity = contextWrapper.baseContext as? AppCompatActivity
            if (activity != null) {
                if (!activity.isFinishing && !activity.isDestroyed) {
                    try {
                        super.show()
                    } catch (exception: WindowManager.BadTokenException) {
                        Log.e(logTag, "Bad window token, you cannot show a dialog before an Activity is created or after it's hidden.", exception)
                    }
                } else {
                    Log.e(logTag, "failure show dialog activity is finishing or destroyed")
                }
            }
        }
    }
}
