package com.facebook.ads;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// Stand-in for the Audience Network class AdSettings: keeps the list of test device ids.
public class AdSettings {
    private static final List<String> testDevices = new ArrayList<>();

    public static void clearTestDevices() {
        testDevices.clear();
    }

    public static void addTestDevices(Collection<String> deviceIds) {
        testDevices.addAll(deviceIds);
    }
}
