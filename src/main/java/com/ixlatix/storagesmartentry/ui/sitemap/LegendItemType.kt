/*
 * Lists the legend entries the site map can show, and items groups them per SiteMapStatusType in
 * the order the legend dialog fills its rows.
 */
package com.ixlatix.storagesmartentry.ui.sitemap

enum class LegendItemType {
    Rented, Available, Pending, Gatelock, Overlock, NotAssigned,
    Temp100, Temp81, Temp61, Temp41, Temp21, Temp1, TempBelow0, NoUnitController,
    BatteryGood,BatteryBad,
    Open,Closed,Failed,
    SignalMax,SignalHigh,SignalMedium,SignalLow,SignalVeryLow,SignalNone,
    NeedsSync,DoesNotNeedSync;

    companion object {

        /**
         * The when has no else, so a new status type must get a list here before the code
         * compiles. Every list except RentalState ends with NoUnitController then NotAssigned;
         * RentalState ends with NotAssigned alone. Temperature is the longest list, with nine
         * entries.
         */
        fun items(forType: SiteMapStatusType): List<LegendItemType> {
            return when (forType) {
                SiteMapStatusType.RentalState -> listOf(Rented, Available, Pending, Gatelock, Overlock, NotAssigned)
                SiteMapStatusType.Temperature -> listOf(Temp100, Temp81, Temp61, Temp41, Temp21, Temp1, TempBelow0, NoUnitController, NotAssigned)
                SiteMapStatusType.Battery -> listOf(BatteryGood, BatteryBad, NoUnitController, NotAssigned)
                SiteMapStatusType.LockStatus -> listOf(Open,Closed,Failed,NoUnitController,NotAssigned)
                SiteMapStatusType.SignalStrength -> listOf(SignalMax,SignalHigh,SignalMedium,SignalLow,SignalVeryLow,SignalNone,NoUnitController,NotAssigned)
                SiteMapStatusType.SetupFlag -> listOf(NeedsSync,DoesNotNeedSync,NoUnitController,NotAssigned)
            }
        }
    }
}
