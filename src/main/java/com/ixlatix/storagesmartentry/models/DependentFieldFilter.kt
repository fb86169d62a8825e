/*
 * Builds a filter that ties a field to a dependent form field and its allowed string values,
 * reading them from a JSON object or from JSON text. The String overload parses the text and hands
 * off to the JSONObject overload, which does all the field checks.
 */
package com.ixlatix.storagesmartentry.models

import com.ixlatix.storagesmartentry.extensions.getOptionalJsonArray
import com.ixlatix.storagesmartentry.extensions.getOptionalJsonObject
import com.ixlatix.storagesmartentry.extensions.getOptionalList
import com.ixlatix.storagesmartentry.extensions.getOptionalString
import org.json.JSONException
import org.json.JSONObject

/**
 * The fields are var, so an instance can be changed after parsing.
 */
data class DependentFieldFilter(var name: String,
                                var label: String,
                                var strValues: List<String>) {

    // A companion function to return a parsed DependentFieldFilter from a JSON object
    companion object {
        /**
         * Needs a dependentFormField object with both name and label, and a non-empty filters
         * array; without any of these it returns null. For
         * {"dependentFormField":{"name":"size","label":"Size"},"filters":[{"strValues":["A"]}]}
         * the result is ("size", "Size", ["A"]).
         */
        fun parse(jsonObject: JSONObject): DependentFieldFilter? {
            val dependentFieldObject = jsonObject.getOptionalJsonObject("dependentFormField")
            val name = dependentFieldObject?.getOptionalString("name")
            val label = dependentFieldObject?.getOptionalString("label")

            if (dependentFieldObject == null || name == null || label == null) {
                return null
            }

            val filtersArray = jsonObject.getOptionalJsonArray("filters")
            if (filtersArray != null && filtersArray.length() > 0) {
                // Only the first filter is read; any later entries are ignored.
                val filter = filtersArray.getJSONObject(0)
                val strValues = filter.getOptionalList("strValues")

                // A first filter with no strValues still gives a result, with an empty value list.
                return DependentFieldFilter(name, label, strValues = strValues ?: emptyList())
            }

            return null
        }

        /**
         * Catches JSONException both from building the JSONObject and from the nested parse,
         * returning null in either case.
         */
        fun parse(content: String): DependentFieldFilter? {
            return try {
                val jsonObject = JSONObject(content)
                parse(jsonObject)
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }
        }
    }
}
