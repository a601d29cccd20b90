/*
 * Jackson reads one payment row from JSON and writes it back. The five annotated private fields
 * have no setters, so Jackson fills them directly, all as strings. Nothing here parses the price
 * or credit, so both reach the screen exactly as the server formatted them. When written, null
 * fields are dropped and the listed key order is kept, followed by any unknown keys.
 */
package com.velnodex.b4umobile.models;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * One purchase of the credit history ("payment_history" listing). Unknown keys are kept in
 * additionalProperties.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "package_name",
        "payment_date",
        "payment_price",
        "payment_credit",
        "payment_type"
})
public class PaymentHistoryObj {

    @JsonProperty("package_name")
    private String packageName;
    @JsonProperty("payment_date")
    private String paymentDate;
    // Price and credit are text, not numbers, so no rounding or locale conversion happens in this
    // class.
    @JsonProperty("payment_price")
    private String paymentPrice;
    @JsonProperty("payment_credit")
    private String paymentCredit;
    // "nexxus", "google", ...
    @JsonProperty("payment_type")
    private String paymentType;
    // The map starts empty for every instance and collects each key Jackson finds no field for.
    // The any-getter then writes those keys back at top level.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The packageName
     */
    @JsonProperty("package_name")
    public String getPackageName() {
        return packageName;
    }

    /**
     * @return The paymentDate
     */
    @JsonProperty("payment_date")
    public String getPaymentDate() {
        return paymentDate;
    }

    /**
     * @return The paymentPrice
     */
    @JsonProperty("payment_price")
    public String getPaymentPrice() {
        return paymentPrice;
    }

    /**
     * @return The paymentCredit
     */
    @JsonProperty("payment_credit")
    public String getPaymentCredit() {
        return paymentCredit;
    }

    /**
     * @return The payment_type (the getter name is spelled as its callers use it)
     */
    @JsonProperty("payment_type")
    public String getPayemtType() {
        return paymentType;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // If an unknown key arrives twice, put overwrites the earlier value, so only the last one is
    // kept.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
