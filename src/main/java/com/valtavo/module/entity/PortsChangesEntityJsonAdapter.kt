/*
 * Reads and writes PortsChangesEntity as a JSON object with a nullable integer array, ports, and a
 * required string, portManagementMethod. fromJson gathers both fields in locals while it walks the
 * object, skips unknown names and builds the entity once the object ends. Ports may be null or
 * missing, but the method may be neither. toJson writes both fields in a fixed order through the
 * same two adapters and refuses a null entity.
 */
package com.valtavo.module.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for PortsChangesEntity. Only ports may be absent or null; portManagementMethod is
 * required.
 */
class PortsChangesEntityJsonAdapter(moshi: Moshi) : JsonAdapter<PortsChangesEntity>() {

    /**
     * Positions 0 and 1 are the branches of fromJson's when.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ports",
        "portManagementMethod")

    /**
     * Int::class.javaObjectType asks for java.lang.Integer elements, because a List cannot hold
     * primitive ints.
     */
    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(),
            "ports")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "portManagementMethod")

    override fun toString(): String {
        return StringBuilder(40)
            .append("GeneratedJsonAdapter(PortsChangesEntity)")
            .toString()
    }

    override fun fromJson(reader: JsonReader): PortsChangesEntity {
        reader.beginObject()

        // Starts as null, which is also the final value when the input has no ports name.
        var ports: List<Int>? = null
        var portManagementMethod: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // There is no null check here, so {"ports": null} and an object without ports both
                // give null ports.
                0 -> ports = nullableListOfIntAdapter.fromJson(reader)

                // Unlike ports, a JSON null here throws unexpectedNull.
                1 -> portManagementMethod = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("portManagementMethod", "portManagementMethod",
                            reader)

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        // Only the method is checked for absence: {"ports":[80]} alone fails with missingProperty
        // for portManagementMethod.
        return PortsChangesEntity(
                ports = ports,
                portManagementMethod = portManagementMethod ?:
                        throw Util.missingProperty("portManagementMethod", "portManagementMethod",
                            reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: PortsChangesEntity?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable" +
                " values.")
        }
        writer.beginObject()
        writer.name("ports")
        nullableListOfIntAdapter.toJson(writer, value_.ports)
        writer.name("portManagementMethod")
        stringAdapter.toJson(writer, value_.portManagementMethod)
        writer.endObject()
    }
}
