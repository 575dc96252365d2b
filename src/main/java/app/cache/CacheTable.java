/*
 * Holds the SQL text that creates and drops a two-column text key-value table named cache, keyed
 * by key.
 */
package app.cache;

import android.provider.BaseColumns;

public class CacheTable implements BaseColumns
{
    public static final String CREATE_TABLE_SQL = String.format("CREATE TABLE %s (%s TEXT PRIMARY KEY, %s TEXT)", "cache", "key", "value");
    public static final String DROP_TABLE_SQL = String.format("DROP TABLE IF EXISTS %s", "cache");
}
