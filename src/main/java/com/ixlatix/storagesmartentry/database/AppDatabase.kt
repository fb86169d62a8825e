/*
 * Defines the app's Room database with eighteen entity tables, one DAO accessor per table, and a
 * single cached instance. Callers get it through getAppDatabase, which builds it once from the
 * application context and reuses it until destroyInstance clears the reference. Column types Room
 * cannot store directly are mapped through Converters. If the stored schema version differs from
 * DATABASE_VERSION, the destructive fallback drops and recreates the tables because no migrations
 * are registered, so local data is lost on such a change.
 */
package com.ixlatix.storagesmartentry.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.ixlatix.storagesmartentry.database.daos.ActivityLogDao
import com.ixlatix.storagesmartentry.database.daos.PersistedNokeDeviceDao
import com.ixlatix.storagesmartentry.database.daos.PersistedSEZoneDao
import com.ixlatix.storagesmartentry.database.daos.PositionBeaconDao
import com.ixlatix.storagesmartentry.database.daos.QRLockDao
import com.ixlatix.storagesmartentry.database.daos.SEAccessCodeDao
import com.ixlatix.storagesmartentry.database.daos.SEGatewayDao
import com.ixlatix.storagesmartentry.database.daos.SEHoldDao
import com.ixlatix.storagesmartentry.database.daos.SEHolidayDao
import com.ixlatix.storagesmartentry.database.daos.SEShareDao
import com.ixlatix.storagesmartentry.database.daos.SESiteDao
import com.ixlatix.storagesmartentry.database.daos.SESiteMapDao
import com.ixlatix.storagesmartentry.database.daos.SESiteMapSVGDao
import com.ixlatix.storagesmartentry.database.daos.SESupportTicketDao
import com.ixlatix.storagesmartentry.database.daos.SEUnitDao
import com.ixlatix.storagesmartentry.database.daos.SEUserDao
import com.ixlatix.storagesmartentry.database.daos.SiteImageDao
import com.ixlatix.storagesmartentry.database.daos.UnitZoneRefDao
import com.ixlatix.storagesmartentry.database.entities.ActivityLog
import com.ixlatix.storagesmartentry.database.entities.PositionBeacon
import com.ixlatix.storagesmartentry.database.entities.QRLock
import com.ixlatix.storagesmartentry.database.entities.SEAccessCode
import com.ixlatix.storagesmartentry.database.entities.SEGateway
import com.ixlatix.storagesmartentry.database.entities.SEHold
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.database.entities.SEShare
import com.ixlatix.storagesmartentry.database.entities.SESite
import com.ixlatix.storagesmartentry.database.entities.SEHoliday
import com.ixlatix.storagesmartentry.database.entities.SiteImage
import com.ixlatix.storagesmartentry.database.entities.SESiteMap
import com.ixlatix.storagesmartentry.database.entities.SESiteMapSVG
import com.ixlatix.storagesmartentry.database.entities.SESupportTicket
import com.ixlatix.storagesmartentry.database.entities.SEUnit
import com.ixlatix.storagesmartentry.database.entities.SEUser
import com.ixlatix.storagesmartentry.database.entities.PersistedSEZone
import com.ixlatix.storagesmartentry.database.entities.UnitZoneRef

/**
 * Every entity listed here becomes a table. With exportSchema true, Room writes the schema for
 * each version at build time, which lets schema changes between versions be compared.
 */
@Database(
    entities = [
        SEUser::class,
        SESite::class,
        SEUnit::class,
        SESiteMap::class,
        SESiteMapSVG::class,
        SEAccessCode::class,
        SESupportTicket::class,
        SEShare::class,
        QRLock::class,
        SiteImage::class,
        SEGateway::class,
        PositionBeacon::class,
        PersistedSEZone::class,
        SEHoliday::class,
        SEHold::class,
        UnitZoneRef::class,
        PersistedNokeDevice::class,
        ActivityLog::class,
    ],
    version = AppDatabase.DATABASE_VERSION,
    exportSchema = true
)
/**
 * Registers Converters so that enum and list fields in the entities can be stored as text columns.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase: RoomDatabase() {
    /**
     * Room generates each accessor below. Every DAO taken from one instance works on that same
     * database.
     */
    abstract fun seUserDao(): SEUserDao
    abstract fun seShareDao(): SEShareDao
    abstract fun seSiteDao(): SESiteDao
    abstract fun seUnitDao(): SEUnitDao
    abstract fun seSiteMapDao(): SESiteMapDao
    abstract fun seSiteMapSVGDao(): SESiteMapSVGDao
    abstract fun seAccessCodeDao(): SEAccessCodeDao
    abstract fun seSupportTicketDao(): SESupportTicketDao
    abstract fun qrLockDao(): QRLockDao
    abstract fun siteImageDao(): SiteImageDao
    abstract fun seGatewayDao(): SEGatewayDao
    abstract fun positionBeaconDao(): PositionBeaconDao
    abstract fun persistedSEZoneDao(): PersistedSEZoneDao
    abstract fun seHolidayDao(): SEHolidayDao
    abstract fun seHoldDao(): SEHoldDao
    abstract fun persistedNokeDeviceDao(): PersistedNokeDeviceDao
    abstract fun unitZoneDao(): UnitZoneRefDao
    abstract fun activityLogDao(): ActivityLogDao

    companion object {
        /**
         * Changing this number with no migration registered wipes every table on the next open,
         * because of the destructive fallback in getAppDatabase.
         */
        const val DATABASE_VERSION = 124
        /**
         * Room uses this name for the database file, so changing it opens a fresh, empty database.
         */
        private const val DATABASE_NAME = "smartentry-database"
        /**
         * Null until the first getAppDatabase call, and null again after destroyInstance.
         */
        private var INSTANCE: AppDatabase? = null

        fun getAppDatabase(context: Context): AppDatabase {
            if(INSTANCE == null) {
                // Passing the application context keeps the cached instance from holding on to a
                // shorter-lived context such as an Activity.
                INSTANCE = Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, DATABASE_NAME)
                    .fallbackToDestructiveMigration()
                    .build()
            }
            // The branch above has assigned INSTANCE if it was null, so the non-null assertion
            // holds here.
            return INSTANCE!!
        }

        /**
         * Clears only the cached reference and does not close the database. The next
         * getAppDatabase call builds a new instance.
         */
        fun destroyInstance() {
            INSTANCE = null
        }
    }
}
