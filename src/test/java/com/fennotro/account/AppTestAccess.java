package com.fennotro.account;

import com.fennotro.AppTest;

import java.util.function.BooleanSupplier;

/** AppTest.waitFor for the account tests' helpers, which are not tests themselves. */
abstract class AppTestAccess extends AppTest {

    static void await(BooleanSupplier condition) {
        waitFor(condition);
    }
}
