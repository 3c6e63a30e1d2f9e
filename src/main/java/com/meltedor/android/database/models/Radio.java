/*
 * Radio is a Realm-persisted record of one radio station. It holds a title, three image URL
 * variants, a favourite count and two flags, all read and written only through plain getters and
 * setters.
 */
package com.meltedor.android.database.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Radio extends RealmObject {

	/**
	 * radioId is the Realm primary key, so no two stored Radio rows can share an id, and an upsert
	 * by key replaces the existing row.
	 */
	@PrimaryKey
	private String radioId;
	private String radioTitle;
	private String imageUrl;
	private String smallImageUrl;
	private String imageUrlThumbnail;
	/**
	 * The favourite count is stored as text, so any arithmetic on it needs parsing first.
	 */
	private String favouriteCount;
	private boolean markAsFav;
	private boolean isSynced;

	public Radio() {
	}

	public String getFavouriteCount() {
		return favouriteCount;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getImageUrlThumbnail() {
		return imageUrlThumbnail;
	}

	public String getRadioId() {
		return radioId;
	}

	public String getRadioTitle() {
		return radioTitle;
	}

	public String getSmallImageUrl() {
		return smallImageUrl;
	}

	public boolean isMarkAsFav() {
		return markAsFav;
	}

	public boolean isSynced() {
		return isSynced;
	}

	public void setFavouriteCount(String favouriteCount) {
		this.favouriteCount = favouriteCount;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setImageUrlThumbnail(String imageUrlThumbnail) {
		this.imageUrlThumbnail = imageUrlThumbnail;
	}

	public void setMarkAsFav(boolean markAsFav) {
		this.markAsFav = markAsFav;
	}

	public void setRadioId(String radioId) {
		this.radioId = radioId;
	}

	public void setRadioTitle(String radioTitle) {
		this.radioTitle = radioTitle;
	}

	public void setSmallImageUrl(String smallImageUrl) {
		this.smallImageUrl = smallImageUrl;
	}

	public void setSynced(boolean isSynced) {
		this.isSynced = isSynced;
	}
}
