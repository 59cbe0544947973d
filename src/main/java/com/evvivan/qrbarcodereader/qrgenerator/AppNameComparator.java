/*
 * Orders objects by the app name of each, cast to AppInfo, using Kotlin's compareValues, which
 * sorts a null name before any non-null one.
 */
package com.evvivan.qrbarcodereader.qrgenerator;

import java.util.Comparator;

import unnamed.AppInfo;
import kotlin.comparisons.ComparisonsKt;

public final class AppNameComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t, T t2) {
        return ComparisonsKt.compareValues(((AppInfo) t).getAppName(), ((AppInfo) t2).getAppName());
    }
}
