/*
 * Keeps the app's settings and session state in one private SharedPreferences file and gives each
 * setting a typed getter and setter, plus property forms that call those same functions. Enums are
 * stored by constant name, lists as Gson JSON or string sets, and each unlock method as a short
 * code string under a key that includes the MAC. Writes use apply(), so they show up in memory at
 * once and reach disk in the background. logout() and deleteUserData() chain several setters to
 * reset the session, and the account-setup flag is keyed by whatever user UUID is stored when it
 * is read or written.
 */
package com.ixlatix.storagesmartentry.helpers

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.database.entities.UnlockMethod
import com.ixlatix.storagesmartentry.flavorDefines.FlavorDefines
import com.ixlatix.storagesmartentry.models.Filter
import com.ixlatix.storagesmartentry.views.FeedbackPromptView

/**
 * Holds only the Context and opens the preferences file on every call, so each read sees the
 * latest applied value and no value is cached in this object.
 */
class SharedPreferencesHelper(internal var context: Context) {
    companion object {
        /**
         * Log tag built from the class's simple name, used when saveFilters logs the JSON it
         * writes.
         */
        val TAG: String = SharedPreferencesHelper::class.java.simpleName
    }

    /**
     * Opens the same file name and mode as sharedPreferences() further down, so a key written
     * through one helper can be read through the other; both names must be changed together to
     * keep that true.
     */
    private fun preferences(): SharedPreferences {
        return context.getSharedPreferences("smartEntrySharedPreferences", Context.MODE_PRIVATE)
    }

    /**
     * A null token removes the key instead of storing a value, so getToken then falls back to its
     * empty-string default. deleteUserData relies on this when it calls setToken(null).
     */
    fun setToken(token: String?) {
        preferences().edit().putString("token", token).apply()
    }

    /**
     * Returns "" when no token has been stored and can return null only through the nullable
     * platform signature; callers treat both the same when checking for a session.
     */
    fun getToken(): String? {
        return preferences().getString("token", "")
    }

    /**
     * Writes through sharedPreferences(), the same file its neighbours reach through
     * preferences().
     */
    fun setCompanyUUID(companyUUID: String) {
        sharedPreferences().edit().putString("kCompanyUUID", companyUUID).apply()
    }

    /**
     * Defaults to "-1" when nothing is stored, while deleteUserData writes
     * FlavorDefines.defaultCompanyUUID, so a new install and a logged-out user can read different
     * values.
     */
    fun getCompanyUUID(): String {
        return sharedPreferences().getString("kCompanyUUID", "-1") ?: "-1"
    }

    fun setSiteUUID(siteUUID: String) {
        preferences().edit().putString("kSiteUUID", siteUUID).apply()
    }

    /**
     * Missing key yields "", but deleteUserData stores "-1", so code that checks for "no site" has
     * to accept both values.
     */
    fun getSiteUUID(): String {
        return sharedPreferences().getString("kSiteUUID", "") ?: ""
    }

    fun setLoginMethod(loginMethod: LoginMethod) {
        preferences().edit().putString("kLoginMethod", loginMethod.name).apply()
    }

    /**
     * Stored as the enum constant name. An unset key yields Phone, but a stored name that no
     * longer matches a constant makes valueOf throw IllegalArgumentException, so renaming a
     * constant breaks values already saved on devices.
     */
    fun getLoginMethod(): LoginMethod {
        return LoginMethod.valueOf(preferences().getString("kLoginMethod", "Phone") ?: "Phone")
    }

    fun setEnvironment(environment: Environment) {
        preferences().edit().putString("kEnvironment", environment.name).apply()
    }

    fun getEnvironment(): Environment {
        return Environment.valueOf(preferences().getString("kEnvironment", "Main") ?: "Main")
    }

    fun setCountryDialCode(countryCode: String) {
        preferences().edit().putString("kCountryDialCode", countryCode).apply()
    }

    fun getCountryDialCode(): String {
        return preferences().getString("kCountryDialCode", "1") ?: "1"
    }

    fun setCountryAbbreviation(countryAbbreviationCode: String) {
        preferences().edit().putString("kCountryAbbreviation", countryAbbreviationCode).apply()
    }

    fun getCountryAbbreviation(): String {
        return preferences().getString("kCountryAbbreviation", "us") ?: "us"
    }

    fun setLoggedIn(isLoggedIn: Boolean) {
        preferences().edit().putBoolean("kIsLoggedIn", isLoggedIn).apply()
    }

