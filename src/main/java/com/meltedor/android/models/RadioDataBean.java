/*
 * Describes one radio entry that can be read from JSON by Gson and passed between Android
 * components through a Parcel. It holds six strings. Gson reads each from the key in its
 * @SerializedName, while the Parcel code writes and reads them in a fixed order that does not
 * follow declaration order. Like RadioBean, getSmallImageUrl returns the thumbnail URL when the
 * small image URL is null or blank.
 */
package com.meltedor.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RadioDataBean implements Parcelable {

    @SerializedName("radio_id")
    @Expose
    private String radioId;


    /**
     * Returns smallImageUrl unchanged when it has a non-space character, otherwise
     * imageUrlThumbnail. For example, a null small URL with a thumbnail "t" yields "t"; if both
     * are null, the result is null.
     */
    public String getSmallImageUrl() {
        if (smallImageUrl != null && !smallImageUrl.trim().isEmpty()) {
            return smallImageUrl;
        } else {
            return imageUrlThumbnail;
        }
    }
    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    @SerializedName("small_image_url")
    @Expose
    private String smallImageUrl;

    @SerializedName("radio_title")
    @Expose
    private String radioName;

    @SerializedName("image_url")
    @Expose
    private String imageUrl;

    @SerializedName("image_url_thumbnail")
    @Expose
    private String imageUrlThumbnail;

    public String getFavouriteCount() {
        return favouriteCount;
    }

    public void setFavouriteCount(String favouriteCount) {
        this.favouriteCount = favouriteCount;
    }

    @SerializedName("favourite_count")
    @Expose
    private String favouriteCount;

    public String getRadioId() {
        return radioId;
    }

    /**
     * A public no-argument constructor, so code can build an empty entry and fill it with setters;
     * every field starts null.
     */
    public RadioDataBean() {
    }

    /**
     * Reads id, name, image, thumbnail, small image, then favourite count, the same order
     * writeToParcel uses. This differs from declaration order, so any new field must go into both
     * methods at the same position.
     */
    private RadioDataBean(Parcel in) {
        radioId = in.readString();
        radioName = in.readString();
        imageUrl = in.readString();
        imageUrlThumbnail = in.readString();
        smallImageUrl = in.readString();
        favouriteCount = in.readString();
    }

    /**
     * The framework requires this to rebuild entries from a Parcel. createFromParcel uses the
     * private constructor, and newArray returns an array of the given size filled with nulls.
     */
    public static final Creator<RadioDataBean> CREATOR = new Creator<RadioDataBean>() {
        @Override
        public RadioDataBean createFromParcel(Parcel in) {
            return new RadioDataBean(in);
        }

        @Override
        public RadioDataBean[] newArray(int size) {
            return new RadioDataBean[size];
        }
    };

    public void setRadioId(String radioId) {
        this.radioId = radioId;
    }

    public String getRadioName() {
        return radioName;
    }

    public void setRadioName(String radioName) {
        this.radioName = radioName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrlThumbnail() {
        return imageUrlThumbnail;
    }

    public void setImageUrlThumbnail(String imageUrlThumbnail) {
        this.imageUrlThumbnail = imageUrlThumbnail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the raw smallImageUrl, not the getter's fallback. A blank value therefore survives
     * the round trip, and the fallback still applies on the other side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(radioId);
        dest.writeString(radioName);
        dest.writeString(imageUrl);
        dest.writeString(imageUrlThumbnail);
        dest.writeString(smallImageUrl);
        dest.writeString(favouriteCount);
    }
}
