/*
 * Holds the keys and type codes for a service's extra parameters, and reformats a dd/MM/yyyy date
 * into a format given as a string.
 */
package com.fennotro.data;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ServiceExtraParameters {
    public static final String MOBILE_NUMBER = "number";
    /**
     * MOBILE_NUMBER, CUSTOMER_ID and NUMBER all resolve to the same key, "number".
     */
    public static final String CUSTOMER_ID = "number";

    public static final String SETTOP_BOX = "4";
    public static final String VIP_NUMBER = "3";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String CIRCLE = "1";
    public static final String PACKAGE = "5";
    public static final String OTT_PLANS = "6";
    public static final String AMOUNT = "amount";
    public static final String BILLING_UNIT = "2";

    public static final String NO_OF_PERSONS = "optional2";

    public static final String NUMBER = "number";

    /**
     * An empty format or the text "null" falls back to yyyy-MM-dd. Otherwise D and Y are lowered,
     * so DD/MM/YYYY becomes dd/MM/yyyy and is not read as day-in-year and week-year. A null
     * format, or a date that does not parse, returns "".
     */
    public static String getDate(String format, String date) {
        String result = "";
        try {

            if (format.equals("") || format.equals("null")) {
                format = "yyyy-MM-dd";
            } else {
                format = format.replaceAll("D", "d").replaceAll("Y", "y");
            }

            SimpleDateFormat in = new SimpleDateFormat("dd/MM/yyyy");
            Date dateObject = in.parse(date);

            SimpleDateFormat final_date_format = new SimpleDateFormat(format);
            result = final_date_format.format(dateObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
