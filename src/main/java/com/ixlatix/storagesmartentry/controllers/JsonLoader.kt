package com.ixlatix.storagesmartentry.controllers

import android.content.Context
import android.util.Log

// This file loads local asset files like JSON and sends them back as a string
class JsonLoader(var context: Context) {

    companion object {
        val TAG = JsonLoader::class.java.simpleName
    }

    /**
     * Any failure returns an error-text string instead of throwing, so callers receive text that
     * is not the file's content.
     */
    fun loadJsonIntoMemory(fileName: String): String {
        return try {
            context.assets.open(fileName).bufferedReader().use {
                it.readText()
            }
        } catch (ex: Exception) {
            Log.e(TAG,"Exception", ex)
            "Invalid File Name: $fileName"
        }
    }
}
