/*
 * Binds a user record with name, numeric user id, login key and status to JSON through Jackson.
 * Fields map to JSON keys in lowercase or snake_case spelling, nulls are omitted when writing, and
 * written keys follow the name, user_id, loginkey, userstatus order. Keys without a matching field
 * are captured by the any-setter into a side map and emitted again by the any-getter, so extra
 * keys survive a read-write round trip.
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
        "name",
        "user_id",
        "loginkey",
        "userstatus"
})
public class User {

    @JsonProperty("name")
    private String name;
    // Boxed Integer, so a missing user_id stays null and is left out on output because of
    // NON_NULL.
    @JsonProperty("user_id")
    private Integer userId;
    @JsonProperty("loginkey")
    private String loginkey;
    @JsonProperty("userstatus")
    private String userstatus;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The name
     */
    @JsonProperty("name")
    public String getName() {
        return name;
    }

    /**
     * @param name The name
     */
    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The userId
     */
    @JsonProperty("user_id")
    public Integer getUserId() {
        return userId;
    }

    /**
     * @param userId The user_id
     */
    @JsonProperty("user_id")
    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    /**
     * @return The loginkey
     */
    @JsonProperty("loginkey")
    public String getLoginkey() {
        return loginkey;
    }

    /**
     * @param loginkey The loginkey
     */
    @JsonProperty("loginkey")
    public void setLoginkey(String loginkey) {
        this.loginkey = loginkey;
    }

    /**
     * @return The userstatus
     */
    @JsonProperty("userstatus")
    public String getUserstatus() {
        return userstatus;
    }

    /**
     * @param userstatus The userstatus
     */
    @JsonProperty("userstatus")
    public void setUserstatus(String userstatus) {
        this.userstatus = userstatus;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map; callers changing it change what is serialized next.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A later value for the same unknown key overwrites the earlier one.
        this.additionalProperties.put(name, value);
    }

}
