/*
 * Pairs a folder name with a selected flag; the constructor sets both, and each accessor reads or
 * writes one of them.
 */
package org.velvalio.vibereader.model;

/**
 * Model class for raw data in SmartNote folders.
 */
public class VibeVSmartNoteFolder {

    private String folderName;
    /**
     * Plain per-object flag; nothing here ties it to other folders or keeps only one folder
     * selected.
     */
    private boolean isSelected;

    public VibeVSmartNoteFolder(String folderName, boolean isSelected) {
        this.folderName = folderName;
        this.isSelected = isSelected;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public String getFolderName() {
        return folderName;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
