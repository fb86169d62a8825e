package com.ixlatix.storagesmartentry.models

/**
 * Kinds of support ticket form fields: Text is one line, TextView several lines; the others
 * choose among options (Radio and Select one, Checkbox any number).
 */
enum class HubspotFieldType {
    Text,
    TextView,
    Radio,
    Select,
    Checkbox
}
