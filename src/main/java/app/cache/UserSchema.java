package app.cache;

import android.provider.BaseColumns;

public class UserSchema implements BaseColumns
{
    /**
     * The user_id column is the primary key, so each user holds one row.
     */
    public static final String CREATE_TABLE_SQL = String.format("CREATE TABLE %s (%s TEXT PRIMARY KEY, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT)", "users", "user_id", "username", "email", "title", "picture", "registered_on");
    public static final String DROP_TABLE_SQL = String.format("DROP TABLE IF EXISTS %s", "users");
}
