/*
 * Holds one artist's details as Gson reads them through the @SerializedName keys, and lets the
 * same object pass between Android components as a Parcelable. Gson fills the fields by
 * reflection, and the getters and setters expose them. writeToParcel and the private Parcel
 * constructor copy all thirteen string fields in one fixed order. The only derived value is the
 * small image URL, which falls back to the thumbnail when it is blank.
 */
package com.meltedor.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ArtistDetailBean implements Parcelable {


    /**
     * Android looks this field up by the exact name CREATOR when it rebuilds the object from a
     * Parcel, so it must stay public, static and final; newArray returns an array of nulls of the
     * requested size.
     */
    public static final Creator<ArtistDetailBean> CREATOR = new Creator<ArtistDetailBean>() {
        @Override
        public ArtistDetailBean createFromParcel(Parcel source) {
            return new ArtistDetailBean(source);
        }

        @Override
        public ArtistDetailBean[] newArray(int size) {
            return new ArtistDetailBean[size];
        }
    };
    @Expose
    @SerializedName("artist_id")
    private String artistId;

    @Expose
    @SerializedName("image_url")
    private String imageUrl;

    @Expose
    @SerializedName("image_url_thumbnail")
    private String imageUrlThumbnail;

    @Expose
    @SerializedName("small_image_url")
    private String smallImageUrl;

    @Expose
    @SerializedName("artist_name")
    private String artistName;
    @Expose
    @SerializedName("year_of_establishment")
    private String yearOfEstablishment;

    @Expose
    @SerializedName("synopsis_url")
    private String synopsisUrl;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("artist_description")
    private String artistDesc;

    /**
     * Counts stay as the raw strings; a caller that needs a number must parse them and cope with
     * null or non-numeric text.
     */
    @Expose
    @SerializedName("album_count")
    private String albumCount;

    @Expose
    @SerializedName("song_count")
    private String songCount;

    @Expose
    @SerializedName("award")
    private String award;

    @Expose
    @SerializedName("gender")
    private String gender;

    /**
     * Public no-argument constructor; every field starts null until Gson or the setters fill it.
     */
    public ArtistDetailBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or moving one
     * on only one side shifts every later value into the wrong field. A null written with
     * writeString reads back as null.
     */
    private ArtistDetailBean(Parcel in) {
        artistId = in.readString();
        imageUrl = in.readString();
        imageUrlThumbnail = in.readString();
        smallImageUrl = in.readString();
        artistName = in.readString();
        yearOfEstablishment = in.readString();
        synopsisUrl = in.readString();
        status = in.readString();
        artistDesc = in.readString();
        albumCount = in.readString();
        songCount = in.readString();
        award = in.readString();
        gender = in.readString();
    }

    public String getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(String albumCount) {
        this.albumCount = albumCount;
    }

    public String getArtistDesc() {
        return artistDesc;
    }

    public void setArtistDesc(String artistDesc) {
        this.artistDesc = artistDesc;
    }

    public String getArtistId() {
        return artistId;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getAward() {
        return award;
    }

    public void setAward(String award) {
        this.award = award;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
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

    /**
     * Returns the thumbnail URL when the small URL is null, empty or whitespace only; e.g. a small
     * URL of "  " trims to "" and yields imageUrlThumbnail, which may itself be null. A non-blank
     * value is returned untrimmed.
     */
    public String getSmallImageUrl() {
        return smallImageUrl == null || smallImageUrl.trim().isEmpty()? imageUrlThumbnail: smallImageUrl;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    public String getSongCount() {
        return songCount;
    }

    public void setSongCount(String songCount) {
        this.songCount = songCount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSynopsisUrl() {
        return synopsisUrl;
    }

    public void setSynopsisUrl(String synopsisUrl) {
        this.synopsisUrl = synopsisUrl;
    }

    public String getYearOfEstablishment() {
        return yearOfEstablishment;
    }

    public void setYearOfEstablishment(String yearOfEstablishment) {
        this.yearOfEstablishment = yearOfEstablishment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the raw smallImageUrl, not the getter's fallback, so the fallback is worked out
        // again after unparcelling.
        dest.writeString(artistId);
        dest.writeString(imageUrl);
        dest.writeString(imageUrlThumbnail);
        dest.writeString(smallImageUrl);
        dest.writeString(artistName);
        dest.writeString(yearOfEstablishment);
        dest.writeString(synopsisUrl);
        dest.writeString(status);
        dest.writeString(artistDesc);
        dest.writeString(albumCount);
        dest.writeString(songCount);
        dest.writeString(award);
        dest.writeString(gender);
    }
}
