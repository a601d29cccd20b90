/*
 * Holds one category record bound from JSON by Jackson. Four keys map to typed fields, and any
 * other incoming key is kept in a map that is written back on serialization. The categoryType
 * value does not travel through JSON at all. Application code sets it after binding and reads it
 * back later.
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
   "category_name",
   "category_name_native",
   "description",
   "description_native",
   "category_image",
   "category_type"
})
public class CategoriesObj {

    @JsonProperty("id")
    private Integer id;
    @JsonProperty("category_name")
    private String categoryName;
    // Typed as Object, so Jackson keeps whatever JSON value arrives: a string, a number, null, or
    // a nested map or list.
    @JsonProperty("category_name_native")
    private Object categoryNameNative;
    @JsonProperty("description")
    private Object description;
    @JsonProperty("description_native")
    private Object descriptionNative;
    @JsonProperty("category_image")
    private String categoryImage;

    // Marked @JsonIgnore, so this field stays null after binding until setCategoryType is called.
    // It is never written to JSON.
    @JsonIgnore
    private String categoryType =null;

    // Gathers every incoming key that has no matching property, so a round trip keeps those keys.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * No args constructor for use in serialization
     * 
     */
    public CategoriesObj() {
    }

    @JsonProperty("id")
    public Integer getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(Integer id) {
        this.id = id;
    }

    @JsonProperty("category_name")
    public String getCategoryName() {
        return categoryName;
    }

    @JsonProperty("category_name")
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    @JsonProperty("category_name_native")
    public Object getCategoryNameNative() {
        return categoryNameNative;
    }

    @JsonProperty("category_name_native")
    public void setCategoryNameNative(Object categoryNameNative) {
        this.categoryNameNative = categoryNameNative;
    }

    @JsonProperty("description")
    public Object getDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setDescription(Object description) {
        this.description = description;
    }

    @JsonProperty("description_native")
    public Object getDescriptionNative() {
        return descriptionNative;
    }

    @JsonProperty("description_native")
    public void setDescriptionNative(Object descriptionNative) {
        this.descriptionNative = descriptionNative;
    }

    @JsonProperty ("category_image")
    public String getCategoryImage() {
        return categoryImage;
    }

    @JsonProperty ("category_image")
    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map rather than a copy.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A repeated unknown key overwrites its earlier value.
        this.additionalProperties.put(name, value);
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public String getCategoryType() {
        return categoryType;
    }
}
