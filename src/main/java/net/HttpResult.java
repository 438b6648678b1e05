/*
 * A plain mutable holder with public fields. code is 0 until a caller sets it; HttpUtils sets it
 * to -1 before trying.
 */
package net;

/**
 * The outcome of an HTTP call: the response code (-1 when no response came) and the body, which
 * callers may replace by what they parsed from it.
 */
public class HttpResult<T> {
    public int code;
    public T body;
}
