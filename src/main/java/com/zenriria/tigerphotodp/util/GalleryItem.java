package com.zenriria.tigerphotodp.util;

/**
 * One frame of the frame grid.
 */
public class GalleryItem {

    String imageUrl;

    public GalleryItem(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
