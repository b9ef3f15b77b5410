package com.galmebex.dao.model.category;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An offer category with its tags. Written in Java because callers use both the accessor form
 * (getOfferTags(), getName()) and the property form (offerTags, name); the home screen adds an
 * "All" entry with id -1.
 */
public class CategoryDetail {
    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("category_image")
    private String categoryImage;

    @Expose
    @SerializedName("category_icon")
    private String categoryIcon;

    @Expose
    @SerializedName("offer_tags")
    private List<OfferTag> offerTags;

    public Integer getId() { return id; }

    public void setId(Integer id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getCategoryImage() { return categoryImage; }

    public void setCategoryImage(String categoryImage) { this.categoryImage = categoryImage; }

    public String getCategoryIcon() { return categoryIcon; }

    public void setCategoryIcon(String categoryIcon) { this.categoryIcon = categoryIcon; }

    public List<OfferTag> getOfferTags() { return offerTags; }

    public void setOfferTags(List<OfferTag> offerTags) { this.offerTags = offerTags; }

    /**
     * A tag of this category; checked is the filter screen's selection and never comes from JSON.
     */
    public static class OfferTag {
        @Expose
        @SerializedName("id")
        private int id;

        @Expose
        @SerializedName("name")
        private String name;

        private transient boolean checked;

        public int getId() { return id; }

        public void setId(int id) { this.id = id; }

        public String getName() { return name; }

        public void setName(String name) { this.name = name; }

        public boolean isChecked() { return checked; }

        public void setChecked(boolean checked) { this.checked = checked; }
    }
}
