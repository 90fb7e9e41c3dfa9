// Stand-in for Google Play's in-app billing helper, not the real service: a result code of the stand-in IabHelper.
package net.selvalix.inapppurchases.utils;

public class IabResult {
    private final int response;

    IabResult(int response) {
        this.response = response;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
