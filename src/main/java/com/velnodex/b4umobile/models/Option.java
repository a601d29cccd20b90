package com.velnodex.b4umobile.models;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * One answer option of a question ("Campaignquestion" result.option[]). The selected flag is
 * client state only: it is neither read from nor written to JSON. JsonIgnoreProperties keeps a
 * received "selected" key out of additionalProperties too (JsonIgnore alone hands it to the
 * any-setter).
 */
@JsonIgnoreProperties({"selected"})
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "question_option"
})
public class Option {

    @JsonProperty("id")
    private Integer id;
    @JsonProperty("question_option")
    private String questionOption;
    @JsonIgnore
    private boolean selected;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The id, sent as the answer
     */
    @JsonProperty("id")
    public Integer getId() {
        return id;
    }

    /**
     * @return The option text
     */
    @JsonProperty("question_option")
    public String getQuestionOption() {
        return questionOption;
    }

    @JsonIgnore
    public boolean isSelected() {
        return selected;
    }

    @JsonIgnore
    public void setSelected(boolean selected) {
        this.selected = selected;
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
