package com.example.myapp;

/**
 * One sticker of a sticker group: its image in two resolutions, the ownership flag of its group
 * and its name.
 */
public class StickerItem {

    private final String image2x;
    private final String image4x;
    /** 1 selects the 4x image, any other value the 2x image. */
    private final int imageOption;
    private final boolean owned;
    private final String name;

    public StickerItem(String image2x, String image4x, int imageOption, boolean owned, String name) {
        this.image2x = image2x;
        this.image4x = image4x;
        this.imageOption = imageOption;
        this.owned = owned;
        this.name = name;
    }

    public String getImageUrl() {
        return imageOption == 1 && image4x != null ? image4x : image2x;
    }

    public boolean isOwned() {
        return owned;
    }

    public String getName() {
        return name;
    }
}
