package net.bravavik.library.prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.icu.text.DateFormat;
import android.icu.text.SimpleDateFormat;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimePreference extends DialogPreference {

    private final Calendar calendar = new GregorianCalendar();
    private TimePicker picker = null;

    public TimePreference(Context context) {
        this(context, null);
    }

    public TimePreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.dialogPreferenceStyle);
    }

    /**
     * Attributes are looked up with a null namespace, so only unprefixed positiveButtonText and
     * negativeButtonText are seen; -1 marks no resource reference.
     */
    public TimePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // No attributes to read when created from code
        if (attrs == null)
            return;

        /*
         * Read the button text from the attributes: a resource ID is used if
         * present (anything other than -1), otherwise the plain string value.
         */
        int positiveButtonId;
        if ((positiveButtonId = attrs.getAttributeResourceValue(null,
                "positiveButtonText", -1)) != -1)
            setPositiveButtonText(positiveButtonId);
        else {
            final String positiveButtonText;
            if ((positiveButtonText = attrs.getAttributeValue(null,
                    "positiveButtonText")) != null)
                setPositiveButtonText(positiveButtonText);
        }

        /**
         * Same as above for the negative button
         */
        int negativeButtonId;
        if ((negativeButtonId = attrs.getAttributeResourceValue(null,
                "negativeButtonText", -1)) != -1)
            setNegativeButtonText(negativeButtonId);
        else {
            final String negativeButtonText;
            if ((negativeButtonText = attrs.getAttributeValue(null,
                    "negativeButtonText")) != null)
                setNegativeButtonText(negativeButtonText);
        }
    }

    @Override
    protected View onCreateDialogView() {

        // A new picker is built every time the dialog opens; picker stays null until then, and the
        // bind and close callbacks depend on it.
        picker = new TimePicker(this.getContext());
        boolean is24HSetting = is24HourSystemDateSetting();
        picker.setIs24HourView(is24HSetting);
        return picker;
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {

            // Only hour and minute are replaced; the date part of the earlier value is kept and
            // ends up in the persisted millis.
            calendar.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
            calendar.set(Calendar.MINUTE, picker.getCurrentMinute());

            // The calendar and summary take the picked time before the listener is asked, so they
            // keep it even when the listener declines the change.
            setSummary(getSummary());

            final long newValue = calendar.getTimeInMillis();

            if (callChangeListener(newValue)) {
                persistLong(newValue);
                notifyChanged();
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        final String time = a.getString(index);
        // -1 marks a missing or unparsable default; parsed values are whole minutes, so -1 ms
        // never comes from a valid string.
        long value = parse24HourTimeString(time, -1);

        return (value == -1) ? null : value;
    }

    /**
     * Parse a 24 hour time string to its long time in milliseconds equivalent
     *
     * @param value               The 24 hour time string to parse
     * @param defaultReturnValue  The default return value if parsing failed
     * @return  The converted value in milliseconds, or the default return value if parsing failed
     */
    public static long parse24HourTimeString(String value, long defaultReturnValue) {

        // The string is read in the default time zone on the epoch day; in UTC, "07:30" gives
        // 27,000,000 ms.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");

        try {
            Date date = df.parse(value);
            return date.getTime();
        } catch (ParseException e) {
            return defaultReturnValue;
        }
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {

        // With no default, 0 ms is used, which shows as the local time of the epoch instant.
        long value = defaultValue == null ? 0 : (Long) defaultValue;

        if (restoreValue) {
            value = getPersistedLong(value);
        } else {
            if (shouldPersist())
                persistLong(value);
        }

        calendar.setTimeInMillis(value);
        setSummary(getSummary());
    }

    @Override
    public CharSequence getSummary() {

        int shortTime = android.icu.text.DateFormat.SHORT;
        android.icu.text.DateFormat df = android.icu.text.DateFormat.getTimeInstance(shortTime);
        String summary = df.format(calendar.getTime());
        return summary;

    }

    public static boolean is24HourSystemDateSetting() {

        int shortTime = android.icu.text.DateFormat.SHORT;
        android.icu.text.DateFormat sdf = android.icu.text.DateFormat.getTimeInstance(shortTime);
        // The cast assumes the ICU short time instance is a SimpleDateFormat. A pattern such as
        // "HH:mm" yields true, and "h:mm a" yields false.
        char[] chars = ((SimpleDateFormat) sdf).toPattern().toCharArray();

        int index = 0;
        boolean result = false;

        // Search all characters in the input pattern for an uppercase or lowercase 'h' where:
        // 
        // - A capital H means 24 hour format.
        // - A lowercase h means 12 hour format.
        // - If neither is found, default to 12 hour format.
        //
        while ( index < chars.length )
        {
            if ( chars[index] == 'H' )
            {
                result = true;
                break;
            }
            index++;
        }
        return result;
    }

}
