/*
 * Receives each inventory response that is dispatched to query listeners.
 */
package billing.listener;

import app.billing.response.InventoryResponse;

public interface QueryListener {

    void onInventory(InventoryResponse inventoryResponse);
}
