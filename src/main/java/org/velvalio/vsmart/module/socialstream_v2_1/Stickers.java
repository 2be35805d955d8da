package org.velvalio.vsmart.module.socialstream_v2_1;

import java.util.ArrayList;

/**
 * A sticker category with its stickers and cover (filePath is where the cover is kept on the
 * device). The picker also uses one marked as emotion to carry the feelings list.
 */
public class Stickers {
    private String category;
    private String coverUrl;
    private ArrayList<Sticker> stickers = new ArrayList<>();
    private String filePath;
    private boolean isSelected;
    private boolean isEmotion;
    private ArrayList<Emotion> emotions = new ArrayList<>();

    public Stickers() {
    }

    public Stickers(String category, String coverUrl, ArrayList<Sticker> stickers, String filePath,
                    boolean isSelected) {
        this.category = category;
        this.coverUrl = coverUrl;
        this.stickers = stickers;
        this.filePath = filePath;
        this.isSelected = isSelected;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public ArrayList<Sticker> getStickers() {
        return stickers;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setEmotion(boolean isEmotion) {
        this.isEmotion = isEmotion;
    }

    public ArrayList<Emotion> getEmotions() {
        return emotions;
    }

    public void setEmotions(ArrayList<Emotion> emotions) {
        this.emotions = emotions;
    }

    /**
     * One sticker of a category (catId). filePath is where its image is kept on the device.
     */
    public static class Sticker {
        private int id;
        private int catId;
        private String name;
        private String stickerURL;
        private String sticker;
        private int isDeleted;
        private String dateCreated;
        private String filePath;

        public Sticker(int id, int catId, String name, String stickerURL, String sticker, int isDeleted,
                       String dateCreated, String filePath) {
            this.id = id;
            this.catId = catId;
            this.name = name;
            this.stickerURL = stickerURL;
            this.sticker = sticker;
            this.isDeleted = isDeleted;
            this.dateCreated = dateCreated;
            this.filePath = filePath;
        }

        public int getId() {
            return id;
        }

        public String getStickerURL() {
            return stickerURL;
        }
    }
}
