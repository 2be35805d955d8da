/*
 * Names for the notifications table and its columns. Entry gets _ID from BaseColumns, and
 * NotifDBHelper uses it as the primary key.
 */
package org.velvalio.vsmart.module.socialstream_v2_5;

import android.provider.BaseColumns;

public final class NotifDBSchema {

    public static abstract class Entry implements BaseColumns {

        public static final String TABLE_NAME = "notifications";

        public static final String COLUMN_ENTRY_ID = "id";
        public static final String COLUMN_GROUP_ID = "group_id";
        public static final String COLUMN_SUBGROUP_ID = "subgroup_id";

        public static final String COLUMN_IS_DELETED = "is_deleted";
    }
}