    fun getLoggedIn(): Boolean {
        return preferences().getBoolean("kIsLoggedIn", false)
    }

    fun setUserUUID(userUUID: String) {
        preferences().edit().putString("kUserUUID", userUUID).apply()
    }

    fun getUserUUID(): String {
        return preferences().getString("kUserUUID", "") ?: ""
    }

    /**
     * Counter for feedback-prompt triggers; nothing here increments it, so callers read it, add to
     * it and write the total back.
     */
    fun setTriggerEventCount(eventCount: Int) {
        preferences().edit().putInt("kFeedbackEventCount", eventCount).apply()
    }

    fun getTriggerEventCount(): Int {
        return preferences().getInt("kFeedbackEventCount", 0)
    }

    fun setInteractedWithPrompt(hasInteractedWithPrompt: Boolean) {
        preferences().edit().putBoolean("kHasInteractedWithFeedbackPrompt", hasInteractedWithPrompt)
                .apply()
    }

    fun getInteractedWithPrompt(): Boolean {
        return preferences().getBoolean("kHasInteractedWithFeedbackPrompt", false)
    }

    fun setHasRated(hasRated: Boolean) {
        preferences().edit().putBoolean("kHasRated", hasRated).apply()
    }

    fun getHasRated(): Boolean {
        return preferences().getBoolean("kHasRated", false)
    }

    fun setDatabaseVersion(version: Int) {
        preferences().edit().putInt("kDatabaseVersion", version).apply()
    }

    fun getDatabaseVersion(): Int {
        return preferences().getInt("kDatabaseVersion", 0)
    }

    fun setLastFeedbackTime(time: Long) {
        preferences().edit().putLong("kLastFeedbackTime", time).apply()
    }

    fun getLastFeedbackTime(): Long {
        return preferences().getLong("kLastFeedbackTime", 0)
    }

    fun setLastLoginTime(time: Long) {
        preferences().edit().putLong("kLastLoginTime", time).apply()
    }

    fun getLastLoginTime(): Long {
        return preferences().getLong("kLastLoginTime", 0)
    }

    /**
     * Stored by constant name; getPromptState returns Prompt when unset and follows the same
     * valueOf rule as the other enum getters.
     */
    fun setPromptState(state: FeedbackPromptView.State) {
        preferences().edit().putString("kPromptState", state.name).apply()
    }

    fun getPromptState(): FeedbackPromptView.State {
        return FeedbackPromptView.State.valueOf(preferences().getString("kPromptState", "Prompt") ?: "Prompt")
    }

    /**
     * putStringSet stores the set as one value, so duplicates cannot survive and the order comes
     * back unspecified.
     */
    fun setPermissions(permissions: MutableSet<String>) {
        preferences().edit().putStringSet("kPermissions", permissions).apply()
    }

    fun getPermissions(): MutableSet<String> {
        return preferences().getStringSet("kPermissions", mutableSetOf()) ?: mutableSetOf()
    }

    fun setRoleName(roleName: String) {
        preferences().edit().putString("kRoleName", roleName).apply()
    }

    fun getRoleName(): String {
        return preferences().getString("kRoleName", "") ?: ""
    }

    /**
     * Same storage as permissions; the getter widens the result to a read-only Set so callers do
     * not change it in place.
     */
    fun setFeatureFlags(flags: MutableSet<String>) {
        preferences().edit().putStringSet("kFeatureFlags", flags).apply()
    }

    fun getFeatureFlags(): Set<String> {
        return preferences().getStringSet("kFeatureFlags", mutableSetOf()) ?: mutableSetOf()
    }

    /**
     * Serialised to a JSON array string, so ["intro", "map"] is stored as the text ["intro","map"]
     * and keeps its order, unlike the string-set settings.
     */
    fun setViewedTutorials(viewedTutorials: List<String>) {
        preferences().edit().putString("kViewedTutorials", Gson().toJson(viewedTutorials)).apply()
    }

    /**
     * Parses into Array<String> and converts that to a List, so the order saved by
     * setViewedTutorials is kept.
     */
    fun getViewedTutorials(): List<String> {
        // Nothing stored yet parses to null
        return Gson().fromJson<Array<String>>(
                preferences().getString("kViewedTutorials", ""),
                Array<String>::class.java
        )?.toList() ?: listOf()
    }

    fun setUserType(userType: PermissionHelper.UserType) {
        preferences().edit().putString("kUserType", userType.name).apply()
    }

