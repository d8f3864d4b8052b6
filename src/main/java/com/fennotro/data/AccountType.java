package com.fennotro.data;

/**
 * Bank account type codes. The server stores and returns the code as text, so screens compare
 * with toString() ("1" saving, "2" current) and send intValue() when a bank is saved.
 */
public class AccountType {
    public static final Integer SAVING = 1;
    public static final Integer CURRENT = 2;
}
