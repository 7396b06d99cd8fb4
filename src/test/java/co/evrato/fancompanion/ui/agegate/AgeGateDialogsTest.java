/*
 * Tests two age-gate dialogs inside a bare AppCompatActivity. The date-entry dialog starts with
 * Continue disabled and no date, and it reports a tap on its date field through its second
 * callback. Continue becomes enabled when the caller sets a date and the button state. The picker
 * dialog keeps any requested date within its given minimum and maximum.
 */
package co.evrato.fancompanion.ui.agegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatActivity;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.model.AgeGateDataModel;
import co.evrato.fancompanion.ui.views.DatePickerAgeGateDialog;

import java.util.Calendar;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgeGateDialogsTest {

    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void continueWaitsForTheCallerAndTheDateFieldAsksForThePicker() {
        // An array counter so the callback lambda can increment it. The callbacks return
        // Unit.INSTANCE to match the Kotlin function types the dialog takes.
        final int[] pickerRequests = {0};
        ChoseDateAgeGateDialog dialog = new ChoseDateAgeGateDialog(activity,
                new AgeGateDataModel("Age check", "Enter your birthday", "Continue", "Done", "Birthday", "DD/MM/YYYY", "Too young"),
                () -> Unit.INSTANCE, () -> { pickerRequests[0]++; return Unit.INSTANCE; }, R.style.DialogTheme, false);
        dialog.show();

        assertFalse(dialog.findViewById(R.id.btn_continue_age_gate).isEnabled());
        assertTrue(dialog.isSetDateEmpty());
        dialog.findViewById(R.id.tv_filed_enter_date).performClick();
        assertEquals(1, pickerRequests[0]);
        dialog.setDate("15/06/2000");
        // Continue is switched on by the caller through setStateBtnContinue once a date is
        // present.
        dialog.setStateBtnContinue(true);
        assertFalse(dialog.isSetDateEmpty());
        assertTrue(dialog.findViewById(R.id.btn_continue_age_gate).isEnabled());
    }

    @Test
    public void theBirthDateStaysWithinTheGivenBounds() {
        Calendar min = Calendar.getInstance();
        min.set(1920, Calendar.JANUARY, 1);
        Calendar max = Calendar.getInstance();
        // max is today minus eighteen years, so the latest selectable birth date is that of
        // someone turning eighteen today.
        max.add(Calendar.YEAR, -18);
        DatePickerAgeGateDialog dialog = new DatePickerAgeGateDialog.Builder(activity, android.R.style.Theme_Holo_Light_Dialog,
                (view, y, m, d) -> { }, 2000, Calendar.JUNE, 15, min.getTimeInMillis(), max.getTimeInMillis()).build();
        dialog.show();

        DatePicker picker = dialog.getDatePicker();
        // Worked case: a date in the year after max's year is pulled back into max's year, and
        // 1850 is raised to 1920, the minimum's year.
        picker.updateDate(max.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
        assertEquals(max.get(Calendar.YEAR), picker.getYear());
        picker.updateDate(1850, Calendar.JANUARY, 1);
        assertEquals(1920, picker.getYear());
    }
}
