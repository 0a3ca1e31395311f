/*
 * Converts reply inputs in both directions. fromCompat passes each spec's getters to a
 * RemoteInput.Builder, and toCompat reads each RemoteInput and hands its values to the factory.
 * Both return null for a null array and keep the length and the order of the elements.
 */
package com.baidu;

import android.app.RemoteInput;

/**
 * Converts reply inputs between the compat description and the platform RemoteInput.
 */
public class RemoteInputUtils {

    public static RemoteInput[] fromCompat(RemoteInputCompat.RemoteInputSpec[] specs) {
        if (specs == null) {
            return null;
        }
        RemoteInput[] result = new RemoteInput[specs.length];
        for (int i = 0; i < specs.length; i++) {
            RemoteInputCompat.RemoteInputSpec spec = specs[i];
            // Label, choices and free-form input are always set; extras and allowed data types are
            // added only when non-null.
            RemoteInput.Builder builder = new RemoteInput.Builder(spec.getResultKey())
                    .setLabel(spec.getLabel())
                    .setChoices(spec.getChoices())
                    .setAllowFreeFormInput(spec.getAllowFreeFormInput());
            if (spec.getExtras() != null) {
                builder.addExtras(spec.getExtras());
            }
            if (spec.getAllowedDataTypes() != null) {
                for (String type : spec.getAllowedDataTypes()) {
                    // Each allowed type is enabled one at a time; with a null set, no data type is
                    // enabled.
                    builder.setAllowDataType(type, true);
                }
            }
            result[i] = builder.build();
        }
        return result;
    }

    public static RemoteInputCompat.RemoteInputSpec[] toCompat(RemoteInput[] inputs,
            RemoteInputCompat.RemoteInputSpec.RemoteInputFactory factory) {
        if (inputs == null) {
            return null;
        }
        // The factory creates the array, so it has the caller's concrete element type; element i
        // is built from inputs[i].
        RemoteInputCompat.RemoteInputSpec[] result = factory.newArray(inputs.length);
        for (int i = 0; i < inputs.length; i++) {
            RemoteInput input = inputs[i];
            result[i] = factory.build(input.getResultKey(), input.getLabel(), input.getChoices(),
                    input.getAllowFreeFormInput(), input.getExtras(), input.getAllowedDataTypes());
        }
        return result;
    }
}
