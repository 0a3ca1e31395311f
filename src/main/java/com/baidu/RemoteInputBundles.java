/*
 * Converts RemoteInputSpec objects to and from Bundles under fixed keys, singly or as arrays, with
 * a factory building the concrete spec and array type when reading.
 */
package com.baidu;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

class RemoteInputBundles {
    static RemoteInputCompat.RemoteInputSpec fromBundle(Bundle bundle, RemoteInputCompat.RemoteInputSpec.RemoteInputFactory remoteInputFactory) {
        // A missing data type list becomes an empty set rather than null.
        ArrayList<String> dataTypeList = bundle.getStringArrayList("allowedDataTypes");
        Set<String> dataTypes = new HashSet<>();
        if (dataTypeList != null) {
            for (String type : dataTypeList) {
                dataTypes.add(type);
            }
        }
        return remoteInputFactory.build(bundle.getString("resultKey"), bundle.getCharSequence("label"), bundle.getCharSequenceArray("choices"), bundle.getBoolean("allowFreeFormInput"), bundle.getBundle("extras"), dataTypes);
    }

    static Bundle toBundle(RemoteInputCompat.RemoteInputSpec remoteInputSpec) {
        Bundle bundle = new Bundle();
        bundle.putString("resultKey", remoteInputSpec.getResultKey());
        bundle.putCharSequence("label", remoteInputSpec.getLabel());
        bundle.putCharSequenceArray("choices", remoteInputSpec.getChoices());
        bundle.putBoolean("allowFreeFormInput", remoteInputSpec.getAllowFreeFormInput());
        bundle.putBundle("extras", remoteInputSpec.getExtras());
        Set<String> allowedDataTypes = remoteInputSpec.getAllowedDataTypes();
        // The list key is written only for a non-empty set, so an empty set and a null set both
        // read back as an empty set.
        if (allowedDataTypes != null && !allowedDataTypes.isEmpty()) {
            ArrayList<String> arrayList = new ArrayList<>(allowedDataTypes.size());
            for (String type : allowedDataTypes) {
                arrayList.add(type);
            }
            bundle.putStringArrayList("allowedDataTypes", arrayList);
        }
        return bundle;
    }

    static RemoteInputCompat.RemoteInputSpec[] fromBundles(Bundle[] bundleArr, RemoteInputCompat.RemoteInputSpec.RemoteInputFactory remoteInputFactory) {
        // A null array maps to null; otherwise each bundle is converted in order into an array
        // created by the factory.
        if (bundleArr == null) {
            return null;
        }
        RemoteInputCompat.RemoteInputSpec[] specs = remoteInputFactory.newArray(bundleArr.length);
        for (int i = 0; i < bundleArr.length; i++) {
            specs[i] = fromBundle(bundleArr[i], remoteInputFactory);
        }
        return specs;
    }

    static Bundle[] toBundles(RemoteInputCompat.RemoteInputSpec[] remoteInputSpecArr) {
        // A null array maps to null; otherwise each spec becomes one new bundle at the same index.
        if (remoteInputSpecArr == null) {
            return null;
        }
        Bundle[] bundleArr = new Bundle[remoteInputSpecArr.length];
        for (int i = 0; i < remoteInputSpecArr.length; i++) {
            bundleArr[i] = toBundle(remoteInputSpecArr[i]);
        }
        return bundleArr;
    }
}
