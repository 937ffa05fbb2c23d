/*
 * Declares an empty class; other modules only keep a null field of its type.
 */
package com.wallet.prcy;

public class b4xcollections {
}
