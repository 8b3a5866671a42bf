/*
 * Reads and writes AclChangesEntity as a JSON object with two string fields. fromJson walks the
 * object's names once and matches each one against the options table by index. It keeps the two
 * strings in locals and builds the entity only after the object ends, so the order of fields in
 * the input does not matter. toJson writes both fields in a fixed order and refuses a null entity.
 */
package com.valtavo.module.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for AclChangesEntity. Both ACLs are required.
 */
class AclChangesEntityJsonAdapter(moshi: Moshi) : JsonAdapter<AclChangesEntity>() {

    /**
     * Positions 0 and 1 here are the branches of fromJson's when, so reordering these names means
     * reordering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("subscriptionAclJsonRaw",
        "adblockAclJsonRaw")

    /**
     * A single String adapter serves both fields.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "subscriptionAclJsonRaw")

    override fun toString(): String {
        return StringBuilder(38)
            .append("GeneratedJsonAdapter(AclChangesEntity)")
            .toString()
    }

    override fun fromJson(reader: JsonReader): AclChangesEntity {
        reader.beginObject()

        // Null here means the field has not been seen yet; a JSON null in the input throws at once
        // instead.
        var subscriptionAclJsonRaw: String? = null
        var adblockAclJsonRaw: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A duplicate name overwrites the earlier value, so the last occurrence wins.
                0 -> subscriptionAclJsonRaw = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("subscriptionAclJsonRaw", "subscriptionAclJsonRaw",
                            reader)

                1 -> adblockAclJsonRaw = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("adblockAclJsonRaw", "adblockAclJsonRaw", reader)

                -1 -> {
                    // Unknown names are skipped together with their values, so extra fields are
                    // tolerated.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        // A field that never appeared throws missingProperty: {"adblockAclJsonRaw":"{}"} fails on
        // subscriptionAclJsonRaw.
        return AclChangesEntity(
                subscriptionAclJsonRaw = subscriptionAclJsonRaw ?:
                        throw Util.missingProperty("subscriptionAclJsonRaw", "subscriptionAclJsonRaw",
                            reader),
                adblockAclJsonRaw = adblockAclJsonRaw ?:
                        throw Util.missingProperty("adblockAclJsonRaw", "adblockAclJsonRaw", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: AclChangesEntity?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable" +
                " values.")
        }
        writer.beginObject()
        writer.name("subscriptionAclJsonRaw")
        stringAdapter.toJson(writer, value_.subscriptionAclJsonRaw)
        writer.name("adblockAclJsonRaw")
        stringAdapter.toJson(writer, value_.adblockAclJsonRaw)
        writer.endObject()
    }
}
