/*
 * Single-method interface, so a lambda can implement it.
 */
package util;

/** A callback that receives one value and answers whether it acted on it. */
public interface Callback<T> {

    boolean call(T value);
}
