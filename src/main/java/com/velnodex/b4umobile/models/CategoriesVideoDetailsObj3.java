/*
 * Holds one video record bound from JSON by Jackson, using category-style accessor names.
 * video_name fills categoryName, and video_image fills categoryImage. video_link and
 * video_duration have no annotations and are bound through their public getters and setters.
 * Unknown keys are kept in a map that is written back on output.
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
   "video_name",
   "category_name_native",
   "description",
   "description_native",
   "video_image",
   "video_link"
})
public class CategoriesVideoDetailsObj3 {

    public CategoriesVideoDetailsObj3() {
    }

    @JsonProperty("id")
    public Integer getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(Integer id) {
        this.id = id;
    }

    // The JSON key video_name feeds this getter and its setter, despite the category in the method
    // name.
    @JsonProperty("video_name")
    public String getCategoryName() {
        return categoryName;
    }

    @JsonProperty("video_name")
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

    // Has no annotation; Jackson binds it through these public accessors under the name
    // video_link.
    public String getVideo_link() {
        return video_link;
    }

    public void setVideo_link(String video_link) {
        this.video_link = video_link;
    }

    // Bound to the JSON key video_image.
    @JsonProperty("video_image")
    public String getCategoryImage() {
        return categoryImage;
    }

    @JsonProperty("video_image")
    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    // Bound through the public accessors under the name video_duration. The JSON property order
    // does not list it.
    public void setVideo_duration(String video_duration) {
        this.video_duration = video_duration;
    }

    public String getVideo_duration() {
        return video_duration;
    }

    @JsonProperty("id")
    private Integer id;

    @JsonProperty("video_name")
    private String categoryName;

    @JsonProperty("category_name_native")
    private Object categoryNameNative;

    @JsonProperty("description")
    private Object description;

    @JsonProperty("description_native")
    private Object descriptionNative;

    private String video_link;

    @JsonProperty("video_image")
    private String categoryImage;



    private String video_duration;
    // Stores incoming keys with no matching property; the any-getter returns this same map, not a
    // copy.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
