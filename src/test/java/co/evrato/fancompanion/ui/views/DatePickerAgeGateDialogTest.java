package co.evrato.fancompanion.ui.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.DatePicker;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatePickerAgeGateDialogTest {

    @Test
    public void theBirthDateStaysWithinTheGivenBounds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Calendar min = Calendar.getInstance();
        min.set(1920, Calendar.JANUARY, 1);
        Calendar max = Calendar.getInstance();
        max.add(Calendar.YEAR, -18);
        DatePickerAgeGateDialog dialog = new DatePickerAgeGateDialog.Builder(activity, android.R.style.Theme_Holo_Light_Dialog, (view, y, m, d) -> { },
                2000, Calendar.JUNE, 15, min.getTimeInMillis(), max.getTimeInMillis()).build();
        dialog.show();

        DatePicker picker = dialog.getDatePicker();
        picker.updateDate(max.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
        assertEquals(max.get(Calendar.YEAR), picker.getYear());
        picker.updateDate(1850, Calendar.JANUARY, 1);
        assertEquals(1920, picker.getYear());
    }
}
