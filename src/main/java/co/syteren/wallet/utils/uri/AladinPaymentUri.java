/*
 * Declares an empty class with no fields or behaviour.
 */
package co.syteren.wallet.utils.uri;

public class AladinPaymentUri {
}
