// Stand-in for the Android host class com.android.internal.util.Predicate, which Fresco 0.14.1 uses
// and the Robolectric android-all jar lacks.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