    /**
     * Falls back to Client when unset; like the other enum getters it throws if the stored name is
     * not a constant of UserType.
     */
    fun getUserType(): PermissionHelper.UserType {
        return PermissionHelper.UserType.valueOf(preferences().getString("kUserType", "Client") ?: "Client")
    }

    fun setUsername(username: String) {
        preferences().edit().putString("username", username).apply()
    }

    fun getUsername(): String {
        return preferences().getString("username", "") ?: ""
    }

    fun setUserEmail(userEmail: String) {
        preferences().edit().putString("kUserEmail", userEmail).apply()
    }

    fun getUserEmail(): String {
        return preferences().getString("kUserEmail", "") ?: ""
    }

    fun setShowFirmwareVersion(showFirmwareVersion: Boolean) {
        preferences().edit().putBoolean("kShowFirmwareVersion", showFirmwareVersion).apply()
    }

    fun getShowFirmwareVersion(): Boolean {
        return preferences().getBoolean("kShowFirmwareVersion", false)
    }

    fun setHasStoredPassword(hasStoredPassword: Boolean) {
        preferences().edit().putBoolean("kHasStoredPassword", hasStoredPassword).apply()
    }

    fun getHasStoredPassword(): Boolean {
        return preferences().getBoolean("kHasStoredPassword", false)
    }

    fun setDidAskBiometrics(didAskBiometrics: Boolean) {
        preferences().edit().putBoolean("kDidAskBiometrics", didAskBiometrics).apply()
    }

    fun getDidAskBiometrics(): Boolean {
        return preferences().getBoolean("kDidAskBiometrics", false)
    }

    fun setDidLogout(didLogout: Boolean) {
        preferences().edit().putBoolean("kDidLogout", didLogout).apply()
    }

    fun getDidLogout(): Boolean {
        return preferences().getBoolean("kDidLogout", false)
    }

    fun setRequireTwoStep(requireTwoStep: Boolean) {
        preferences().edit().putBoolean("kRequireTwoStep", requireTwoStep).apply()
    }

    fun getRequireTwoStep(): Boolean {
        return preferences().getBoolean("kRequireTwoStep", false)
    }

    fun setSeenTutorial(seenTutorial: Boolean) {
        preferences().edit().putBoolean("kSeenTutorial", seenTutorial).apply()
    }

    fun getSeenTutorial(): Boolean {
        return preferences().getBoolean("kSeenTutorial", false)
    }

    /**
     * SortBy, SortDirection and the mesh variants each use a separate key, so the list and mesh
     * screens keep independent orderings; each defaults to Name or Ascending.
     */
    fun setSortBy(sortBy: SortBy) {
        preferences().edit().putString("kSortBy", sortBy.name).apply()
    }

    fun getSortBy(): SortBy {
        return SortBy.valueOf(preferences().getString("kSortBy", "Name") ?: "Name")
    }

    fun setNameSortDirection(nameSortDirection: SortDirection) {
        preferences().edit().putString("kNameSortDirection", nameSortDirection.name).apply()
    }

    fun getNameSortDirection(): SortDirection {
        return SortDirection.valueOf(preferences().getString("kNameSortDirection", "Ascending") ?: "Ascending")
    }

    fun setTypeSortDirection(typeSortDirection: SortDirection) {
        preferences().edit().putString("kTypeSortDirection", typeSortDirection.name).apply()
    }

    fun getTypeSortDirection(): SortDirection {
        return SortDirection.valueOf(preferences().getString("kTypeSortDirection", "Ascending") ?: "Ascending")
    }

    fun setMeshSortBy(sortBy: SortBy) {
        preferences().edit().putString("kMeshSortBy", sortBy.name).apply()
    }

    fun getMeshSortBy(): SortBy {
        return SortBy.valueOf(preferences().getString("kMeshSortBy", "Name") ?: "Name")
    }

    fun setMeshNameSortDirection(nameSortDirection: SortDirection) {
        preferences().edit().putString("kMeshNameSortDirection", nameSortDirection.name).apply()
    }

    fun getMeshNameSortDirection(): SortDirection {
        return SortDirection.valueOf(preferences().getString("kMeshNameSortDirection", "Ascending") ?: "Ascending")
    }

    fun setMeshTypeSortDirection(typeSortDirection: SortDirection) {
        preferences().edit().putString("kMeshTypeSortDirection", typeSortDirection.name).apply()
    }

    fun getMeshTypeSortDirection(): SortDirection {
        return SortDirection.valueOf(preferences().getString("kMeshTypeSortDirection", "Ascending") ?: "Ascending")
    }

