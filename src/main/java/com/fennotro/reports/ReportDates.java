package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date handling shared by the report screens: fields show dd/MM/yyyy, requests carry yyyy-MM-dd,
 * and server timestamps (yyyy-MM-dd HH:mm:ss) are shown as dd/MM/yyyy hh:mm:ss aa.
 */
final class ReportDates {

    private ReportDates() { }

    static String today() {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    /**
     * Opens a date picker on the field's date, or on today when the field is empty or
     * unparsable, and writes the picked date back. Future dates cannot be picked.
     */
    static void pick(Context context, final EditText field) {
        Calendar c = Calendar.getInstance();
        String text = field.getText().toString().trim();
        if (!text.equals("")) {
            try {
                c.setTime(new SimpleDateFormat("dd/MM/yyyy").parse(text));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                picked.set(year, month, dayOfMonth);
                field.setText(new SimpleDateFormat("dd/MM/yyyy").format(picked.getTime()));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    /**
     * The field's date as yyyy-MM-dd; "" when the field is empty or unparsable.
     */
    static String toServer(EditText field) {
        String text = field.getText().toString().trim();
        if (!text.equals("")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(text);
                return new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * A server timestamp for display. A value that does not parse is shown as received.
     */
    static String display(String dateTime) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime);
            return new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);
        } catch (ParseException e) {
            return dateTime;
        }
    }
}
