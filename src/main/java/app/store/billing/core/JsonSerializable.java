/*
 * Lets a model object render itself as a JSONObject; ToStringHelper.format puts the class name in
 * front of it.
 */
package app.store.billing.core;

import org.json.JSONObject;

public interface JsonSerializable {

    JSONObject toJson();
}
