package com.facebook.ads;

// Stand-in for the Audience Network class AdError: the code and message of a failed load.
public class AdError {
    // The code that starts FacebookAdManager's load cooldown.
    public static final int LOAD_TOO_FREQUENTLY_ERROR_CODE = 1002;
    // The stand-in answers a load with an empty or blank placement id with this internal-error code.
    public static final int INTERNAL_ERROR_CODE = 2001;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
