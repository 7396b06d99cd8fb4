/*
 * Date picker dialog whose selectable range is limited to two bounds. Its constructor is private,
 * so it is built only through the nested Builder. The Builder collects every argument, build
 * passes them to the platform DatePickerDialog, and onCreate then applies the stored bounds to the
 * picker.
 */
package co.evrato.fancompanion.ui.views

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle

class DatePickerAgeGateDialog private constructor(
    context: Context,
    style: Int,
    listener: DatePickerDialog.OnDateSetListener?,
    year: Int,
    month: Int,
    dayOfMonth: Int,
    private val minDate: Long,
    private val maxDate: Long
) : DatePickerDialog(context, style, listener, year, month, dayOfMonth) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(true)

        // The bounds are set after super.onCreate so that the picker view exists; both are epoch
        // milliseconds, as DatePicker's minDate and maxDate expect.
        datePicker.minDate = minDate
        datePicker.maxDate = maxDate
    }

    /**
     * Every field is required up front. Each setter overwrites one field and returns the same
     * builder through apply, so calls can be chained before build.
     */
    data class Builder(
        var context: Context,
        var style: Int,
        var listener: DatePickerDialog.OnDateSetListener,
        var year: Int,
        var month: Int,
        var dayOfMonth: Int,
        var minDate: Long,
        var maxDate: Long
    ) {
        fun context(context: Context) = apply { this.context = context }
        fun style(style: Int) = apply { this.style = style }
        fun listener(listener: DatePickerDialog.OnDateSetListener) = apply { this.listener = listener }
        fun year(year: Int) = apply { this.year = year }
        fun month(month: Int) = apply { this.month = month }
        fun dayOfMonth(dayOfMonth: Int) = apply { this.dayOfMonth = dayOfMonth }
        fun minDate(minDate: Long) = apply { this.minDate = minDate }
        fun maxDate(maxDate: Long) = apply { this.maxDate = maxDate }

        fun build() = DatePickerAgeGateDialog(
            context,
            style,
            listener,
            year,
            month,
            dayOfMonth,
            minDate,
            maxDate
        )
    }
}
