/*
 * A plain value holder; both fields are public and can be changed after construction.
 */
package com.velrevik.stickers;

/**
 * One cell of the sticker grid: the image's URI (assets:// or file://) and whether it can be
 * used.
 */
public class HsItem {

	public String path;
	public boolean isAvailable;

	public HsItem(String path, boolean isAvailable) {
		this.path = path;
		this.isAvailable = isAvailable;
	}
}