    fun setMeshStrengthSortDirection(strengthSortDirection: SortDirection) {
        preferences().edit().putString("kMeshStrengthSortDirection", strengthSortDirection.name).apply()
    }

    fun getMeshStrengthSortDirection(): SortDirection {
        return SortDirection.valueOf(preferences().getString("kMeshStrengthSortDirection", "Ascending")
                ?: "Ascending")
    }

    fun setNotificationsOn(notificationsOn: Boolean) {
        preferences().edit().putBoolean("kNotificationsOn", notificationsOn).apply()
    }

    fun getNotificationsOn(): Boolean {
        return preferences().getBoolean("kNotificationsOn", false)
    }

    /**
     * Null removes the key, so getDeviceUUID goes back to returning null, the only string getter
     * here whose default is null.
     */
    fun setDeviceUUID(deviceUUID: String?) {
        preferences().edit().putString("deviceUUID", deviceUUID).apply()
    }

    fun getDeviceUUID(): String? {
        return preferences().getString("deviceUUID", null)
    }

    fun setMainColor(mainColor: String) {
        preferences().edit().putString("mainColor", mainColor).apply()
    }

    /**
     * The "#2B70C6" default applies only while the key is missing. logout stores "", so after
     * logout this returns "" rather than the default colour.
     */
    fun getMainColor(): String {
        return preferences().getString("mainColor", "#2B70C6") ?: "#2B70C6"
    }

    fun setLastUpdatedLocks(date: String) {
        preferences().edit().putString("kLastUpdatedLocks", date).apply()
    }

    fun getLastUpdatedLocks(): String {
        // Returns "-" until some date string has been saved; the value is kept as text and never
        // parsed here.
        return preferences().getString("kLastUpdatedLocks", "-") ?: "-"
    }

    fun setHasSavedSiteImage(hasSavedSiteImage: Boolean) {
        preferences().edit().putBoolean("kHasSavedSiteImage", hasSavedSiteImage).apply()
    }

    fun getHasSavedSiteImage(): Boolean {
        return preferences().getBoolean("kHasSavedSiteImage", false)
    }

    /**
     * Appends "-dot-" on write, so setCustomEnvironmentString("staging") makes the getter return
     * "staging-dot-". Passing a value the getter returned back into the setter doubles the suffix
     * to "staging-dot--dot-".
     */
    fun setCustomEnvironmentString(environmentString: String) {
        preferences().edit().putString("kCustomEnvironment", environmentString + "-dot-").apply()
    }

    /**
     * Returns "" when nothing is set. Because of the suffix rule above, any non-empty result ends
     * in "-dot-".
     */
    fun getCustomEnvironmentString(): String {
        return preferences().getString("kCustomEnvironment", "") ?: ""
    }

    fun setNotificationLanguage(language: String) {
        preferences().edit().putString("kNotifLanguage", language).apply()
    }

    fun getNotificationLanguage(): String {
        return preferences().getString("kNotifLanguage", "english") ?: "english"
    }

    fun setTemperatureDisplay(temperatureDisplayType: String) {
        preferences().edit().putString("kTempDisplay", temperatureDisplayType).apply()
    }

    fun getTemperatureDisplay(): String {
        return preferences().getString("kTempDisplay", "fahrenheit") ?: "fahrenheit"
    }

    fun setUseSiteTime(useSiteTime: Boolean) {
        preferences().edit().putBoolean("kUseSiteTime", useSiteTime).apply()
    }

    fun getUseSiteTime(): Boolean {
        return preferences().getBoolean("kUseSiteTime", false)
    }

    fun setLoginUrl(loginUrl: String) {
        preferences().edit().putString("kLoginUrl", loginUrl).apply()
    }

    fun getLoginUrl(): String {
        return preferences().getString("kLoginUrl", "") ?: ""
    }

    fun setForceTempUpdate(shouldForce: Boolean) {
        preferences().edit().putBoolean("kForceTempUpdate", shouldForce).apply()
    }

    fun getForceTempUpdate(): Boolean {
        return preferences().getBoolean("kForceTempUpdate", false)
    }

    fun setHasSeenUcTutorial(hasSeenUcTutorial: Boolean) {
        preferences().edit().putBoolean("kHasSeenUcTutorial", hasSeenUcTutorial).apply()
    }

    fun getHasSeenUcTutorial(): Boolean {
        return preferences().getBoolean("kHasSeenUcTutorial", false)
    }

    fun setOneTouchEnabled(enabled: Boolean) {
        preferences().edit().putBoolean("kOneTouchEnabled", enabled).apply()
    }

