/*
 * An empty class with no fields or methods, referenced as modfunctions._starter.
 */
package com.wallet.prcy;

public class starter {
}
