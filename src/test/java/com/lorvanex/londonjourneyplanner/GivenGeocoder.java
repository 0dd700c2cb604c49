/*
 * Replaces Geocoder under Robolectric. isPresent reports the static present flag, and
 * getFromLocation answers any coordinates with a single UK Address built from the static
 * addressLine and postalCode, so a test sets these fields before a lookup runs.
 */
package com.lorvanex.londonjourneyplanner;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Gives the host's geocoder the address that a test puts here, as a device's geocoder would find.
 */
@Implements(Geocoder.class)
public class GivenGeocoder {
    /**
     * Static fields outlive a test, so a value set here stays for later tests until something
     * resets it.
     */
    static boolean present = true;
    static String addressLine;
    static String postalCode;

    @Implementation
    protected static boolean isPresent() {
        return present;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address address = new Address(Locale.UK);
        address.setAddressLine(0, addressLine);
        address.setPostalCode(postalCode);
        List<Address> addresses = new ArrayList<Address>();
        addresses.add(address);
        return addresses;
    }
}