    fun getOneTouchEnabled(): Boolean {
        return preferences().getBoolean("kOneTouchEnabled", false)
    }

    fun setHasSeenOneTouchDialog(seenDialog: Boolean) {
        preferences().edit().putBoolean("kHasSeenOneTouchDialog", seenDialog).apply()
    }

    fun getHasSeenOneTouchDialog(): Boolean {
        return preferences().getBoolean("kHasSeenOneTouchDialog", false)
    }

    fun setSimulatedInstallerMode(simulatedInstallerMode: Boolean) {
        preferences().edit().putBoolean("kSimulatedInstallerMode", simulatedInstallerMode).apply()
    }

    fun getSimulatedInstallerMode(): Boolean {
        return preferences().getBoolean("kSimulatedInstallerMode", false)
    }

    // Encrypted with CredentialHelper on API 23+, stored as plain text on older devices
    fun savePassword(password: String) {
        // On API 23 and above the password goes through CredentialHelper, and two keys are
        // written: the cipher output and its IV. getPassword needs both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val encryptedPassword = CredentialHelper().encryptPassword(password)
            // The IV is raw bytes and preferences hold only strings, so it is Base64-encoded here
            // and decoded with the same DEFAULT flag in getPassword.
            val iv = Base64.encodeToString(encryptedPassword.iv, Base64.DEFAULT)
            // The two keys are committed by separate apply() calls, so for a moment the file can
            // hold a new password with the old IV.
            sharedPreferences().edit().putString("password", encryptedPassword.data).apply()
            sharedPreferences().edit().putString("password_iv", iv).apply()
        } else {
            sharedPreferences().edit().putString("password", password).apply()
        }
    }

    /**
     * Must take the same API branch as the save did. Data saved on the plain-text branch and read
     * on the encrypted branch would be passed to decryptPassword as if it were cipher text.
     */
    fun getPassword(): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val encrypted = sharedPreferences().getString("password", "")
            // An unset IV key decodes from "" to an empty byte array, which is then handed to
            // decryptPassword along with the stored data.
            val iv = Base64.decode(sharedPreferences().getString("password_iv", ""), Base64.DEFAULT)
            val decryptedString = CredentialHelper().decryptPassword(encrypted, iv)
            return decryptedString
        } else {
            return sharedPreferences().getString("password", "") ?: ""
        }
    }

    /**
     * Duplicate of preferences(): same file name and mode, so both return the same preferences.
     */
    private fun sharedPreferences(): SharedPreferences {
        return context.getSharedPreferences("smartEntrySharedPreferences", Context.MODE_PRIVATE)
    }

    /**
     * Stores the list as a Gson JSON array under a key chosen by the caller, so each filter screen
     * keeps its own list. An empty list is stored as "[]".
     */
    fun saveFilters(filters: List<Filter>, filterKey: String) {
        val gson = Gson()
        val json = gson.toJson(filters)
        Log.d(TAG, "SAVE FILTERS: $json")
        sharedPreferences().edit().putString(filterKey, json).apply()
    }

    /**
     * Any exception from Gson, such as malformed JSON, gives an empty list instead of a crash. A
     * key saved as "[]" by clearFilters also parses to an empty list.
     */
    fun getFilters(filterKey: String): List<Filter> {
        val gson = Gson()
        val json = sharedPreferences().getString(filterKey, "")
        // The anonymous TypeToken subclass keeps the generic List<Filter> type at runtime, so Gson
        // builds Filter objects and not untyped maps.
        val listType = object : TypeToken<List<Filter>>() {}.type

        return try {
            gson.fromJson(json, listType)
        } catch (e: Exception) {
            mutableListOf()
        }
    }

    /**
     * Writes "[]" under each of the five filter keys instead of removing them, so these keys exist
     * after logout but hold empty lists.
     */
    fun clearFilters() {
        saveFilters(mutableListOf(), "kRentalFilters")
        saveFilters(mutableListOf(), "kHardwareFilters")
        saveFilters(mutableListOf(), "kAccessFilters")
        saveFilters(mutableListOf(), "kOtherFilters")
        saveFilters(mutableListOf(), "kDeviceFilters")
    }

    /**
     * Read from a string set, so the list comes back without duplicates and in no set order,
     * whatever order it was saved in.
     */
    fun getRegisteredUsers(): MutableList<String> {
        return sharedPreferences().getStringSet("kRegisteredUsers", setOf())?.toMutableList()
                ?: mutableListOf()
    }

    /**
     * Copies the list into a HashSet before saving, so ["a", "b", "a"] is stored as {a, b};
     * getRegisteredUsers can only give back distinct names.
     */
    fun setRegisteredUsers(registeredUsers: List<String>) {
        val set = HashSet<String>()
        set.addAll(registeredUsers)
        sharedPreferences().edit().putStringSet("kRegisteredUsers", set).apply()
    }

    /**
     * Ends the session in a set order: flags and branding first, then deleteUserData for the login
     * state, then the filter lists, then the device controller's notified units. The user UUID,
     * username, email and stored password are left as they are.
     */
    fun logout() {
        setDidLogout(true)
        setSimulatedInstallerMode(false)
        setHasSavedSiteImage(false)
        // Stores empty strings instead of removing the keys, so getMainColor and getLoginUrl
        // return "" afterwards, not their defaults.
        setMainColor("")
        setLoginUrl("")
        setRoleName("")
        // Clears the logged-in flag and the token, and sets the company and site values that
        // getLoggedIn and the UUID getters will report next.
        deleteUserData()
        clearFilters()
        // Reaches the device controller through its getInstance(context), using the same Context
        // this helper holds.
        NokeDeviceController.getInstance(context).clearNotifiedUnits()
    }

    fun getDemoMode(): Boolean {
        return sharedPreferences().getBoolean("kDemoMode", false)
    }

    fun setDemoMode(demoMode: Boolean) {
        sharedPreferences().edit().putBoolean("kDemoMode", demoMode).apply()
    }

    /**
     * The one boolean here whose default is true, so the instructions show until something stores
     * false.
     */
    fun getShowNokeOneInstructions(): Boolean {
        return sharedPreferences().getBoolean("kShowNokeOneInstructions", true)
    }

    fun setShowNokeOneInstructions(showNokeOneInstructions: Boolean) {
        sharedPreferences().edit().putBoolean("kShowNokeOneInstructions", showNokeOneInstructions)
                .apply()
    }

    fun getHasOpenedEntry(): Boolean {
        return sharedPreferences().getBoolean("kHasOpenedEntry", false)
    }

    fun setHasOpenedEntry(hasOpenedEntry: Boolean) {
        sharedPreferences().edit().putBoolean("kHasOpenedEntry", hasOpenedEntry).apply()
    }

    fun getForceOnlineUnlocks(): Boolean {
        return sharedPreferences().getBoolean("kForceOnlineUnlocks", false)
    }

    fun setForceOnlineUnlocks(forceOnlineUnlocks: Boolean) {
        sharedPreferences()
                .edit()
                .putBoolean("kForceOnlineUnlocks", forceOnlineUnlocks)
                .apply()
    }

    /**
     * Nullable like the device UUID: writing null removes the key and the getter goes back to its
     * null default.
     */
    fun setLastViewedMapUUID(lastViewedMapUUID: String?) {
        sharedPreferences().edit().putString("kLastViewedMapUUID", lastViewedMapUUID).apply()
    }

    fun getLastViewedMapUUID(): String? {
        return sharedPreferences().getString("kLastViewedMapUUID", null)
    }

    /**
     * The key is the current user UUID followed by the suffix, so user "u1" gets
     * "u1kCheckUserAccountSetupStatus". Each user has an independent flag, and it must be set
     * after setUserUUID for the right user.
     */
    fun setCheckUserAccountSetupProgress(shouldCheck: Boolean) {
        sharedPreferences().edit()
                .putBoolean(getUserUUID() + "kCheckUserAccountSetupStatus", shouldCheck).apply()
    }

    /**
     * Reads under the UUID stored now. If no UUID is stored, the key is the bare suffix, which all
     * signed-out states share.
     */
    fun getCheckUserAccountSetupProgress(): Boolean {
        return sharedPreferences().getBoolean(getUserUUID() + "kCheckUserAccountSetupStatus", false)
    }

    /**
     * Uses "-1" as the site value and the flavor's default company. setToken(null) removes the
     * token key, so getToken returns "" next.
     */
    fun deleteUserData() {
        setLoggedIn(false)
        setToken(null)
        setCompanyUUID(FlavorDefines.defaultCompanyUUID)
        setSiteUUID("-1")
    }

    /**
     * Each UnlockMethod maps to a short code, and the key ends in the MAC, so every lock has its
     * own setting; Knock for MAC "AA:BB" stores "tap" under "kUnlockMethodAA:BB". The when is
     * exhaustive over the enum, so a new constant will not compile until it gets a code here.
     */
    fun setUnlockMethodForMac(unlockMethod: UnlockMethod, mac: String) {
        val value = when (unlockMethod) {
            UnlockMethod.OneStep -> "auto"
            UnlockMethod.Knock -> "tap"
            UnlockMethod.Manual -> "manual"
            UnlockMethod.None -> "none"
        }

        preferences().edit().putString("kUnlockMethod$mac", value).apply()
    }

    /**
     * Reverses the mapping in setUnlockMethodForMac. A missing key or any unknown code returns
     * None, so a lock that was never configured reads as None.
     */
    fun unlockMethodForMac(mac: String): UnlockMethod {
        return when (preferences().getString("kUnlockMethod$mac", "") ?: "") {
            "manual" -> UnlockMethod.Manual
            "auto" -> UnlockMethod.OneStep
            "tap" -> UnlockMethod.Knock
            else -> UnlockMethod.None
        }
    }

    // Property forms of the functions above (callers use both; the JVM names of the accessors are
    // renamed so that they do not clash with the functions).
    @get:JvmName("checkUserAccountSetupProgressValue") @set:JvmName("checkUserAccountSetupProgressValue")
    var checkUserAccountSetupProgress: Boolean get() = getCheckUserAccountSetupProgress(); set(value) = setCheckUserAccountSetupProgress(value)
    /**
     * Each property here calls the matching function on every access, so it always reflects the
     * stored value and a write is an apply() like any setter.
     */
    @get:JvmName("companyUUIDValue") @set:JvmName("companyUUIDValue")
    var companyUUID: String get() = getCompanyUUID(); set(value) = setCompanyUUID(value)
    @get:JvmName("countryAbbreviationValue") @set:JvmName("countryAbbreviationValue")
    var countryAbbreviation: String get() = getCountryAbbreviation(); set(value) = setCountryAbbreviation(value)
    @get:JvmName("countryDialCodeValue") @set:JvmName("countryDialCodeValue")
    var countryDialCode: String get() = getCountryDialCode(); set(value) = setCountryDialCode(value)
    @get:JvmName("demoModeValue") @set:JvmName("demoModeValue")
    var demoMode: Boolean get() = getDemoMode(); set(value) = setDemoMode(value)
    @get:JvmName("didAskBiometricsValue") @set:JvmName("didAskBiometricsValue")
    var didAskBiometrics: Boolean get() = getDidAskBiometrics(); set(value) = setDidAskBiometrics(value)
    @get:JvmName("forceOnlineUnlocksValue") @set:JvmName("forceOnlineUnlocksValue")
    var forceOnlineUnlocks: Boolean get() = getForceOnlineUnlocks(); set(value) = setForceOnlineUnlocks(value)
    @get:JvmName("forceTempUpdateValue") @set:JvmName("forceTempUpdateValue")
    var forceTempUpdate: Boolean get() = getForceTempUpdate(); set(value) = setForceTempUpdate(value)
    @get:JvmName("hasOpenedEntryValue") @set:JvmName("hasOpenedEntryValue")
    var hasOpenedEntry: Boolean get() = getHasOpenedEntry(); set(value) = setHasOpenedEntry(value)
    @get:JvmName("hasRatedValue") @set:JvmName("hasRatedValue")
    var hasRated: Boolean get() = getHasRated(); set(value) = setHasRated(value)
    @get:JvmName("hasSeenOneTouchDialogValue") @set:JvmName("hasSeenOneTouchDialogValue")
    var hasSeenOneTouchDialog: Boolean get() = getHasSeenOneTouchDialog(); set(value) = setHasSeenOneTouchDialog(value)
    @get:JvmName("hasSeenUcTutorialValue") @set:JvmName("hasSeenUcTutorialValue")
    var hasSeenUcTutorial: Boolean get() = getHasSeenUcTutorial(); set(value) = setHasSeenUcTutorial(value)
    @get:JvmName("hasStoredPasswordValue") @set:JvmName("hasStoredPasswordValue")
    var hasStoredPassword: Boolean get() = getHasStoredPassword(); set(value) = setHasStoredPassword(value)
    @get:JvmName("interactedWithPromptValue") @set:JvmName("interactedWithPromptValue")
    var interactedWithPrompt: Boolean get() = getInteractedWithPrompt(); set(value) = setInteractedWithPrompt(value)
    @get:JvmName("lastFeedbackTimeValue") @set:JvmName("lastFeedbackTimeValue")
    var lastFeedbackTime: Long get() = getLastFeedbackTime(); set(value) = setLastFeedbackTime(value)
    @get:JvmName("loggedInValue") @set:JvmName("loggedInValue")
    var loggedIn: Boolean get() = getLoggedIn(); set(value) = setLoggedIn(value)
    @get:JvmName("loginMethodValue") @set:JvmName("loginMethodValue")
    var loginMethod: LoginMethod get() = getLoginMethod(); set(value) = setLoginMethod(value)
    /**
     * Exposed as read-only, and the same holds for mainColor, roleName and userType below; their
     * values are written only through the set functions, for example by logout.
     */
    @get:JvmName("loginUrlValue")
    val loginUrl: String get() = getLoginUrl()
    @get:JvmName("mainColorValue")
    val mainColor: String get() = getMainColor()
    @get:JvmName("nameSortDirectionValue") @set:JvmName("nameSortDirectionValue")
    var nameSortDirection: SortDirection get() = getNameSortDirection(); set(value) = setNameSortDirection(value)
    @get:JvmName("notificationLanguageValue") @set:JvmName("notificationLanguageValue")
    var notificationLanguage: String get() = getNotificationLanguage(); set(value) = setNotificationLanguage(value)
    @get:JvmName("notificationsOnValue") @set:JvmName("notificationsOnValue")
    var notificationsOn: Boolean get() = getNotificationsOn(); set(value) = setNotificationsOn(value)
    @get:JvmName("oneTouchEnabledValue") @set:JvmName("oneTouchEnabledValue")
    var oneTouchEnabled: Boolean get() = getOneTouchEnabled(); set(value) = setOneTouchEnabled(value)
    @get:JvmName("roleNameValue")
    val roleName: String get() = getRoleName()
    @get:JvmName("seenTutorialValue") @set:JvmName("seenTutorialValue")
    var seenTutorial: Boolean get() = getSeenTutorial(); set(value) = setSeenTutorial(value)
    @get:JvmName("showFirmwareVersionValue") @set:JvmName("showFirmwareVersionValue")
    var showFirmwareVersion: Boolean get() = getShowFirmwareVersion(); set(value) = setShowFirmwareVersion(value)
    @get:JvmName("showNokeOneInstructionsValue") @set:JvmName("showNokeOneInstructionsValue")
    var showNokeOneInstructions: Boolean get() = getShowNokeOneInstructions(); set(value) = setShowNokeOneInstructions(value)
    @get:JvmName("simulatedInstallerModeValue") @set:JvmName("simulatedInstallerModeValue")
    var simulatedInstallerMode: Boolean get() = getSimulatedInstallerMode(); set(value) = setSimulatedInstallerMode(value)
    @get:JvmName("siteUUIDValue") @set:JvmName("siteUUIDValue")
    var siteUUID: String get() = getSiteUUID(); set(value) = setSiteUUID(value)
    @get:JvmName("sortByValue") @set:JvmName("sortByValue")
    var sortBy: SortBy get() = getSortBy(); set(value) = setSortBy(value)
    @get:JvmName("temperatureDisplayValue") @set:JvmName("temperatureDisplayValue")
    var temperatureDisplay: String get() = getTemperatureDisplay(); set(value) = setTemperatureDisplay(value)
    /**
     * Nullable because setToken accepts null; assigning null removes the key, and the next read
     * returns "".
     */
    @get:JvmName("tokenValue") @set:JvmName("tokenValue")
    var token: String? get() = getToken(); set(value) = setToken(value)
    @get:JvmName("triggerEventCountValue") @set:JvmName("triggerEventCountValue")
    var triggerEventCount: Int get() = getTriggerEventCount(); set(value) = setTriggerEventCount(value)
    @get:JvmName("typeSortDirectionValue") @set:JvmName("typeSortDirectionValue")
    var typeSortDirection: SortDirection get() = getTypeSortDirection(); set(value) = setTypeSortDirection(value)
    @get:JvmName("useSiteTimeValue") @set:JvmName("useSiteTimeValue")
    var useSiteTime: Boolean get() = getUseSiteTime(); set(value) = setUseSiteTime(value)
    /**
     * Reading this throws if the stored name no longer matches a UserType constant, just like
     * calling getUserType.
     */
    @get:JvmName("userTypeValue")
    val userType: PermissionHelper.UserType get() = getUserType()
    @get:JvmName("userUUIDValue") @set:JvmName("userUUIDValue")
    var userUUID: String get() = getUserUUID(); set(value) = setUserUUID(value)
    @get:JvmName("usernameValue") @set:JvmName("usernameValue")
    var username: String get() = getUsername(); set(value) = setUsername(value)
}
