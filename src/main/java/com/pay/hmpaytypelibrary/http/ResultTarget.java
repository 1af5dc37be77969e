/*
 * Empty marker type; PayResultHandler casts it to PayRequestCallback.
 */
package com.pay.hmpaytypelibrary.http;

public interface ResultTarget {
}
