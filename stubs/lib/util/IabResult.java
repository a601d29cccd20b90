// Stand-in for the in-app billing helper's IabResult (sample code, not a package): the outcome of a
// billing operation, a response code (IabHelper.BILLING_RESPONSE_RESULT_*) and a message.
package util;

public class IabResult {
    private final int response;
    private final String message;

    IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
