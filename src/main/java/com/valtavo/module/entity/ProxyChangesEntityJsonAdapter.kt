/*
 * Converts ProxyChangesEntity to and from a JSON object with the keys ip, domain, port and
 * connectionType. Each value is handed to a per-type adapter that is obtained from the Moshi
 * instance once, at construction. Reading collects fields into local nullables in any key order,
 * then builds the entity, failing when a required key is absent or null. Writing emits the four
 * keys in a fixed order.
 */
package com.valtavo.module.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.valtavo.vpn.VpnConnectionType

class ProxyChangesEntityJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyChangesEntity>() {

    /**
     * The position of each name here is the index selectName returns, so the when branches 0 to 3
     * in fromJson must follow this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ip", "domain", "port",
        "connectionType")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "ip")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "domain")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        emptySet(), "port")

    private val vpnConnectionTypeAdapter: JsonAdapter<VpnConnectionType> =
        moshi.adapter(VpnConnectionType::class.java, emptySet(), "connectionType")

    override fun toString(): String {
        return StringBuilder(40)
            .append("GeneratedJsonAdapter(ProxyChangesEntity)")
            .toString()
    }

    override fun fromJson(reader: JsonReader): ProxyChangesEntity {
        reader.beginObject()

        var ip: String? = null
        var domain: String? = null
        var port: Int? = null
        var connectionType: VpnConnectionType? = null

        while (reader.hasNext()) {
            // Unknown keys come back as -1 and are skipped. A repeated key overwrites the earlier
            // value, so {"port":1,"port":2} yields port 2.
            when (reader.selectName(options)) {
                // ip may be absent or JSON null and stays null in both cases; unlike the other
                // three fields, it has no missingProperty check.
                0 -> ip = nullableStringAdapter.fromJson(reader)

                1 -> domain = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("domain", "domain", reader)

                2 -> port = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("port", "port", reader)

                3 -> connectionType = vpnConnectionTypeAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("connectionType", "connectionType", reader)

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        // Required fields are checked only after the whole object is consumed, so an absent domain
        // is reported by missingProperty rather than unexpectedNull.
        reader.endObject()
        return ProxyChangesEntity(
                ip = ip,
                domain = domain ?: throw Util.missingProperty("domain", "domain", reader),
                port = port ?: throw Util.missingProperty("port", "port", reader),
                connectionType = connectionType ?: throw Util.missingProperty("connectionType",
                    "connectionType", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ProxyChangesEntity?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable" +
                " values.")
        }
        writer.beginObject()
        writer.name("ip")
        // A null ip is still passed to the writer; whether the ip key then appears depends on the
        // writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.ip)
        writer.name("domain")
        stringAdapter.toJson(writer, value_.domain)
        writer.name("port")
        intAdapter.toJson(writer, value_.port)
        writer.name("connectionType")
        vpnConnectionTypeAdapter.toJson(writer, value_.connectionType)
        writer.endObject()
    }
}
