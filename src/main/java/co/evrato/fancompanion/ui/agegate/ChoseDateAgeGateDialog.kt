/*
 * Shows a non-cancellable age-gate dialog whose texts come from an AgeGateDataModel and whose two
 * actions go back through callbacks: the date field triggers onClickShowDialog and the continue
 * button triggers onClickNext. The caller owns the date logic. It writes the picked date back with
 * setDate, checks it with isSetDateEmpty and enables continue with setStateBtnContinue. All three
 * work on views, so they only take effect after onCreate has set the content view.
 */
package co.evrato.fancompanion.ui.agegate

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import co.evrato.fancompanion.R
import co.evrato.fancompanion.model.AgeGateDataModel
import co.evrato.fancompanion.ui.views.BaseAlertDialog
import co.evrato.mercury.tools.DeviceTools

class ChoseDateAgeGateDialog(
        context: Context,
        private val ageGateDataModel: AgeGateDataModel,
        private val onClickNext: () -> Unit,
        private val onClickShowDialog: () -> Unit,
        style: Int,
        private val isTablet: Boolean
) : BaseAlertDialog(context, style) {

    private var continueButton: AppCompatButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside taps cannot close the dialog, so the user must go through the
        // gate.
        setCancelable(false)
        setContentView(R.layout.dialog_age_gate_chose_date)

        val dialogRoot = findViewById<View>(com.itv.doi.R.id.root)
        // Kept as a field so that setStateBtnContinue can toggle it later.
        continueButton = findViewById<AppCompatButton>(R.id.btn_continue_age_gate)?.apply {
            text = ageGateDataModel.acceptButtonText
        }
        setStateBtnContinue(false)

        val dateView = findViewById<AppCompatTextView>(R.id.tv_filed_enter_date)
        dateView?.hint = ageGateDataModel.editTextLabelText
        findViewById<AppCompatTextView>(R.id.tv_age_gate_title)?.text = ageGateDataModel.title
        findViewById<AppCompatTextView>(R.id.tv_age_gate_main_info)?.text = ageGateDataModel.mainInfo
        findViewById<AppCompatTextView>(R.id.title_field_birthday)?.text = ageGateDataModel.birthdayDobLAbelText

        continueButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onClickNext()
            }
        })

        dateView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onClickShowDialog()
            }
        })

        // Tablets use a fixed dimension for the width, while phones take 90% of the screen width;
        // for example, a screen 1080 px wide gives 972 px.
        if (dialogRoot != null && this.window != null) {
            val newWidth: Int = if (isTablet) {
                context.resources.getDimensionPixelSize(R.dimen.tablet_dialog_width_extra)
            } else {
                (DeviceTools.getDeviceMetrics(context).widthPixels * 0.9).toInt()
            }
            val params = dialogRoot.layoutParams
            params.width = newWidth
            dialogRoot.layoutParams = params
        }
    }

    fun isSetDateEmpty(): Boolean {
        // A missing view and null text both count as empty.
        return findViewById<AppCompatTextView>(R.id.tv_filed_enter_date)?.text.isNullOrEmpty()
    }

    fun setDate(text: String?) {
        findViewById<AppCompatTextView>(R.id.tv_filed_enter_date)?.text = text
    }

    fun setStateBtnContinue(isEnable: Boolean) {
        continueButton?.isEnabled = isEnable
    }
}
