/*
 * Holds the SQL that Room runs to upgrade the database from schema 1 to 2 and from 2 to 3.
 * MIGRATION_1_2 creates the local_trips, trip_events and trip_captures tables and rebuilds
 * locations with trip and sync-tracking columns, copying the existing rows across. MIGRATION_2_3
 * then gives each capture its own unique client id. Every table layout here must match its Room
 * entity exactly, or Room's schema check after migration fails.
 */
package com.sysanex.driverapp.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import java.util.UUID

object AppDatabaseMigrations {

    val MIGRATION_1_2: Migration = object : Migration(1, 2) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Room runs the migration inside one transaction, so a failure in any step rolls back
            // the whole upgrade.
            createLocalTrips(db)
            migrateLocations(db)
            createTripEvents(db)
            createTripCaptures(db)
        }
    }

    /** Adds client_capture_id and backfills a random UUID for each existing capture. */
    val MIGRATION_2_3: Migration = object : Migration(2, 3) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // All existing rows get the same default value here, so each row must receive its own
            // id before the unique index at the end can be created.
            db.execSQL("ALTER TABLE trip_captures ADD COLUMN client_capture_id TEXT NOT NULL DEFAULT ''")
            // Walks every existing capture and issues one UPDATE per row, so the cost grows with
            // the table size.
            db.query("SELECT id FROM trip_captures").use { c ->
                while (c.moveToNext()) {
                    val id = c.getLong(0)
                    // Random UUIDs make duplicate ids practically impossible, which lets the
                    // unique index below build.
                    val uuid = UUID.randomUUID().toString()
                    db.execSQL(
                        "UPDATE trip_captures SET client_capture_id = ? WHERE id = ?",
                        arrayOf<Any?>(uuid, id)
                    )
                }
            }
            // Created last: if any two rows still shared a value, this statement would fail and
            // abort the migration.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_trip_captures_client_capture_id ON trip_captures(client_capture_id)")
        }
    }

    /**
     * tripId is the text primary key, which is what LocalTripDao's insertIgnore and upsert use to
     * detect an existing trip.
     */
    private fun createLocalTrips(db: SupportSQLiteDatabase) {
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS local_trips (
                tripId TEXT NOT NULL PRIMARY KEY,
                routeLabel TEXT NOT NULL,
                travelRouteId TEXT NOT NULL,
                phase TEXT NOT NULL,
                startedAtMs INTEGER NOT NULL,
                endedAtMs INTEGER,
                syncStatus TEXT NOT NULL,
                lastError TEXT,
                attemptCount INTEGER NOT NULL
            )
            """.trimIndent()
        )
        // The startedAtMs index serves listAll's ORDER BY startedAtMs DESC; the other two cover
        // lookups by sync status and by end time.
        db.execSQL("CREATE INDEX IF NOT EXISTS index_local_trips_startedAtMs ON local_trips(startedAtMs)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_local_trips_syncStatus ON local_trips(syncStatus)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_local_trips_endedAtMs ON local_trips(endedAtMs)")
    }

    /**
     * SQLite's ALTER TABLE cannot add a NOT NULL column that has no default, such as syncStatus,
     * so the table is recreated and its rows are copied.
     */
    private fun migrateLocations(db: SupportSQLiteDatabase) {
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS locations_new (
                id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                tripId TEXT,
                lat REAL NOT NULL,
                lng REAL NOT NULL,
                speed REAL NOT NULL,
                speedKmh REAL,
                timestamp INTEGER NOT NULL,
                syncStatus TEXT NOT NULL,
                attemptCount INTEGER NOT NULL,
                lastError TEXT,
                lastAttemptAtMs INTEGER
            )
            """.trimIndent()
        )
        // Copied rows keep their id, get a null tripId and speedKmh, and are marked PENDING with
        // zero attempts. Because explicit ids are inserted, SQLite raises the AUTOINCREMENT
        // counter to the highest copied id, so new rows continue after it.
        db.execSQL(
            """
            INSERT INTO locations_new (id, tripId, lat, lng, speed, speedKmh, timestamp, syncStatus, attemptCount, lastError, lastAttemptAtMs)
            SELECT id, NULL, lat, lng, speed, NULL, timestamp, 'PENDING', 0, NULL, NULL
            FROM locations
            """.trimIndent()
        )
        // The old table must be dropped before the rename can take its name, and its indexes go
        // with it, so they are recreated below.
        db.execSQL("DROP TABLE locations")
        db.execSQL("ALTER TABLE locations_new RENAME TO locations")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_locations_tripId ON locations(tripId)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_locations_syncStatus ON locations(syncStatus)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_locations_timestamp ON locations(timestamp)")
        // This composite index serves queries that filter on both columns, and its leading tripId
        // column also covers tripId-only lookups.
        db.execSQL("CREATE INDEX IF NOT EXISTS index_locations_tripId_syncStatus ON locations(tripId, syncStatus)")
    }

    /**
     * playsSound is INTEGER because SQLite has no boolean type; Room stores true as 1 and false as
     * 0.
     */
    private fun createTripEvents(db: SupportSQLiteDatabase) {
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS trip_events (
                id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                tripId TEXT,
                timestampMillis INTEGER NOT NULL,
                title TEXT NOT NULL,
                body TEXT NOT NULL,
                playsSound INTEGER NOT NULL,
                eventType TEXT NOT NULL,
                syncStatus TEXT NOT NULL,
                attemptCount INTEGER NOT NULL,
                lastError TEXT
            )
            """.trimIndent()
        )
        db.execSQL("CREATE INDEX IF NOT EXISTS index_trip_events_tripId ON trip_events(tripId)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_trip_events_syncStatus ON trip_events(syncStatus)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_trip_events_timestampMillis ON trip_events(timestampMillis)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_trip_events_tripId_syncStatus ON trip_events(tripId, syncStatus)")
    }

    /**
     * Unlike the other tables, the column names are snake_case, so the capture entity must map to
     * exactly these names. client_capture_id is not created here because MIGRATION_2_3 adds it
     * next.
     */
    private fun createTripCaptures(db: SupportSQLiteDatabase) {
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS trip_captures (
                id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                trip_id TEXT NOT NULL,
                local_path TEXT NOT NULL,
                file_size_bytes INTEGER NOT NULL,
                captured_at_ms INTEGER NOT NULL,
                captured_at_iso TEXT NOT NULL,
                latitude REAL,
                longitude REAL,
                sync_status TEXT NOT NULL,
                attempt_count INTEGER NOT NULL,
                last_error TEXT,
                last_attempt_at_ms INTEGER
            )
            """.trimIndent()
        )
        db.execSQL("CREATE INDEX IF NOT EXISTS index_trip_captures_trip_id ON trip_captures(trip_id)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_trip_captures_sync_status ON trip_captures(sync_status)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_trip_captures_captured_at_ms ON trip_captures(captured_at_ms)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_trip_captures_trip_id_sync_status ON trip_captures(trip_id, sync_status)")
    }
}
