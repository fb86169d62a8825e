/*
 * Derives display text for one SEUser. It gives a name, a contact detail, initials, and a time
 * string that comes back asynchronously from the user's latest share in the database.
 */
package com.ixlatix.storagesmartentry.viewmodels

import android.content.Context

import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.SEUser
import com.ixlatix.storagesmartentry.extensions.offsetFrom
import com.ixlatix.storagesmartentry.helpers.DateFormatHelper

import java.util.Date

class UserViewModel(private val user: SEUser) {

    val name: String
        get() { return (user.firstName + " " + user.lastName).uppercase() }

    /**
     * Only an empty phone string falls back to the email.
     */
    val detail: String?
        get() { if (user.phone != "") { return user.phone }
                else { return user.email } }

    val initials: String
        get()  {

            // Examples: "Ann" "Lee" gives "AL", "Al" with no last name gives "AL", "A" gives "A",
            // and an empty first name gives "" whatever the last name is.
            return if (user.firstName.isEmpty()) { "" }
                   else if (user.lastName.isEmpty()) { if (user.firstName.length < 2) {user.firstName.first().uppercaseChar().toString()}
                                                       else {
                                                            user.firstName.slice(IntRange(0,1)).uppercase()
                                                       } }
                   else {"" + user.firstName.first().uppercaseChar() + user.lastName.first().uppercaseChar()} }


        /**
         * The result is delivered through completion from the database callback, not returned. It
         * is null when there is no share, the end date cannot be parsed, or the end date is the
         * one-second sentinel.
         */
        fun timeString(context: Context, completion: (timeString: String?) -> Unit)
        {
            DatabaseHelper(context).fetchLatestShareForUser( user.uuid, { latestShare ->

                val latestShareDate = DateFormatHelper().date(latestShare?.endDate)

                // An end date of one second past the epoch is treated as having no end
                if (latestShareDate != null && latestShare?.endDate != "1970-01-01T00:00:01Z")
                {
                   // Formats the share's end date as an offset from the current time.
                   completion(latestShareDate.offsetFrom(Date()))
                   return@fetchLatestShareForUser
                }

                completion(null)
                return@fetchLatestShareForUser
            })
        }

}
