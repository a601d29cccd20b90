/*
 * Binds a nationality record with an integer id, a name and a code to JSON through Jackson. Each
 * field is tied to a snake_case key, null fields are left out when writing, and written keys
 * follow the id, name, code order. Any key not mapped to a field is collected into a side map on
 * reading and written back as a top-level key. As a result, unknown input keys do not fail binding
 * and survive a read-write round trip.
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
        "nationality_id",
        "nationality_name",
        "nationality_code"
})
public class NationalityObj {

    @JsonProperty("nationality_id")
    private Integer nationalityId;
    @JsonProperty("nationality_name")
    private String nationalityName;
    @JsonProperty("nationality_code")
    private String nationalityCode;
    // Ignored as a property itself; it is reached only through the any-getter and any-setter
    // below.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The nationalityId
     */
    @JsonProperty("nationality_id")
    public Integer getNationalityId() {
        return nationalityId;
    }

    /**
     * @param nationalityId The nationality_id
     */
    @JsonProperty("nationality_id")
    public void setNationalityId(Integer nationalityId) {
        this.nationalityId = nationalityId;
    }

    /**
     * @return The nationalityName
     */
    @JsonProperty("nationality_name")
    public String getNationalityName() {
        return nationalityName;
    }

    /**
     * @param nationalityName The nationality_name
     */
    @JsonProperty("nationality_name")
    public void setNationalityName(String nationalityName) {
        this.nationalityName = nationalityName;
    }

    /**
     * @return The nationalityCode
     */
    @JsonProperty("nationality_code")
    public String getNationalityCode() {
        return nationalityCode;
    }

    /**
     * @param nationalityCode The nationality_code
     */
    @JsonProperty("nationality_code")
    public void setNationalityCode(String nationalityCode) {
        this.nationalityCode = nationalityCode;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, so changes by the caller show up in later serialization.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
