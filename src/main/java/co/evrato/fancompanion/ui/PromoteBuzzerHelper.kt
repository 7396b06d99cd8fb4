/*
 * Shows a one-time promotional popup for a buzzer element and remembers which elements have
 * already had it, stored through PrefsTools under key_promote_buzzer_state. show reads the
 * element's image, texts and skin key, skips elements that are already marked or whose skin does
 * not exist, and passes the rest to showDialog. showDialog posts a DialogRunnable to the
 * HomeActivity UI thread. The runnable replaces any open dialog, builds the custom layout, marks
 * the element as shown and tracks a view event. The object holds one dialog and its element id, so
 * there is only one promote popup at a time, and dismiss(idElement) closes it only for the
 * matching element.
 */
package co.evrato.fancompanion.ui

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import co.evrato.fancompanion.R
import co.evrato.fancompanion.RMApplication
import co.evrato.fancompanion.lvis.LViSBridge
import co.evrato.fancompanion.model.PromoteBuzzerPopup
import co.evrato.fancompanion.model.PromoteBuzzerState
import co.evrato.fancompanion.services.analytics.AnalyticsTracking
import co.evrato.fancompanion.util.BuzzerHelper
import co.evrato.fancompanion.util.GlobalHelper
import co.evrato.mercury.MLog
import co.evrato.mercury.tools.GsonTools
import co.evrato.mercury.tools.PrefsTools
import com.squareup.picasso.Picasso
import uk.co.evrato.lvis.model.elements.base.Element

object PromoteBuzzerHelper {
    val TAG: String = "PromoteBuzzerHelper"

    /**
     * The current dialog and the element it belongs to are shared by every caller of this
     * singleton. DialogRunnable sets them and dismiss clears them.
     */
    private var mAlertDialog: AlertDialog? = null
    private var mCurrentElementId: String? = null

    @SuppressLint("UseSparseArrays")
    fun isAlreadyShowed(elementId: String): Boolean {
        var isShowed = false
        // The stored value is PromoteBuzzerPopup JSON whose elements map goes from element id to
        // PromoteBuzzerState. An empty value, a null map or an unknown id all count as not shown.
        val promoteBuzzerJsonRead = PrefsTools.readString("key_promote_buzzer_state")
        MLog.d(TAG, "isAlreadyShowed promoteBuzzerJsonRead = $promoteBuzzerJsonRead")

        if(!TextUtils.isEmpty(promoteBuzzerJsonRead)) {
            // fromJson returns null for the JSON literal null, which falls back to an empty popup.
            // A Gson syntax error propagates to the caller.
            val promoteBuzzerPopup = GsonTools.getGson().fromJson(promoteBuzzerJsonRead, PromoteBuzzerPopup::class.java) ?: PromoteBuzzerPopup()
            val elementHashMap = promoteBuzzerPopup.elements ?: HashMap()
            val promoteBuzzerState: PromoteBuzzerState? = elementHashMap[elementId]
            if (promoteBuzzerState != null) {
                isShowed = promoteBuzzerState.isShowed
            }
        }
        return isShowed
    }

    fun isDialogShowing() : Boolean {
        return if(mAlertDialog != null && mAlertDialog!!.isShowing) {
            true
        } else {
            false
        }
    }

    @SuppressLint("UseSparseArrays")
    fun markAsShowed(elementId: String) {
        // Each call overwrites this element's entry with isShowed true and the current time in
        // milliseconds. Entries for other elements survive because the whole map is read, updated
        // and written back.
        val promoteBuzzerState = PromoteBuzzerState(true, System.currentTimeMillis())

        val promoteBuzzerJsonRead = PrefsTools.readString("key_promote_buzzer_state")
        MLog.d(TAG, "markAsShowed promoteBuzzerJsonRead = $promoteBuzzerJsonRead")

        var promoteBuzzerPopup: PromoteBuzzerPopup =
                if (!TextUtils.isEmpty(promoteBuzzerJsonRead)) {
                    GsonTools.getGson().fromJson(promoteBuzzerJsonRead, PromoteBuzzerPopup::class.java) ?: PromoteBuzzerPopup()
                } else {
                    PromoteBuzzerPopup()
                }

        var elementHashMap: HashMap<String, PromoteBuzzerState>? = promoteBuzzerPopup.elements
        //init map if not exist
        if(elementHashMap == null) {
            elementHashMap = HashMap()
        }
        //add new promoteBuzzerState
        //overwrite
        elementHashMap[elementId] = promoteBuzzerState

        promoteBuzzerPopup.elements = elementHashMap

        // The whole map is serialised again, so it grows by one entry per distinct element id and
        // nothing here removes entries.
        val promoteBuzzerJsonSave = GsonTools.getGson().toJson(promoteBuzzerPopup)
        MLog.d(TAG, "markAsShowed promoteBuzzerJsonSave = $promoteBuzzerJsonSave")
        PrefsTools.writeString("key_promote_buzzer_state", promoteBuzzerJsonSave)

    }

    fun showDialog(context: Context?, elementId: String, image: String?, title: String, text: String,
                   confirmText: String, rejectText: String, dismissListener: View.OnClickListener,
                   okListener: View.OnClickListener) {
        // A null context is ignored. Any other context must be a HomeActivity, or the cast throws
        // ClassCastException.
        if (context == null)
            return
        (context as HomeActivity).runOnUiThread(DialogRunnable(context, title, text, image, confirmText, rejectText, okListener, dismissListener, elementId))
    }

