package app.cache;

import android.provider.BaseColumns;

public class CacheSchema implements BaseColumns
{
    /**
     * The id column is not unique, since two notifications may share it.
     */
    public static final String CREATE_TABLE_SQL = String.format("CREATE TABLE %s (%s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT)", "notifications", "id", "group_name", "header", "message", "updated");
    public static final String DROP_TABLE_SQL = String.format("DROP TABLE IF EXISTS %s", "notifications");
}
