/*
 * Maps each SKU to its product type. Adding a SKU again replaces its type, and contains looks only
 * at the SKUs.
 */
package billing.catalog;

import java.util.HashMap;
import java.util.Map;

import billing.model.product.ProductType;

/**
 * The SKUs the app sells and their type.
 */
public class ProductRegistry {

    private final Map<String, ProductType> products = new HashMap<>();

    public void addProduct(String sku, ProductType type) {
        products.put(sku, type);
    }

    public boolean contains(String sku) {
        return products.containsKey(sku);
    }
}
