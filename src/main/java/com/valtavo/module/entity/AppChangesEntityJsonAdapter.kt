/*
 * Reads and writes AppChangesEntity as a JSON object whose only field, appsWhitelist, is an array
 * of strings, handled by a list adapter that Moshi supplies. fromJson keeps the list in a local
 * until the object ends and skips unknown names. It throws when the field is JSON null or absent.
 * toJson refuses a null entity.
 */
package com.valtavo.module.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for AppChangesEntity. The whitelist is required; an empty array is accepted.
 */
class AppChangesEntityJsonAdapter(moshi: Moshi) : JsonAdapter<AppChangesEntity>() {

    private val options: JsonReader.Options = JsonReader.Options.of("appsWhitelist")

    /**
     * The parameterised type List<String> makes Moshi supply a collection adapter whose elements
     * go through its String adapter.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "appsWhitelist")

    override fun toString(): String {
        return StringBuilder(38)
            .append("GeneratedJsonAdapter(AppChangesEntity)")
            .toString()
    }

    override fun fromJson(reader: JsonReader): AppChangesEntity {
        reader.beginObject()

        var appsWhitelist: List<String>? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated appsWhitelist replaces the earlier list rather than merging with it,
                // so the last occurrence wins.
                0 -> appsWhitelist = listOfStringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("appsWhitelist", "appsWhitelist", reader)

                -1 -> {
                    // Skipping the name and then the value steps over one whole unknown entry,
                    // however deeply nested its value is.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        return AppChangesEntity(
                appsWhitelist = appsWhitelist ?:
                        throw Util.missingProperty("appsWhitelist", "appsWhitelist", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: AppChangesEntity?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable" +
                " values.")
        }
        writer.beginObject()
        writer.name("appsWhitelist")
        listOfStringAdapter.toJson(writer, value_.appsWhitelist)
        writer.endObject()
    }
}
