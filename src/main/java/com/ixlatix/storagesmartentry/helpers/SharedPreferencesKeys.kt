/*
 * Defines the string keys, plus the store name in PREFS_NAME, under which the app saves and reads
 * back its settings, login state, sort choices, filters and feedback counters. Each constant is
 * only a name, so the code that stores a value and the code that reads it must use the same
 * constant. Changing a string value leaves any data saved under the old string out of reach of the
 * new one.
 */
package com.ixlatix.storagesmartentry.helpers

/**
 * Name of the preferences store itself rather than of a key inside it.
 */
const val PREFS_NAME = "smartEntrySharedPreferences"
const val LOGGED_IN_KEY = "kIsLoggedIn"
const val SIMULATED_INSTALLER_MODE = "kSimulatedInstallerMode"
const val SHOW_NOKE_ONE_INSTRUCTIONS = "kShowNokeOneInstructions"
const val ENVIRONMENT_KEY = "kEnvironment"
/**
 * Unlike most keys here, these values have no "k" prefix, so the prefix can't be relied on to spot
 * a key.
 */
const val PREF_USERNAME = "username"
const val PREF_PASSWORD = "password"
const val PREF_TOKEN = "token"
const val PREF_UUID = "deviceUUID"
const val PREF_LOGIN_STATUS = "userLoginStatus"
const val PREF_MAIN_COLOR = "mainColor"
const val PREF_COMPANY_DOMAIN = "companyDomain"
const val REGISTERED_USERS = "kRegisteredUsers"
/**
 * The sort direction keys come in pairs, a plain one and one with MESH in the name, so the two
 * lists keep separate sort settings.
 */
const val PREF_NAME_SORT_DIRECTION = "kNameSortDirection"
const val PREF_MESH_NAME_SORT_DIRECTION = "kMeshNameSortDirection"
const val PREF_TYPE_SORT_DIRECTION = "kTypeSortDirection"
const val PREF_MESH_TYPE_SORT_DIRECTION = "kMeshTypeSortDirection"
const val PREF_MESH_STRENGTH_SORT_DIRECTION = "kMeshStrengthSortDirection"
const val PREF_SORT_BY = "kSortBy"
const val PREF_MESH_SORT_BY = "kMeshSortBy"
const val PREF_COMPANY_UUID = "kCompanyUUID"
const val PREF_SITE_UUID = "kSiteUUID"
const val PREF_USER_EMAIL = "kUserEmail"
/**
 * Three separate keys hold the feedback prompt's last time, interaction flag and event count.
 */
const val PREF_LAST_FEEDBACK_TIME = "kLastFeedbackTime"
const val PREF_INTERACTED_WITH_PROMPT = "kHasInteractedWithFeedbackPrompt"
const val PREF_TRIGGER_EVENT_COUNT = "kFeedbackEventCount"
const val PREF_USER_TYPE = "kUserType"
const val PREF_USER_UUID = "kUserUUID"
const val PREF_ROLE_NAME = "kRoleName"
const val PREF_DATABASE_VERSION = "kDatabaseVersion"
const val PREF_NOTIF_LANGUAGE = "kNotifLanguage"
const val PREF_HAS_SAVED_SITE_IMAGE = "kHasSavedSiteImage"
const val PREF_PROMPT_STATE = "kPromptState"
const val PREF_HAS_STORED_PASSWORD = "kHasStoredPassword"
const val PREF_NOTIFICATIONS_ON = "kNotificationsOn"
const val ONE_TOUCH_ENABLED = "kOneTouchEnabled"
const val PREF_DID_ASK_BIOMETRICS = "kDidAskBiometrics"
const val DEMO_MODE = "kDemoMode"
const val PREF_DID_LOGOUT = "kDidLogout"
const val COUNTRY_ABBREVIATION = "kCountryAbbreviation"
const val COUNTRY_DIAL_CODE = "kCountryDialCode"
const val PREF_VIEWED_TUTORIALS = "kViewedTutorials"
const val REQUIRE_TWO_STEP = "kRequireTwoStep"
/**
 * There is one key for each filter category; the stored format is set by whatever code writes it.
 */
const val PREF_ACCESS_FILTERS = "kAccessFilters"
const val PREF_RENTAL_FILTERS = "kRentalFilters"
const val PREF_DEVICE_FILTERS = "kDeviceFilters"
const val PREF_HARDWARE_FILTERS = "kHardwareFilters"
const val PREF_OTHER_FILTERS = "kOtherFilters"
const val LOGIN_METHOD = "kLoginMethod"
const val PREF_HAS_RATED = "kHasRated"
const val PREF_HAS_OPENED_ENTRY = "kHasOpenedEntry"
const val PREF_SHOW_FIRMWARE_VERSION = "kShowFirmwareVersion"
const val PREF_LAST_LOGIN_TIME = "kLastLoginTime"
const val PREF_LAST_UPDATED_LOCKS = "kLastUpdatedLocks"
const val PREF_USE_SITE_TIME = "kUseSiteTime"
const val PREF_SEEN_TUTORIAL = "kSeenTutorial"
const val PREF_SEEN_UC_TUTORIAL = "kHasSeenUcTutorial"
const val PREF_PERMISSIONS = "kPermissions"
const val FORCE_ONLINE_UNLOCKS = "kForceOnlineUnlocks"
const val PREF_FORCE_TEMP_UPDATE = "kForceTempUpdate"
const val PREF_TEMP_DISPLAY = "kTempDisplay"
const val PREF_FEATURE_FLAGS = "kFeatureFlags"
const val LOGIN_URL = "kLoginUrl"
const val CHECK_USER_ACCOUNT_SETUP_STATUS = "kCheckUserAccountSetupStatus"
const val PREF_CUSTOM_ENVIRONMENT = "kCustomEnvironment"
const val HAS_SEEN_ONE_TOUCH_DIALOG = "kHasSeenOneTouchDialog"
const val LAST_VIEWED_MAP_UUID = "kLastViewedMapUUID"
