/*
 * Defines the Room database at schema version 3, with locations, trip events, captures and local
 * trips, and exposes one DAO per table. build opens the named database file from the application
 * context and registers the 1→2 and 2→3 migrations, so older files are upgraded step by step.
 */
package com.sysanex.driverapp.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Raising version needs a matching Migration registered in build, because no destructive fallback
 * is configured.
 */
@Database(
    entities = [
        LocationEntity::class,
        TripEventEntity::class,
        TripCaptureEntity::class,
        LocalTripEntity::class
    ],
    version = 3,
    exportSchema = true
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun locationDao(): LocationDao
    abstract fun tripEventDao(): TripEventDao
    abstract fun tripCaptureDao(): TripCaptureDao
    abstract fun localTripDao(): LocalTripDao

    companion object {
        private const val NAME = "driver_tracking.db"

        fun build(context: Context): AppDatabase =
            Room.databaseBuilder(
                context.applicationContext,
                AppDatabase::class.java,
                NAME
            )
                .addMigrations(AppDatabaseMigrations.MIGRATION_1_2, AppDatabaseMigrations.MIGRATION_2_3)
                .build()
    }
}
