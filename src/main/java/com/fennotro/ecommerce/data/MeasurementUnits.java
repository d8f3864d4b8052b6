/*
 * Turns a full unit name into its short label, such as "Kilograms" into "Kg".
 */
package com.fennotro.ecommerce.data;

public class MeasurementUnits {
    public static String getShortName(String name) {
        switch (name) {
            case "Units":
                return "Units";
            case "Kilograms":
                return "Kg";
            case "Grams":
                return "g";
            case "Litres":
                return "L";
            case "Millilitres":
                return "ml";
            // Matching is case-sensitive, so "grams" or an unknown name gives an empty string.
            default:
                return "";
        }
    }
}
