// Stand-in for com.android.vending.billing.IabResult, from the Play Billing v3 helper classes that
// apps copied into their source; no package registry serves them. Written from this app's callers.
package com.android.vending.billing;

/** The outcome of a billing operation: a billing response code and a message. */
public class IabResult {

    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }
}
