package app.cache;

import android.provider.BaseColumns;

public class GroupSchema implements BaseColumns
{
    /**
     * The group_name column is the primary key, so each group holds one row.
     */
    public static final String CREATE_TABLE_SQL = String.format("CREATE TABLE %s (%s TEXT PRIMARY KEY, %s TEXT, %s TEXT, %s TEXT, %s INTEGER)", "notification_group", "group_name", "preview", "last_update", "sort_on", "unseen");
    public static final String DROP_TABLE_SQL = String.format("DROP TABLE IF EXISTS %s", "notification_group");
}
