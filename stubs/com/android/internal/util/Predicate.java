// Stand-in for the hidden platform predicate interface (com.android.internal.util.Predicate), gone from the API 35 platform.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
