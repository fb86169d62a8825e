package com.ixlatix.storagesmartentry.helpers

/**
 * The server the app talks to. Main is the API base URL of the string resource api_base_url;
 * Custom is the host[:port] stored with SharedPreferencesHelper.setCustomEnvironmentString.
 * Stored by name in the preferences (default "Main").
 */
enum class Environment { Main, Custom }
