/*
 * Binds a package record to JSON through Jackson: two ids, title, code, two descriptions, price,
 * colour, country and a credits value. Each field is tied to a snake_case JSON key, nulls are
 * omitted on output and the order annotation fixes the sequence of written keys. Price, colour and
 * country are plain strings, so any parsing or formatting of them happens in callers. Keys with no
 * matching field go into a side map by the any-setter and are written back flat by the any-getter,
 * so unknown server keys neither break binding nor get lost.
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

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "package_id",
        "package_title",
        "package_code",
        "package_description",
        "package_description_apps",
        "package_price",
        "package_color_fill",
        "package_country",
        "credits_nexus"
})
public class PackageObj {

    // The id and package_id keys are bound to separate fields, and nothing here relates one to the
    // other.
    @JsonProperty("id")
    private Integer id;
    @JsonProperty("package_id")
    private Integer packageId;
    @JsonProperty("package_title")
    private String packageTitle;
    @JsonProperty("package_description")
    private String packageDescription;
    @JsonProperty("package_description_apps")
    private String packageDescriptionApps;
    // Held as a String, so callers must parse it before any arithmetic.
    @JsonProperty("package_price")
    private String packagePrice;
    @JsonProperty("package_color_fill")
    private String packageColorFill;
    @JsonProperty("package_country")
    private String packageCountry;
    // The Java name differs from its JSON key; the annotation, not the field name, decides which
    // key fills it, and its accessors carry the same key.
    @JsonProperty("credits_google_checkout")
    private String creditsNexus;
    // Its accessors have no annotation; Jackson links them to this field through the shared name
    // pakageCode, so this annotation makes package_code the JSON key for both reading and writing.
    @JsonProperty("package_code")
    private String pakageCode;

    // Not a JSON property of its own; it is filled and read only through the any-setter and
    // any-getter at the end.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public String getPakageCode() {
        return pakageCode;
    }

    public void setPakageCode(String pakageCode) {
        this.pakageCode = pakageCode;
    }

    /**
     * @return The id
     */
    @JsonProperty("id")
    public Integer getId() {
        return id;
    }

    /**
     * @param id The id
     */
    @JsonProperty("id")
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @return The packageId
     */
    @JsonProperty("package_id")
    public Integer getPackageId() {
        return packageId;
    }

    /**
     * @param packageId The package_id
     */
    @JsonProperty("package_id")
    public void setPackageId(Integer packageId) {
        this.packageId = packageId;
    }

    /**
     * @return The packageTitle
     */
    @JsonProperty("package_title")
    public String getPackageTitle() {
        return packageTitle;
    }

    /**
     * @param packageTitle The package_title
     */
    @JsonProperty("package_title")
    public void setPackageTitle(String packageTitle) {
        this.packageTitle = packageTitle;
    }

    /**
     * @return The packageDescription
     */
    @JsonProperty("package_description")
    public String getPackageDescription() {
        return packageDescription;
    }

    /**
     * @param packageDescription The package_description
     */
    @JsonProperty("package_description")
    public void setPackageDescription(String packageDescription) {
        this.packageDescription = packageDescription;
    }

    /**
     * @return The packageDescriptionApps
     */
    @JsonProperty("package_description_apps")
    public String getPackageDescriptionApps() {
        return packageDescriptionApps;
    }

    /**
     * @param packageDescriptionApps The package_description_apps
     */
    @JsonProperty("package_description_apps")
    public void setPackageDescriptionApps(String packageDescriptionApps) {
        this.packageDescriptionApps = packageDescriptionApps;
    }

    /**
     * @return The packagePrice
     */
    @JsonProperty("package_price")
    public String getPackagePrice() {
        return packagePrice;
    }

    /**
     * @param packagePrice The package_price
     */
    @JsonProperty("package_price")
    public void setPackagePrice(String packagePrice) {
        this.packagePrice = packagePrice;
    }

    /**
     * @return The packageColorFill
     */
    @JsonProperty("package_color_fill")
    public String getPackageColorFill() {
        return packageColorFill;
    }

    /**
     * @param packageColorFill The package_color_fill
     */
    @JsonProperty("package_color_fill")
    public void setPackageColorFill(String packageColorFill) {
        this.packageColorFill = packageColorFill;
    }

    /**
     * @return The packageCountry
     */
    @JsonProperty("package_country")
    public String getPackageCountry() {
        return packageCountry;
    }

    /**
     * @param packageCountry The package_country
     */
    @JsonProperty("package_country")
    public void setPackageCountry(String packageCountry) {
        this.packageCountry = packageCountry;
    }

    /**
     * @return The creditsNexus
     */
    @JsonProperty("credits_google_checkout")
    public String getCreditsNexus() {
        return creditsNexus;
    }

    /**
     * @param creditsNexus The credits_google_checkout
     */
    @JsonProperty("credits_google_checkout")
    public void setCreditsNexus(String creditsNexus) {
        this.creditsNexus = creditsNexus;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Live map, not a copy: edits by callers are written out on the next serialization.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A repeated unknown key replaces the earlier value, since put keeps only the last one.
        this.additionalProperties.put(name, value);
    }

}
