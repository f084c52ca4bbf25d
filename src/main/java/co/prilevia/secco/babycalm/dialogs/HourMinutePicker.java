/*
 * Builds and shows at once an hour-and-minute picker dialog, seeded from a total in minutes, and
 * hands the chosen total in minutes back through a callback. The constructor splits the initial
 * total across the two spinners and shows the dialog. Its confirm button runs finishedEditing,
 * which joins the spinners back into minutes and checks the range. On success it reports the
 * result and closes the dialog; otherwise it shows an error toast and leaves the dialog open.
 */
package co.prilevia.secco.babycalm.dialogs;

import static co.prilevia.secco.babycalm.Constants.TAG;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import co.prilevia.secco.babycalm.R;
import co.prilevia.secco.commons.MyToast;

public class HourMinutePicker {
    private static final int MIN_HOUR = 0;
    private static final int MAX_HOUR = 23;
    private static final int MIN_MINUTE = 0;
    private static final int MAX_MINUTE = 59;
    /**
     * A total of 0 minutes, with both spinners at zero, falls below this and is rejected with a
     * toast.
     */
    private static final int MIN_VALUE_ALLOWED = 1;
    /**
     * Equals 23 * 60 + 59 = 1439 minutes, the largest total the two spinners can produce.
     */
    private static final int MAX_VALUE_ALLOWED = MAX_HOUR * 60 + MAX_MINUTE;

    private final HourMinutePickerInterface callBackInterface;
    private final AlertDialog alertDialog;
    private final Context context;

    private final NumberPicker mMinutesSpinner;
    private final NumberPicker mHoursSpinner;

    public HourMinutePicker(Context context, int initialMinutes, HourMinutePickerInterface callBackInterface) {
        this.context = context;
        this.callBackInterface = callBackInterface;
        //From total minutes to hours and minutes
        int minutes = initialMinutes % 60;
        // Example: 135 initial minutes give minutes = 15 and hours = (135 - 15) / 60 = 2.
        int hours = (initialMinutes - minutes) / 60;
        Log.d(TAG, "HourMinutePicker() lengthInMinutes " + initialMinutes + " hours " + hours + " minutes " + minutes);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View alertDialogView = inflater.inflate(R.layout.dialog_hour_minute_picker, null);
        //Creates a builder needed to made the alert dialog
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(R.string.dialog_time_picker_title);//create an alert and set its title

        alertBuilder.setView(alertDialogView);//set what is inside the alert (the layout of the dialog).
        //refers to the elements that are in the layout
        mHoursSpinner = alertDialogView.findViewById(R.id.hours);
        mMinutesSpinner = alertDialogView.findViewById(R.id.minutes);
        NumberFormatter f = new NumberFormatter("%02d");
        mMinutesSpinner.setMinValue(MIN_MINUTE);
        mMinutesSpinner.setMaxValue(MAX_MINUTE);
        mMinutesSpinner.setValue(minutes);
        mMinutesSpinner.setFormatter(f);

        mHoursSpinner.setMinValue(MIN_HOUR);
        mHoursSpinner.setMaxValue(MAX_HOUR);
        mHoursSpinner.setValue(hours);
        mHoursSpinner.setFormatter(f);
        //Confirm the input
        alertBuilder.setPositiveButton(R.string.confirm, null);
        //refuse to edit
        alertBuilder.setNegativeButton(R.string.cancel, (dialog, whichButton) -> dialog.dismiss());

        alertDialog = alertBuilder.create();
        alertDialog.show();

        //Replace the default listener for the positive (yes) button, so it won't dismiss automatically
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // getButton only returns the button once the dialog is shown, so this has to come after
        // show(); from then on the dialog closes only through finishedEditing's success path or
        // the cancel button.
        positiveButton.setOnClickListener(v -> finishedEditing());
    }

    private void finishedEditing() {
        int minutes = mMinutesSpinner.getValue();
        int hours = mHoursSpinner.getValue();
        Log.d(TAG, "HourMinutePicker.onClick SET ");
        // Example: 1 hour and 30 minutes give 30 + 1 * 60 = 90.
        int resultMinutes = minutes + (hours * 60);
        if (resultMinutes > MAX_VALUE_ALLOWED) {
            Log.d(TAG, "HourMinutePicker.onClick too long " + resultMinutes);
        } else if (resultMinutes < MIN_VALUE_ALLOWED) {
            Log.d(TAG, "HourMinutePicker.onClick too short " + resultMinutes);
        } else {
            // The callback runs before dismiss and always gets a total between 1 and 1439.
            callBackInterface.onTimePickedSuccess(resultMinutes);

            alertDialog.dismiss();
            return;
        }

        // Reached from either failed check, with the dialog still open so the values can be
        // corrected.
        MyToast.show(context, R.string.dialog_sound_length_picker_error);
    }

    /**
     * Implemented by the caller to receive the confirmed total in minutes; cancelling never calls
     * it.
     */
    public interface HourMinutePickerInterface {
        void onTimePickedSuccess(int timeInMinutes);
    }

    //Shows the numbers of the pickers with two digits
    private static class NumberFormatter implements NumberPicker.Formatter {
        private final String mFormat;

        NumberFormatter(String format) {
            mFormat = format;
        }

        @Override
        public String format(int value) {
            // With "%02d", 5 becomes "05" and 12 stays "12".
            return String.format(mFormat, value);
        }
    }

}
