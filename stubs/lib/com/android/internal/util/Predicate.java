// Stand-in for the Android platform's hidden com.android.internal.util.Predicate (not in the public SDK).
package com.android.internal.util;

public interface Predicate<T> {

  boolean apply(T t);
}
