// Stand-in for the in-app billing helper's Purchase (sample code, not a package): a paid item.
// Only a test's PurchaseAnswer (see IabHelper) creates one.
package util;

public class Purchase {
    private final String sku;
    private final String orderId;
    private final String developerPayload;

    public Purchase(String sku, String orderId, String developerPayload) {
        this.sku = sku;
        this.orderId = orderId;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
