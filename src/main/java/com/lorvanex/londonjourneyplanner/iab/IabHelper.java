package com.lorvanex.londonjourneyplanner.iab;

/**
 * In-app billing helpers; it holds the descriptions of the billing response codes.
 */
public class IabHelper {

    private static final String[] RESPONSE_DESCRIPTIONS = {
        "0:OK",
        "1:User cancelled",
        "2:Service unavailable",
        "3:Billing unavailable",
        "4:Item unavailable",
        "5:Developer error",
        "6:Error",
        "7:Item already owned",
        "8:Item not owned"
    };

    /**
     * Returns the description of a billing response code, or says that the code is unknown.
     */
    public static String getResponseDesc(int code) {
        if (code >= 0 && code < RESPONSE_DESCRIPTIONS.length) {
            return RESPONSE_DESCRIPTIONS[code];
        }
        return code + ":Unknown response code";
    }
}
