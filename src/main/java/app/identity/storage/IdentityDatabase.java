/*
 * Keeps a local SQLite store for a key/value cache, saved user profiles, notification groups and
 * the notifications filed under each group. getInstance builds the helper once, and its
 * constructor opens connections into two static fields that every query and write method goes
 * through, so an instance must exist before any other method is called. Most write methods report
 * failure by copying the exception message into the caller's ErrorState and returning the failure
 * marker string; on success they return the affected row count or new row id as text. Read methods
 * swallow errors and fall back to null, false or whatever list was built. Group rows carry an
 * unseen flag: saveGroup sets it, while updateGroupPreview and markGroupSeen clear it.
 */
package app.identity.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.account.model.OtpResponse;
import app.account.model.RegisterRequest;
import app.account.model.ResetPasswordRequest;
import app.account.model.ServiceResponse;
import app.cache.CacheSchema;
import app.cache.CacheTable;
import app.cache.GroupSchema;
import app.cache.UserSchema;
import app.account.util.AppUtils;
import app.account.util.ErrorState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IdentityDatabase extends SQLiteOpenHelper {
    /**
     * Lazily created shared helper. It stays null until getInstance is called with a non-null
     * context.
     */
    public static IdentityDatabase instance;
    /**
     * Static, so every instance shares it. Constructing a second IdentityDatabase reassigns this
     * field and writeDatabase for all callers.
     */
    public static SQLiteDatabase readDatabase;
    public static SQLiteDatabase writeDatabase;

    /**
     * Opens "identity.db" at schema version 1. Opening the first connection runs onCreate when the
     * file is new, so the tables exist before either static field is set.
     */
    public IdentityDatabase(Context context) {
        super(context, "identity.db", null, 1);
        readDatabase = this.getWritableDatabase();
        writeDatabase = this.getReadableDatabase();
    }

    /**
     * Returns the existing helper whenever one exists. If none exists yet and context is null, it
     * returns null, so the first call must supply a context.
     */
    public static IdentityDatabase getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new IdentityDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CacheTable.CREATE_TABLE_SQL);
        db.execSQL(UserSchema.CREATE_TABLE_SQL);
        db.execSQL(GroupSchema.CREATE_TABLE_SQL);
        db.execSQL(CacheSchema.CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(CacheTable.DROP_TABLE_SQL);
        db.execSQL(UserSchema.DROP_TABLE_SQL);
        db.execSQL(GroupSchema.CREATE_TABLE_SQL);
        db.execSQL(CacheSchema.CREATE_TABLE_SQL);
        db.execSQL(CacheTable.CREATE_TABLE_SQL);
        db.execSQL(UserSchema.CREATE_TABLE_SQL);
        db.execSQL(GroupSchema.DROP_TABLE_SQL);
        db.execSQL(CacheSchema.DROP_TABLE_SQL);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(CacheTable.DROP_TABLE_SQL);
        db.execSQL(UserSchema.DROP_TABLE_SQL);
        db.execSQL(GroupSchema.CREATE_TABLE_SQL);
        db.execSQL(CacheSchema.CREATE_TABLE_SQL);
        db.execSQL(CacheTable.CREATE_TABLE_SQL);
        db.execSQL(UserSchema.CREATE_TABLE_SQL);
        db.execSQL(GroupSchema.DROP_TABLE_SQL);
        db.execSQL(CacheSchema.DROP_TABLE_SQL);
    }

    /**
     * Removes the cache rows whose key matches. It returns the number removed as text, for example
     * "1". A key with no row deletes 0, and 0 is treated as failure: error.errorMessage gets
     * "Failed to delete data." and the marker is returned. error must be non-null, or the catch
     * block itself throws.
     */
    public String deleteCache(String key, ErrorState error) {
        try {
            int limit;
            String where = String.format("%s = ?", "key");
            String[] whereArgs = new String[]{key};
            // delete returns how many rows it removed, so 0 means nothing matched.
            limit = writeDatabase.delete("cache", where, whereArgs);
            if (limit < 1) {
                throw new Exception("Failed to delete data.");
            }
            return String.valueOf(limit);
        } catch (Exception e) {
            error.errorMessage = e.getMessage();
            return "82c991f4-b44f-4a6c-8b4f-421aa00496f7";
        }
    }

    // Returns null when the key is missing and the failure marker when the lookup fails.
    public String getCacheValue(String key) {
        Cursor cursor = null;
        try {
            String value = null;
            String[] columns = new String[]{"value"};
            String where = String.format("%s = ?", "key");
            String[] whereArgs = new String[]{key};
            String order = String.format("%s DESC", "key");
            cursor = readDatabase.query("cache", columns, where, whereArgs, null, null, order);
            Integer valueIndex = cursor.getColumnIndex("value");
            // Only the first matching row is read. On an empty cursor moveToNext is false, so
            // value stays null.
            if (cursor.moveToNext()) {
                value = cursor.getString(valueIndex);
            }
            return value;
        } catch (Exception e) {
            return "82c991f4-b44f-4a6c-8b4f-421aa00496f7";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns true when the query finds at least one cache row with this key. A query error also
     * yields false, so "missing" and "lookup failed" look the same to callers.
     */
    public Boolean cacheKeyExists(String key) {
        Cursor cursor = null;
        Boolean exists = false;
        int limit;
        try {
            String[] columns = new String[]{"key"};
            String where = String.format("%s = ?", "key");
            String[] whereArgs = new String[]{key};
            String order = String.format("%s DESC", "key");
            cursor = readDatabase.query("cache", columns, where, whereArgs, null, null, order);
            limit = cursor.getCount();
            if (limit > 0) {
                exists = true;
            }
            return exists;
        } catch (Exception e) {
            return exists;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Uses cacheKeyExists to choose between replace (INSERT OR REPLACE) and a plain insert. Both
     * calls return the new row id, or -1 on error, and -1 is turned into a failure. The success
     * string is therefore a row id, not a count.
     */
    public String saveCache(String key, String value, ErrorState error) {
        try {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            long limit;
            if (cacheKeyExists(key)) {
                limit = writeDatabase.replace("cache", null, values);
            } else {
                limit = writeDatabase.insert("cache", null, values);
            }
            if (limit == -1) {
                throw new Exception("Failed to save data.");
            }
            return String.valueOf(limit);
        } catch (Exception e) {
            error.errorMessage = e.getMessage();
            return "82c991f4-b44f-4a6c-8b4f-421aa00496f7";
        }
    }

    /**
     * Lists users newest first by the registered_on text. No label is read, so each entry gets
     * null there and false for unread. A query failure returns whatever was collected so
     * far, possibly an empty list.
     */
    public List<RegisterRequest> getUsers() {
        Cursor cursor = null;
        List<RegisterRequest> users = new ArrayList<>();
        try {
            String[] columns = new String[]{"user_id", "username", "picture", "registered_on"};
            String order = String.format("%s DESC", "registered_on");
            cursor = readDatabase.query("users", columns, null, null, null, null, order);
            // Column indexes are looked up once, before the loop, rather than for every row.
            Integer keyIndex = cursor.getColumnIndex("user_id");
            Integer nameIndex = cursor.getColumnIndex("username");
            Integer pictureIndex = cursor.getColumnIndex("picture");
            Integer registeredIndex = cursor.getColumnIndex("registered_on");
            while (cursor.moveToNext()) {
                String userId = cursor.getString(keyIndex);
                String userName = cursor.getString(nameIndex);
                String picture = cursor.getString(pictureIndex);
                String registeredOn = cursor.getString(registeredIndex);
                users.add(new RegisterRequest(userId, userName, picture, null, registeredOn, false));
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return users;
    }

    /**
     * Returns the first users row whose user_id equals key. It returns null when no row matches or
     * when the query throws.
     */
    public ResetPasswordRequest getUser(String key) {
        Cursor cursor = null;
        ResetPasswordRequest user = null;
        try {
            String[] columns = new String[]{"user_id", "username", "picture", "email", "title"};
            String where = String.format("%s = ?", "user_id");
            String[] whereArgs = new String[]{key};
            String order = String.format("%s DESC", "user_id");
            cursor = readDatabase.query("users", columns, where, whereArgs, null, null, order);
            Integer keyIndex = cursor.getColumnIndex("user_id");
            Integer nameIndex = cursor.getColumnIndex("username");
            Integer pictureIndex = cursor.getColumnIndex("picture");
            Integer emailIndex = cursor.getColumnIndex("email");
            Integer titleIndex = cursor.getColumnIndex("title");
            if (cursor.moveToNext()) {
                String userId = cursor.getString(keyIndex);
                String userName = cursor.getString(nameIndex);
                String title = cursor.getString(titleIndex);
                String email = cursor.getString(emailIndex);
                String picture = cursor.getString(pictureIndex);
                // Values are passed in the order id, name, title, email, picture, which is not the
                // column order above. Keep this order in step with the ResetPasswordRequest
                // constructor.
                user = new ResetPasswordRequest(userId, userName, title, email, picture);
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return user;
    }

    /**
     * Same check as cacheKeyExists, against user_id in the users table. Errors report false.
     */
    public Boolean userExists(String key) {
        Cursor cursor = null;
        Boolean exists = false;
        int limit;
        try {
            String[] columns = new String[]{"user_id"};
            String where = String.format("%s = ?", "user_id");
            String[] whereArgs = new String[]{key};
            String order = String.format("%s DESC", "user_id");
            cursor = readDatabase.query("users", columns, where, whereArgs, null, null, order);
            limit = cursor.getCount();
            if (limit > 0) {
                exists = true;
            }
            return exists;
        } catch (Exception e) {
            return exists;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Saves a profile through the same replace-or-insert choice as saveCache. It returns the row
     * id as text, or the marker with error filled on failure.
     */
    public String saveUser(String id, String username, String title, String email, String picture, ErrorState error) {
        try {
            ContentValues values = new ContentValues();
            values.put("user_id", id);
            values.put("username", username);
            values.put("email", email);
            values.put("title", title);
            values.put("picture", picture);
            Date date = new Date();
            // Re-stamped with the current time on every save, including re-saves of an existing
            // user. A re-save therefore changes that user's place in getUsers' registered_on
            // ordering.
            values.put("registered_on", AppUtils.dateFormat.format(date));
            long limit;
            if (userExists(id)) {
                limit = writeDatabase.replace("users", null, values);
            } else {
                limit = writeDatabase.insert("users", null, values);
            }
            if (limit == -1) {
                throw new Exception("Failed to save user.");
            }
            return String.valueOf(limit);
        } catch (Exception e) {
            error.errorMessage = e.getMessage();
            return "82c991f4-b44f-4a6c-8b4f-421aa00496f7";
        }
    }

    /**
     * Deletes by user_id. As with deleteCache, an id that matches no row counts as failure and
     * returns the marker, not "0".
     */
    public String removeUser(String userId, ErrorState error) {
        try {
            int limit;
            String where = String.format("%s = ?", "user_id");
            String[] whereArgs = new String[]{userId};
            limit = writeDatabase.delete("users", where, whereArgs);
            if (limit < 1) {
                throw new Exception("Failed to remove user.");
            }
            return String.valueOf(limit);
        } catch (Exception e) {
            error.errorMessage = e.getMessage();
            return "82c991f4-b44f-4a6c-8b4f-421aa00496f7";
        }
    }

    /**
     * Writes a group row and sets unseen to 1, so every save makes hasUnseenNotifications report
     * true until the group is marked seen. An existing group is replaced and a new one inserted,
     * chosen by groupExists.
     */
    public String saveGroup(String group, String preview, ErrorState error) {
        try {
            ContentValues values = new ContentValues();
            values.put("group_name", group);
            values.put("preview", preview);
            Date date = new Date();
            // last_update and sort_on come from the same Date, so the displayed time and the sort
            // key always agree. sort_on uses timestampFormat and is the column every group query
            // orders by.
            values.put("last_update", AppUtils.dateFormat.format(date));
            values.put("sort_on", AppUtils.timestampFormat.format(date));
            values.put("unseen", 1);
            long limit;
            if (groupExists(group)) {
                limit = writeDatabase.replace("notification_group", null, values);
            } else {
                limit = writeDatabase.insert("notification_group", null, values);
            }
            if (limit == -1) {
                throw new Exception("Failed to save group.");
            }
            return String.valueOf(limit);
        } catch (Exception e) {
            error.errorMessage = e.getMessage();
            return "82c991f4-b44f-4a6c-8b4f-421aa00496f7";
        }
    }

    /**
     * Removes only the notification_group row. The group's rows in the notifications table stay
     * until deleteNotificationsByGroup is called. An unknown group name counts as failure.
     */
    public String deleteNotificationGroup(String group, ErrorState error) {
        try {
            int limit;
            String where = String.format("%s = ?", "group_name");
            String[] whereArgs = new String[]{group};
            limit = writeDatabase.delete("notification_group", where, whereArgs);
            if (limit < 1) {
                throw new Exception("Failed to delete notification group.");
            }
            return String.valueOf(limit);
        } catch (Exception e) {
            error.errorMessage = e.getMessage();
            return "82c991f4-b44f-4a6c-8b4f-421aa00496f7";
        }
    }

    /**
     * Returns true when any notification_group row has this name. Errors report false.
     */
    public Boolean groupExists(String key) {
        Cursor cursor = null;
        Boolean exists = false;
        int limit;
        try {
            String[] columns = new String[]{"group_name"};
            String where = String.format("%s = ?", "group_name");
            String[] whereArgs = new String[]{key};
            String order = String.format("%s DESC", "sort_on");
            cursor = readDatabase.query("notification_group", columns, where, whereArgs, null, null, order);
            limit = cursor.getCount();
            if (limit > 0) {
                exists = true;
            }
            return exists;
        } catch (Exception e) {
            return exists;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns true when at least one group row has unseen equal to 1, meaning it was written by
     * saveGroup and not cleared since. Errors report false.
     */
    public Boolean hasUnseenNotifications() {
        Cursor cursor = null;
        Boolean exists = false;
        int limit;
        try {
            String[] columns = new String[]{"group_name"};
            String where = String.format("%s = ?", "unseen");
            String[] whereArgs = new String[]{"1"};
            String order = String.format("%s DESC", "sort_on");
            cursor = readDatabase.query("notification_group", columns, where, whereArgs, null, null, order);
            limit = cursor.getCount();
            if (limit > 0) {
                exists = true;
            }
            return exists;
        } catch (Exception e) {
            return exists;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Always calls replace without checking that the group exists, so an unknown group name is
     * inserted as a new row. Unlike saveGroup it sets unseen to 0. It reports success as true or
     * false instead of the marker string.
     */
    public Boolean updateGroupPreview(String group, String preview, ErrorState error) {
        try {
            ContentValues values = new ContentValues();
            values.put("group_name", group);
            values.put("preview", preview);
            Date date = new Date();
            values.put("last_update", AppUtils.dateFormat.format(date));
            values.put("sort_on", AppUtils.timestampFormat.format(date));
            values.put("unseen", 0);
            long limit = writeDatabase.replace("notification_group", null, values);
            if (limit == -1) {
                throw new Exception("Failed to update group preview.");
            }
            return true;
        } catch (Exception e) {
            error.errorMessage = e.getMessage();
            return false;
        }
    }

    /**
     * Lists every group, ordered by sort_on descending. It returns an empty list when there are
     * none, or the rows collected so far when the query throws.
     */
    public List<OtpResponse> getGroups() {
        Cursor cursor = null;
        List<OtpResponse> groups = new ArrayList<>();
        try {
            String[] columns = new String[]{"group_name", "preview", "last_update", "unseen"};
            String order = String.format("%s DESC", "sort_on");
            cursor = readDatabase.query("notification_group", columns, null, null, null, null, order);
            Integer groupNameIndex = cursor.getColumnIndex("group_name");
            Integer previewIndex = cursor.getColumnIndex("preview");
            Integer lastUpdateIndex = cursor.getColumnIndex("last_update");
            Integer unseenIndex = cursor.getColumnIndex("unseen");
            while (cursor.moveToNext()) {
                String groupName = cursor.getString(groupNameIndex);
                String preview = cursor.getString(previewIndex);
                String lastUpdate = cursor.getString(lastUpdateIndex);
                // Only a stored 1 maps to true; 0 or any other value reads as unseen false.
                Boolean unseen = cursor.getInt(unseenIndex) == 1;
                groups.add(new OtpResponse(groupName, preview, lastUpdate, unseen));
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groups;
    }

    /**
     * Appends one notification to the named group. It does not create or touch the group row, so
     * callers update notification_group separately, for example with saveGroup. It returns the new
     * row id as text.
     */
    public String saveNotification(String group, String subject, String body, ErrorState error) {
        try {
            ContentValues values = new ContentValues();
            values.put("group_name", group);
            values.put("header", subject);
            values.put("message", body);
            Date date = new Date();
            // The id is the current time formatted by timestampFormat. getNotifications,
            // getLatestNotification and deleteNotification all use it as the sort key or lookup
            // key.
            values.put("id", AppUtils.timestampFormat.format(date));
            values.put("updated", AppUtils.dateFormat.format(date));
            long limit = writeDatabase.insert("notifications", null, values);
            if (limit == -1) {
                throw new Exception("Failed to save notification.");
            }
            return String.valueOf(limit);
        } catch (Exception e) {
            error.errorMessage = e.getMessage();
            return "82c991f4-b44f-4a6c-8b4f-421aa00496f7";
        }
    }

    /**
     * Lists a group's notifications, ordered by id text descending. It returns an empty list on no
     * rows or an error, and only the rows read so far if the error comes mid-loop.
     */
    public List<ServiceResponse> getNotifications(String group) {
        Cursor cursor = null;
        List<ServiceResponse> notifications = new ArrayList<>();
        try {
            String[] columns = new String[]{"id", "header", "message", "updated"};
            String where = String.format("%s = ?", "group_name");
            String[] whereArgs = new String[]{group};
            String order = String.format("%s DESC", "id");
            // The eighth argument is the LIMIT clause, so at most 500 notifications come back even
            // if the group holds more.
            cursor = readDatabase.query("notifications", columns, where, whereArgs, null, null, order, "500");
            Integer idIndex = cursor.getColumnIndex("id");
            Integer subjectIndex = cursor.getColumnIndex("header");
            Integer bodyIndex = cursor.getColumnIndex("message");
            Integer updatedIndex = cursor.getColumnIndex("updated");
            while (cursor.moveToNext()) {
                String id = cursor.getString(idIndex);
                String subject = cursor.getString(subjectIndex);
                String body = cursor.getString(bodyIndex);
                String updated = cursor.getString(updatedIndex);
                notifications.add(new ServiceResponse(id, subject, body, updated));
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return notifications;
    }

    /**
     * Runs the same query as getNotifications but limited to one row, so it returns the
     * notification with the greatest id. It returns null when the group has none or the query
     * fails.
     */
    public ServiceResponse getLatestNotification(String group) {
        Cursor cursor = null;
        ServiceResponse notification = null;
        try {
            String[] columns = new String[]{"id", "header", "message", "updated"};
            String where = String.format("%s = ?", "group_name");
            String[] whereArgs = new String[]{group};
            String order = String.format("%s DESC", "id");
            cursor = readDatabase.query("notifications", columns, where, whereArgs, null, null, order, "1");
            Integer idIndex = cursor.getColumnIndex("id");
            Integer subjectIndex = cursor.getColumnIndex("header");
            Integer bodyIndex = cursor.getColumnIndex("message");
            Integer updatedIndex = cursor.getColumnIndex("updated");
            if (cursor.moveToNext()) {
                String id = cursor.getString(idIndex);
                String subject = cursor.getString(subjectIndex);
                String body = cursor.getString(bodyIndex);
                String updated = cursor.getString(updatedIndex);
                notification = new ServiceResponse(id, subject, body, updated);
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return notification;
    }

    /**
     * Deletes every notification in the group and returns how many were removed. A group with no
     * notifications deletes 0, which counts as failure, so callers get the marker even though
     * nothing is left to delete.
     */
    public String deleteNotificationsByGroup(String group, ErrorState error) {
        try {
            int limit;
            String where = String.format("%s = ?", "group_name");
            String[] whereArgs = new String[]{group};
            limit = writeDatabase.delete("notifications", where, whereArgs);
            if (limit < 1) {
                throw new Exception("Failed to delete notification.");
            }
            return String.valueOf(limit);
        } catch (Exception e) {
            error.errorMessage = e.getMessage();
            return "82c991f4-b44f-4a6c-8b4f-421aa00496f7";
        }
    }

    /**
     * Deletes by the timestamp-derived id text that saveNotification assigned. 0 rows removed
     * counts as failure.
     */
    public String deleteNotification(String identifier, ErrorState error) {
        try {
            int limit;
            String where = String.format("%s = ?", "id");
            String[] whereArgs = new String[]{identifier};
            limit = writeDatabase.delete("notifications", where, whereArgs);
            if (limit < 1) {
                throw new Exception("Failed to delete notification.");
            }
            return String.valueOf(limit);
        } catch (Exception e) {
            error.errorMessage = e.getMessage();
            return "82c991f4-b44f-4a6c-8b4f-421aa00496f7";
        }
    }

    /**
     * Clears the unseen flag on the named group. It returns the updated row count as text, so an
     * unknown group returns "0", which is not treated as failure here, unlike the delete methods.
     * With no ErrorState parameter, a thrown error shows up only as the marker string.
     */
    public String markGroupSeen(String group) {
        try {
            ContentValues values = new ContentValues();
            values.put("unseen", 0);
            String where = String.format("%s = ?", "group_name");
            String[] whereArgs = new String[]{group};
            int limit = writeDatabase.update("notification_group", values, where, whereArgs);
            return String.valueOf(limit);
        } catch (Exception e) {
            return "82c991f4-b44f-4a6c-8b4f-421aa00496f7";
        }
    }
}
