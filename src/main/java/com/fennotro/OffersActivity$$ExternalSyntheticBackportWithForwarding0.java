/*
 * Declares an empty final class with no fields or methods, so it holds no state.
 */
package com.fennotro;

public final /* synthetic */ class OffersActivity$$ExternalSyntheticBackportWithForwarding0 {
}
