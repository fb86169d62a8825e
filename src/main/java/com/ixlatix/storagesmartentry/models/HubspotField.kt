package com.ixlatix.storagesmartentry.models

import com.ixlatix.storagesmartentry.extensions.getOptionalBoolean
import com.ixlatix.storagesmartentry.extensions.getOptionalJsonArray
import com.ixlatix.storagesmartentry.extensions.getOptionalString
import org.json.JSONObject

/**
 * A field of the support ticket form. Text fields keep what was typed in value; option fields
 * keep which options are selected.
 */
class HubspotField(
    val name: String,
    val label: String,
    var value: String,
    val placeholder: String?,
    val required: Boolean,
    val fieldType: HubspotFieldType,
    val options: List<Option>,
    val dependentFieldFilters: List<DependentFieldFilter>
) {
    var expanded: Boolean = false

    class Option(val label: String, val value: String, var selected: Boolean = false)

    fun setAllOptionsToFalse() {
        options.forEach { it.selected = false }
    }

    /**
     * {"name": name, "value": value}; for option fields the value is the selected options' values
     * joined with ";".
     */
    fun toJSON(): JSONObject {
        val json = JSONObject()
        json.put("name", name)
        json.put("value", if (options.isEmpty()) value else options.filter { it.selected }.joinToString(";") { it.value })
        return json
    }

    companion object {
        /**
         * Parses one field of the form definition: name, label, fieldType ("text", "textarea",
         * "radio", "select", "checkbox" or "booleancheckbox"), options [{label, value}], required,
         * placeholder and dependentFieldFilters. Null without a name.
         */
        fun parse(jsonObject: JSONObject): HubspotField? {
            val name = jsonObject.getOptionalString("name") ?: return null
            val fieldType = when (jsonObject.getOptionalString("fieldType")) {
                "textarea" -> HubspotFieldType.TextView
                "radio" -> HubspotFieldType.Radio
                "select" -> HubspotFieldType.Select
                "checkbox", "booleancheckbox" -> HubspotFieldType.Checkbox
                else -> HubspotFieldType.Text
            }
            val optionsArray = jsonObject.getOptionalJsonArray("options")
            val options = (0 until (optionsArray?.length() ?: 0)).map {
                val option = optionsArray!!.getJSONObject(it)
                Option(option.getOptionalString("label") ?: "", option.getOptionalString("value") ?: "")
            }
            val filtersArray = jsonObject.getOptionalJsonArray("dependentFieldFilters")
            val filters = (0 until (filtersArray?.length() ?: 0)).mapNotNull {
                DependentFieldFilter.parse(filtersArray!!.getJSONObject(it))
            }
            return HubspotField(
                name,
                jsonObject.getOptionalString("label") ?: name,
                "",
                jsonObject.getOptionalString("placeholder"),
                jsonObject.getOptionalBoolean("required") ?: false,
                fieldType,
                options,
                filters
            )
        }
    }
}
