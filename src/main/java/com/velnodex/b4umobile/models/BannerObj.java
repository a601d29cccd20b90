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
 * One banner of the "mainbanner" reply: an image URL and the screen it opens. The type is one of
 * TYPE_VIDEO, TYPE_TV or TYPE_BIDDING; unknown keys are kept in additionalProperties.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "link",
        "type"
})
public class BannerObj {

    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_TV = "tv";
    public static final String TYPE_BIDDING = "bidding";

    @JsonProperty("link")
    private String link;
    @JsonProperty("type")
    private String type;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The image URL
     */
    @JsonProperty("link")
    public String getLink() {
        return link;
    }

    /**
     * @return The type, as received
     */
    @JsonProperty("type")
    public String getType() {
        return type;
    }

    // The is* helpers are not JSON properties, so JsonIgnore keeps Jackson from writing
    // "typeVideo" and the others.
    @JsonIgnore
    public boolean isTypeVideo() {
        return TYPE_VIDEO.equals(type);
    }

    // TV banners open the programs grid.
    @JsonIgnore
    public boolean isTypePrograms() {
        return TYPE_TV.equals(type);
    }

    @JsonIgnore
    public boolean isTypeBidding() {
        return TYPE_BIDDING.equals(type);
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
