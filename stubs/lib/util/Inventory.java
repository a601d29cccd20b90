// Stand-in for the in-app billing helper's Inventory (sample code, not a package): owned purchases
// by SKU. The billing stand-in never queries an inventory, so none is filled.
package util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
