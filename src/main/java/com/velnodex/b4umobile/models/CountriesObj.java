/*
 * Jackson reads a country from JSON and writes it back. With no setters, Jackson fills the three
 * annotated private fields directly, and the annotated getters name the same keys for writing.
 * Null fields are dropped on output, and the listed keys come first, followed by any kept extras.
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
 * One country of the "getCountry" listing. country_code is the dial code (e.g. "971"). Unknown keys
 * are kept in additionalProperties.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "country_id",
        "country_name",
        "country_code"
})
public class CountriesObj {

    @JsonProperty("country_id")
    private Integer countryId;
    @JsonProperty("country_name")
    private String countryName;
    @JsonProperty("country_code")
    private String countryCode;
    // Each instance starts with an empty map. The any-setter adds every unmatched key to it, and
    // the any-getter writes those entries back as top-level keys. An unknown key that repeats
    // keeps only its last value.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The countryId
     */
    @JsonProperty("country_id")
    public Integer getCountryId() {
        return countryId;
    }

    /**
     * @return The countryName
     */
    @JsonProperty("country_name")
    public String getCountryName() {
        return countryName;
    }

    /**
     * @return The dial code
     */
    @JsonProperty("country_code")
    public String getCountryCode() {
        return countryCode;
    }

    // The live map itself is returned, not a copy, so a caller's changes to it appear in the next
    // serialisation.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