    fun dismiss() {
        if (isDialogShowing()) {
            // The element id is cleared only when a dialog is visible, but mAlertDialog is set to
            // null in both cases.
            mCurrentElementId = null
            mAlertDialog!!.dismiss()
        }
        mAlertDialog = null
    }

    fun dismiss(idElement: String) {
        if(mAlertDialog != null) {
            if(mCurrentElementId != null) {
                // Closes the dialog only if it was opened for this id. For example, a popup for
                // element A stays open when dismiss("B") is called.
                if(mCurrentElementId?.contentEquals(idElement) == true) {
                    dismiss()
                }
            }
        }
    }

    private class DialogRunnable internal constructor(private val context: Context, private val title: String, private val text: String, private val image: String?, private val confirmText: String, private val rejectText: String, private val okListener: View.OnClickListener, private val dismissListener: View.OnClickListener, private val elementId: String) : Runnable {

        override fun run() {
            // Any existing dialog is dismissed first, so a new element replaces the old popup.
            if (mAlertDialog != null) {
                dismiss()
            }
            val builder = AlertDialog.Builder(context)
            val inflater = (context as HomeActivity).layoutInflater
            // The dialog is not cancelable, so back presses and outside taps leave it open;
            // closing is left to the button listeners.
            builder.setCancelable(false)
            val dialogView = inflater.inflate(R.layout.dialog_promote_buzzer, null)

            val imageView = dialogView.findViewById<View>(R.id.image) as ImageView
            val titleView = dialogView.findViewById<View>(R.id.title) as TextView
            val textView = dialogView.findViewById<View>(R.id.text) as TextView
            val buttonOK = dialogView.findViewById<View>(R.id.ok) as Button
            val buttonCancel = dialogView.findViewById<View>(R.id.cancel) as TextView

            titleView.text = this.title
            textView.text = this.text

            Picasso.with(context).load(image).into(imageView)

            buttonOK.text = this.confirmText
            buttonCancel.text = this.rejectText

            // Each button first records an analytics click labelled Confirm or Reject, then
            // forwards the view to the caller's listener.
            buttonOK.setOnClickListener { view ->
                RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getBuzzerPopUpClick("Confirm"))
                okListener.onClick(view)
            }
            buttonCancel.setOnClickListener { view ->
                RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getBuzzerPopUpClick("Reject"))
                dismissListener.onClick(view)
            }

            builder.setView(dialogView)

            mAlertDialog = builder.create()
            // The window exists once create() has run, so its animation can be set before show().
            mAlertDialog!!.window!!.attributes.windowAnimations = R.style.DialogAnimation

            mCurrentElementId = elementId
            mAlertDialog!!.show()

            GlobalHelper.fixDialogWidth(context, mAlertDialog!!)

            // The element is marked as shown when the dialog appears, not when a button is tapped,
            // so a popup closed any other way is not offered again.
            PromoteBuzzerHelper.markAsShowed(elementId)
            RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getBuzzerPopUpView())
        }
    }

    /**
     * Wraps the caller's listener so that the dialog closes before the listener receives the view
     * and the buzzer skin key.
     */
    private class OkClickListener internal constructor(private val listener: OnClickListener, private val buzzerKey: String) : View.OnClickListener {

        override fun onClick(v: View) {
            if (mAlertDialog != null) {
                dismiss()
            }

            listener.onClick(v, buzzerKey)
        }
    }

    /**
     * Callback for the confirm button; it also carries the skin key of the promoted buzzer.
     */
    interface OnClickListener {
        fun onClick(v: View, buzzerKey: String)
    }


    fun show(context: Context, element: Element, buttonOkListener: OnClickListener) {
        val elementId = element.id

        // Elements already shown return before any parsing or dialog work.
        if (isAlreadyShowed(elementId)) {
            return
        }

        val image: String? = LViSBridge.Parser.getPromoteBuzzerImage(element)
        val title: String = LViSBridge.Parser.getPromoteBuzzerTitle(element)
        val text: String = LViSBridge.Parser.getPromoteBuzzerText(element)

        var confirmText: String? = LViSBridge.Parser.getPromoteBuzzerConfirmText(element)
        var rejectText: String? = LViSBridge.Parser.getPromoteBuzzerRejectText(element)

        // Missing or empty button texts fall back to the localized confirm and cancel strings.
        if(confirmText == null || TextUtils.isEmpty(confirmText)) {
            confirmText = context.resources.getString(R.string.theme_localizable_confirm_string)
        }

        if(rejectText == null || TextUtils.isEmpty(rejectText)) {
            rejectText = context.resources.getString(R.string.theme_localizable_cancel_string)
        }

        val buzzerSkinKey = LViSBridge.Parser.getPromoteBuzzerSkinKey(element)
        // When no skin exists for the key, no popup is shown and the element is not marked, so it
        // can be offered again later.
        if (!BuzzerHelper.isSkinExists(buzzerSkinKey)) {
            return
        }

        // Reject only closes the dialog. Confirm closes it and then calls buttonOkListener with
        // the skin key.
        showDialog(context, elementId, image, title, text, confirmText, rejectText,
                View.OnClickListener { dismiss() }, OkClickListener(buttonOkListener, buzzerSkinKey))
    }
}
