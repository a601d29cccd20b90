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
 * The logged-in user's profile ("getProfile" result). country is the country id as a string,
 * phone the full number with the dial code. Unknown keys are kept in additionalProperties.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "name",
        "email",
        "phone",
        "country",
        "dob",
        "parti_gender",
        "parti_nationality",
        "image",
        "bonus",
        "credits"
})
public class Profile {

    @JsonProperty("name")
    private String name;
    @JsonProperty("email")
    private String email;
    @JsonProperty("phone")
    private String phone;
    @JsonProperty("country")
    private String country;
    @JsonProperty("dob")
    private String dob;
    @JsonProperty("parti_gender")
    private String partiGender;
    @JsonProperty("parti_nationality")
    private String partiNationality;
    @JsonProperty("image")
    private String image;
    @JsonProperty("bonus")
    private String bonus;
    @JsonProperty("credits")
    private String credits;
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
     * @return The email
     */
    @JsonProperty("email")
    public String getEmail() {
        return email;
    }

    /**
     * @param email The email
     */
    @JsonProperty("email")
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @return The phone, dial code included
     */
    @JsonProperty("phone")
    public String getPhone() {
        return phone;
    }

    /**
     * @return The country id
     */
    @JsonProperty("country")
    public String getCountry() {
        return country;
    }

    /**
     * @param country The country id
     */
    @JsonProperty("country")
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * @return The dob
     */
    @JsonProperty("dob")
    public String getDob() {
        return dob;
    }

    /**
     * @param dob The dob
     */
    @JsonProperty("dob")
    public void setDob(String dob) {
        this.dob = dob;
    }

    /**
     * @return The parti_gender
     */
    @JsonProperty("parti_gender")
    public String getPartiGender() {
        return partiGender;
    }

    /**
     * @param partiGender The parti_gender
     */
    @JsonProperty("parti_gender")
    public void setPartiGender(String partiGender) {
        this.partiGender = partiGender;
    }

    /**
     * @return The parti_nationality
     */
    @JsonProperty("parti_nationality")
    public String getPartiNationality() {
        return partiNationality;
    }

    /**
     * @param partiNationality The parti_nationality
     */
    @JsonProperty("parti_nationality")
    public void setPartiNationality(String partiNationality) {
        this.partiNationality = partiNationality;
    }

    /**
     * @return The image URL
     */
    @JsonProperty("image")
    public String getImage() {
        return image;
    }

    /**
     * @return The bonus
     */
    @JsonProperty("bonus")
    public String getBonus() {
        return bonus;
    }

    /**
     * @return The credits
     */
    @JsonProperty("credits")
    public String getCredits() {
        return credits;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // A repeated name replaces the earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
