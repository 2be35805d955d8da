package org.velvalio.vsmart.module.playlist_v2_5;

/**
 * A class, student or teacher a playlist item is (or can be) shared to. context_id is the
 * share target's id; toShare marks it as picked.
 */
public class ShareToModel {

    private int id;
    private int context_id;
    private String name;
    private int group_level_id;
    private String category;
    private boolean toShare;

    public ShareToModel() {
    }

    /**
     * A share target found by a search; its id is its context_id.
     */
    public ShareToModel(int context_id, String name, int group_level_id, String category) {
        this.id = context_id;
        this.context_id = context_id;
        this.name = name;
        this.group_level_id = group_level_id;
        this.category = category;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getContext_id() {
        return context_id;
    }

    public void setContext_id(int context_id) {
        this.context_id = context_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGroup_level_id() {
        return group_level_id;
    }

    public void setGroup_level_id(int group_level_id) {
        this.group_level_id = group_level_id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isToShare() {
        return toShare;
    }

    public void setToShare(boolean toShare) {
        this.toShare = toShare;
    }
}
