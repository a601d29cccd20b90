/*
 * Holds one program record bound from JSON by Jackson. It reuses the category-style accessor
 * names, but they are bound to program keys. program_name fills categoryName and program_image
 * fills categoryImage. program_start_time has no annotation and is bound through its public getter
 * and setter. Unknown keys collect in a map that is written back out.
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
   "program_name",
   "category_name_native",
   "description",
   "description_native",
   "program_image"
})
public class CategoriesProgramsAndScheObj3 {

    public CategoriesProgramsAndScheObj3() {
    }

    @JsonProperty("id")
    public Integer getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(Integer id) {
        this.id = id;
    }

    // The JSON key program_name, not a category key, feeds this getter and its setter.
    @JsonProperty("program_name")
    public String getCategoryName() {
        return categoryName;
    }

    @JsonProperty("program_name")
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

    // Bound to the JSON key program_image, even though the accessor name says category image.
    @JsonProperty("program_image")
    public String getCategoryImage() {
        return categoryImage;
    }

    @JsonProperty("program_image")
    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    // Has no annotation, so Jackson finds this property through the public getter and setter under
    // the name program_start_time.
    public void setProgram_start_time(String program_start_time) {
        this.program_start_time = program_start_time;
    }

    public String getProgram_start_time() {
        return program_start_time;
    }

    // These fields are declared after the methods that use them, which Java allows; the
    // annotations here repeat the keys on the accessors.
    @JsonProperty ("id")
    private Integer id;

    @JsonProperty ("program_name")
    private String categoryName;

    @JsonProperty ("category_name_native")
    private Object categoryNameNative;

    @JsonProperty ("description")
    private Object description;

    @JsonProperty("description_native")
    private Object descriptionNative;

    @JsonProperty("program_image")
    private String categoryImage;



    private String program_start_time;

    // Holds incoming keys that have no matching property, so they are written back out on
    // serialization.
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
