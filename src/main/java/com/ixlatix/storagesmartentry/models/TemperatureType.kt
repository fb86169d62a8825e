/*
 * The two temperature scales a value can be given in.
 */
package com.ixlatix.storagesmartentry.models

enum class TemperatureType {
    Fahrenheit, Celsius
}
