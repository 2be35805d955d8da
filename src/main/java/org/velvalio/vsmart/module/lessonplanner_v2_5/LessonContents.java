package org.velvalio.vsmart.module.lessonplanner_v2_5;

import java.io.File;

/**
 * The text (or the rubric file) entered for one learning process step of a plan; lps_id is the
 * step's id and id identifies the input it came from.
 */
public class LessonContents {

    private int id;
    private int stage;
    private int lps_id;
    private String content;
    private boolean isFile;
    private File file;

    public LessonContents(int id, int stage, int lps_id, String content, boolean isFile, File file) {
        this.id = id;
        this.stage = stage;
        this.lps_id = lps_id;
        this.content = content;
        this.isFile = isFile;
        this.file = file;
    }

    public int getId() {
        return id;
    }

    public int getLps_id() {
        return lps_id;
    }

    public String getContent() {
        return content;
    }
}
