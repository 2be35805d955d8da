/*
 * Groups one sticker category's name, cover and Sticker list with a selected flag, and can carry a
 * feelings list when flagged as emotion. Both lists start empty, so an object from the no-argument
 * constructor can be read without null checks until the full constructor or setEmotions puts
 * another list in.
 */
package org.velvalio.vibereader.model;

import java.util.ArrayList;

/**
 * A sticker category with its stickers and cover (file_path is where the cover is kept on the
 * device). The picker also uses one marked as emotion to carry the feelings list.
 */
public class VSmartStickers {

    private String category;
    private String cover_url;
    /**
     * Starts empty. The five-argument constructor replaces it with the caller's list as is, null
     * included, and getStickers hands back that same list, so adding to it changes the category.
     */
    private ArrayList<Sticker> stickers = new ArrayList<Sticker>();
    private String file_path;
    private boolean is_selected;
    /**
     * Stays false unless setEmotion is called; no constructor sets it.
     */
    private boolean is_emotion;
    /**
     * Stays empty unless setEmotions is called; no constructor fills it.
     */
    private ArrayList<VSmartEmotions> emotions = new ArrayList<VSmartEmotions>();

    public VSmartStickers() {
    }

    public VSmartStickers(String category, String cover_url, ArrayList<Sticker> stickers, String file_path,
                          boolean is_selected) {
        this.category = category;
        this.cover_url = cover_url;
        this.stickers = stickers;
        this.file_path = file_path;
        this.is_selected = is_selected;
    }

    public String getCategory() {
        return category;
    }

    public String getCoverUrl() {
        return cover_url;
    }

    public ArrayList<Sticker> getStickers() {
        return stickers;
    }

    public String getFilePath() {
        return file_path;
    }

    public boolean isSelected() {
        return is_selected;
    }

    public void setEmotion(boolean is_emotion) {
        this.is_emotion = is_emotion;
    }

    public ArrayList<VSmartEmotions> getEmotions() {
        return emotions;
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public void setEmotions(ArrayList<VSmartEmotions> emotions) {
        this.emotions = emotions;
    }

    /**
     * One sticker of a category (cat_id). file_path is where its image is kept on the device.
     */
    public static class Sticker {

        private int id;
        private int cat_id;
        private String name;
        private String sticker_url;
        private String sticker;
        /**
         * is_deleted is an int here, while VSmartStreamItem uses a boolean for the same name.
         */
        private int is_deleted;
        private String date_created;
        private String file_path;

        public Sticker(int id, int cat_id, String name, String sticker_url, String sticker, int is_deleted,
                       String date_created, String file_path) {
            this.id = id;
            this.cat_id = cat_id;
            this.name = name;
            this.sticker_url = sticker_url;
            this.sticker = sticker;
            this.is_deleted = is_deleted;
            this.date_created = date_created;
            this.file_path = file_path;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getStickerURL() {
            return sticker_url;
        }

        public String getFilePath() {
            return file_path;
        }
    }
}
