/*
 * Room DAO over the users table that lists, searches, saves and deletes users, with demo-mode
 * users hidden from the main lists and counted or removed on their own.
 */
package com.ixlatix.storagesmartentry.database.daos

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.ixlatix.storagesmartentry.database.entities.SEUser

@Dao
interface SEUserDao {

    /**
     * Non-demo users, sorted by first name ignoring case.
     */
    @Transaction
    @Query("SELECT * FROM users WHERE demoMode = 0 ORDER BY firstName COLLATE NOCASE")
    fun observeAll(): LiveData<List<SEUser>>

    @Transaction
    @Query("SELECT * FROM users WHERE demoMode = 0 ORDER BY firstName COLLATE NOCASE")
    fun fetchAll(): List<SEUser>


    @Query("SELECT * FROM users WHERE uuid = :uuid")
    fun fetchUserWithUUID(uuid: String) : SEUser

    /**
     * With a single uuid, NOT IN acts as !=; demo users are not filtered here.
     */
    @Query("SELECT * FROM users WHERE uuid not in (:uuid) ORDER BY firstName COLLATE NOCASE")
    fun observeUsersExcluding(uuid: String): LiveData<List<SEUser>>

    @Query("SELECT * FROM users WHERE demoMode = 1")
    fun observeDemoModeUsers(): LiveData<List<SEUser>>

    /**
     * Employees here are non-demo users whose isTenant is 0.
     */
    @Query("SELECT uuid FROM users WHERE (isTenant = 0 AND demoMode = 0)")
    fun allEmployeeUUIDs(): List<String>

    /**
     * Non-demo employees (users that are not tenants) on this site.
     */
    @Query("SELECT * FROM users WHERE onSiteUUID = :siteUUID AND (isTenant = 0 AND demoMode = 0)")
    fun usersOnSite(siteUUID: String): List<SEUser>

    @Query("SELECT * FROM users WHERE uuid in (:uuids)")
    fun usersWithUUIDs(uuids: List<String>): List<SEUser>


    /**
     * LIKE already ignores ASCII case, so 'ex' matches either field containing ex or EX anywhere.
     */
    @Transaction
    @Query("SELECT * FROM users WHERE (firstName LIKE '%'||:searchText||'%' OR email LIKE '%'||:searchText||'%' COLLATE NOCASE) ORDER BY firstName COLLATE NOCASE")
    fun searchBy(searchText: String): LiveData<List<SEUser>>

    /**
     * Same search without the given user; demo users are not filtered.
     */
    @Transaction
    @Query("SELECT * FROM users WHERE uuid !=:uuid AND (firstName LIKE '%'||:searchText||'%' OR email LIKE '%'||:searchText||'%') ORDER BY firstName COLLATE NOCASE")
    fun searchByAndExclude(uuid: String, searchText: String): LiveData<List<SEUser>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(users: List<SEUser>)

    @Query("SELECT count(*) FROM users WHERE demoMode = 1")
    fun getDemoModeUserCount(): Int

    @Query("DELETE FROM users")
    fun deleteAll()

    @Query("DELETE FROM users WHERE demoMode = 1")
    fun deleteAllDemoModeUsers()

    /**
     * Keeps only the listed users; an empty list deletes every user.
     */
    @Query("DELETE FROM users WHERE uuid not in (:uuids)")
    fun deleteStaleUsers(uuids: List<String>)

    @Query("DELETE FROM users WHERE uuid in (:uuid)")
    fun deleteUserByUUID(uuid: String)

    /**
     * Leaves at most the one user with this uuid.
     */
    @Query("DELETE FROM users WHERE uuid != :uuid")
    fun deleteAllExcluding(uuid: String)

    /**
     * REPLACE overwrites a stored user with the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: SEUser)

}
