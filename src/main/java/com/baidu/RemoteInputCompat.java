/*
 * Describes a notification reply input apart from the platform RemoteInput. The abstract getters
 * of RemoteInputSpec match the fields of the platform builder, and RemoteInputFactory creates
 * single specs and arrays so that conversion code can build concrete subclasses it does not know.
 */
package com.baidu;

import android.os.Bundle;

import java.util.Set;

/**
 * The notification reply-input description kept apart from the platform RemoteInput class.
 */
public class RemoteInputCompat {

    public abstract static class RemoteInputSpec {

        public interface RemoteInputFactory {
            RemoteInputSpec build(String resultKey, CharSequence label, CharSequence[] choices,
                                  boolean allowFreeFormInput, Bundle extras, Set<String> allowedDataTypes);

            RemoteInputSpec[] newArray(int size);

        }

        public abstract String getResultKey();

        public abstract CharSequence getLabel();

        public abstract CharSequence[] getChoices();

        public abstract boolean getAllowFreeFormInput();

        public abstract Bundle getExtras();

        public abstract Set<String> getAllowedDataTypes();
    }
}
