/*
 * Lists rental states, each tied by Gson's SerializedName to the lowercase string used in JSON, so
 * Gson converts those strings to and from these constants.
 */
package com.ixlatix.storagesmartentry.database.entities

import com.google.gson.annotations.SerializedName

enum class RentalState {
    @SerializedName("available")
    Vacant,
    @SerializedName("inuse")
    Rented,
    @SerializedName("checkout")
    Checkout,
    @SerializedName("delinquent")
    Delinquent,
    @SerializedName("damaged")
    Damaged,
    @SerializedName("corporate")
    Corporate,
    @SerializedName("needscleaning")
    Needscleaning,
    @SerializedName("overlock")
    Overlock,
    @SerializedName("repo")
    Repo,
    @SerializedName("charity")
    Charity,
    @SerializedName("gatelock")
    Gatelock,
    @SerializedName("auction-smartentry")
    AuctionSmartEntry
}
