/*
 * Maps LTPushMessageEntity to table LTPUSH_MESSAGE_ENTITY for greenDAO. DaoMaster calls
 * createTable and dropTable, bindValues writes an entity's fields into insert and update
 * statements, and readEntity fills an entity back from a cursor. Three orders must agree: the
 * Properties ordinals, the column order in CREATE TABLE and the array built by values. The row id
 * is held in primaryID, which greenDAO fills after an insert through updateKeyAfterInsert.
 */
package com.jaldezo.ltfbapush.main.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.jaldezo.ltfbapush.main.dbcache.LTPushMessageEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LTPUSH_MESSAGE_ENTITY", in the form greenDAO's generator gives.
 */
public class LTPushMessageEntityDao extends AbstractDao<LTPushMessageEntity, Long> {

    public static final String TABLENAME = "LTPUSH_MESSAGE_ENTITY";

    /** Properties of entity LTPushMessageEntity. */
    public static class Properties {
        /**
         * Ordinal 0 is the key column _id; each ordinal is the offset that readEntity adds, and
         * the ordinal plus one is the bind index.
         */
        public final static Property PrimaryID = new Property(0, Long.class, "primaryID", true, "_id");
        public final static Property LtMsgUniqueID = new Property(1, String.class, "ltMsgUniqueID", false, "LT_MSG_UNIQUE_ID");
        public final static Property LtMsgContent = new Property(2, String.class, "ltMsgContent", false, "LT_MSG_CONTENT");
        public final static Property CreateTime = new Property(3, String.class, "createTime", false, "CREATE_TIME");
        public final static Property MsgType = new Property(4, String.class, "msgType", false, "MSG_TYPE");
    }

    public LTPushMessageEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, as DaoMaster.OpenHelper passes it, this throws if the table
        // already exists; AUTOINCREMENT gives each new row an id above any id used before.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"LTPUSH_MESSAGE_ENTITY\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "\"LT_MSG_UNIQUE_ID\" TEXT,"
                + "\"LT_MSG_CONTENT\" TEXT,"
                + "\"CREATE_TIME\" TEXT,"
                + "\"MSG_TYPE\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LTPUSH_MESSAGE_ENTITY\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LTPushMessageEntity entity) {
        // Cleared first so a null field left unbound is written as NULL, not as a value left from
        // the statement's last use.
        stmt.clearBindings();
        Object[] values = values(entity);
        // Bind indexes start at 1, so primaryID goes to 1 and msgType to 5; a null primaryID stays
        // unbound, so SQLite assigns the id on insert.
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Long) {
                stmt.bindLong(i + 1, (Long) values[i]);
            } else if (values[i] != null) {
                // Every field that is not a Long is a String, so this cast holds for the four text
                // columns.
                stmt.bindString(i + 1, (String) values[i]);
            }
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LTPushMessageEntity entity) {
        stmt.clearBindings();
        Object[] values = values(entity);
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Long) {
                stmt.bindLong(i + 1, (Long) values[i]);
            } else if (values[i] != null) {
                stmt.bindString(i + 1, (String) values[i]);
            }
        }
    }

    /**
     * Values are boxed: a null primaryID fails both the instanceof test and the null check, so it
     * is skipped.
     */
    private static Object[] values(LTPushMessageEntity entity) {
        return new Object[]{entity.getPrimaryID(), entity.getLtMsgUniqueID(), entity.getLtMsgContent(),
                entity.getCreateTime(), entity.getMsgType()};
    }

    @Override
    protected final Long readKey(Cursor cursor, int offset) {
        // offset points at the _id column; a NULL there gives a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected final LTPushMessageEntity readEntity(Cursor cursor, int offset) {
        LTPushMessageEntity entity = new LTPushMessageEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected final void readEntity(Cursor cursor, LTPushMessageEntity entity, int offset) {
        // Reads columns offset through offset+4 in ordinal order; each NULL becomes null rather
        // than a default value.
        entity.setPrimaryID(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setLtMsgUniqueID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLtMsgContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMsgType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(LTPushMessageEntity entity, long rowId) {
        // Stores the id SQLite assigned, so the entity can later be updated or deleted by key.
        entity.setPrimaryID(rowId);
        return rowId;
    }

    @Override
    protected final Long getKey(LTPushMessageEntity entity) {
        return entity != null ? entity.getPrimaryID() : null;
    }

    @Override
    protected final boolean hasKey(LTPushMessageEntity entity) {
        return entity.getPrimaryID() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
