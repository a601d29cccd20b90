// Part of the billing stand-in (see IabHelper): the payment answer a TEST supplies through
// IabHelper.answer. Return a Purchase to make the purchase paid, or null to leave it unpaid.
package util;

public interface PurchaseAnswer {
    Purchase answer(String sku, String developerPayload);
}
