/*
 * Room database that keeps download sessions in one file and hands out a single shared instance
 * through Companion.getDatabase. The instance is built lazily with double-checked locking. It
 * registers migrations from schema 1 to 2 and from 2 to 3, and otherwise drops and recreates its
 * tables.
 */
package com.meizu.flyme.appstore.appmanager.install.internal.dao;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import android.content.Context;

import com.meizu.flyme.appstore.appmanager.util.LogUtil;

import java.util.Arrays;

public abstract class SessionDatabase extends RoomDatabase {
    public static final String DB_SESSION = "download_session.db";
    /**
     * volatile, so a thread that sees a non-null value also sees the fully built database.
     */
    public static volatile SessionDatabase INSTANCE;
    public static final String TAG = "SessionDatabase";

    public abstract SessionDao sessionDao();

    public static final Companion Companion = new Companion();

    public static final Migration Migration_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            LogUtil.i(TAG, "migrate from 1 to 2");
            // SQLite requires a default when adding a NOT NULL column, so existing rows get 0.
            database.execSQL("ALTER TABLE Session  ADD COLUMN splitPosition INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE Session  ADD COLUMN viceFile TEXT");
        }
    };

    public static final Migration Migration_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            LogUtil.i(TAG, "migrate from 2 to 3");
            database.execSQL("ALTER TABLE Session  ADD COLUMN createdTime INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * Room chains these by version number, so a version 1 file is upgraded through both in turn.
     */
    public static final Migration[] ALL_MIGRATIONS = {Migration_1_2, Migration_2_3};

    public static final class Companion {
        public Companion() {
        }

        public final SessionDatabase getDatabase(Context context) {
            if (SessionDatabase.INSTANCE == null) {
                synchronized (SessionDatabase.class) {
                    if (SessionDatabase.INSTANCE == null) {
                        // Using the application context keeps the singleton from holding on to an
                        // Activity or other short-lived context.
                        RoomDatabase.Builder databaseBuilder = Room.databaseBuilder(context.getApplicationContext(), SessionDatabase.class, DB_SESSION);
                        Migration[] migrations = ALL_MIGRATIONS;
                        databaseBuilder.addMigrations(Arrays.copyOf(migrations, migrations.length));
                        // Any version change without a matching migration path deletes the stored
                        // sessions instead of failing to open.
                        databaseBuilder.fallbackToDestructiveMigration();
                        SessionDatabase.INSTANCE = (SessionDatabase) databaseBuilder.build();
                    }
                }
            }
            return SessionDatabase.INSTANCE;
        }
    }
}
