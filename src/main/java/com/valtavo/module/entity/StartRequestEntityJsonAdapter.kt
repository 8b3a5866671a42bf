/*
 * Reads and writes StartRequestEntity as a JSON object with eight keys. Nested entities, the
 * string list and the booleans are delegated to adapters taken from the Moshi instance at
 * construction. fromJson fills eight local nullables as keys arrive in any order and skips unknown
 * keys. It builds the entity only after the object ends, so every key is required and none may be
 * null. toJson writes all eight keys in a fixed order, using proxyUdp and proxyIcmp as the JSON
 * names for isProxyUdp and isProxyIcmp.
 */
package com.valtavo.module.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class StartRequestEntityJsonAdapter(moshi: Moshi) : JsonAdapter<StartRequestEntity>() {

    /**
     * Index order here defines the when branches in fromJson: index 6 is proxyUdp and 7 is
     * proxyIcmp, which are the JSON names rather than the property names. A renamed key must
     * therefore change here and in toJson together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("appChangesEntity",
        "aclChangesEntity",
        "proxyChangesEntity", "blacklistPackageIds", "isDnsProxingEnabled", "openPortsEntity",
        "proxyUdp", "proxyIcmp")

    private val appChangesEntityAdapter: JsonAdapter<AppChangesEntity> =
        moshi.adapter(AppChangesEntity::class.java, emptySet(), "appChangesEntity")

    private val aclChangesEntityAdapter: JsonAdapter<AclChangesEntity> =
        moshi.adapter(AclChangesEntity::class.java, emptySet(), "aclChangesEntity")

    private val proxyChangesEntityAdapter: JsonAdapter<ProxyChangesEntity> =
        moshi.adapter(ProxyChangesEntity::class.java, emptySet(), "proxyChangesEntity")

    /**
     * Built from a parameterized List<String> type, so Moshi supplies a list adapter whose
     * elements are read and written as strings.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "blacklistPackageIds")

    /**
     * One Boolean adapter instance serves isDnsProxingEnabled, isProxyUdp and isProxyIcmp alike.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "isDnsProxingEnabled")

    private val portsChangesEntityAdapter: JsonAdapter<PortsChangesEntity> =
        moshi.adapter(PortsChangesEntity::class.java, emptySet(), "openPortsEntity")

    override fun toString(): String {
        return StringBuilder(40)
            .append("GeneratedJsonAdapter(StartRequestEntity)")
            .toString()
    }

    override fun fromJson(reader: JsonReader): StartRequestEntity {
        reader.beginObject()

        var appChangesEntity: AppChangesEntity? = null
        var aclChangesEntity: AclChangesEntity? = null
        var proxyChangesEntity: ProxyChangesEntity? = null
        var blacklistPackageIds: List<String>? = null
        var isDnsProxingEnabled: Boolean? = null
        var openPortsEntity: PortsChangesEntity? = null
        var isProxyUdp: Boolean? = null
        var isProxyIcmp: Boolean? = null

        while (reader.hasNext()) {
            // Each branch rejects an explicit JSON null at once with unexpectedNull, which names
            // both the property and its JSON key; for example, {"proxyUdp":null} fails naming
            // isProxyUdp and proxyUdp.
            when (reader.selectName(options)) {
                0 -> appChangesEntity = appChangesEntityAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("appChangesEntity", "appChangesEntity", reader)

                1 -> aclChangesEntity = aclChangesEntityAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("aclChangesEntity", "aclChangesEntity", reader)

                2 -> proxyChangesEntity = proxyChangesEntityAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("proxyChangesEntity", "proxyChangesEntity", reader)

                3 -> blacklistPackageIds = listOfStringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("blacklistPackageIds", "blacklistPackageIds",
                            reader)

                4 -> isDnsProxingEnabled = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("isDnsProxingEnabled", "isDnsProxingEnabled",
                            reader)

                5 -> openPortsEntity = portsChangesEntityAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("openPortsEntity", "openPortsEntity", reader)

                6 -> isProxyUdp = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("isProxyUdp", "proxyUdp", reader)

                7 -> isProxyIcmp = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("isProxyIcmp", "proxyIcmp", reader)

                -1 -> {
                    // Both the unknown name and its whole value are skipped, including any nested
                    // object or array, so the reader stays positioned at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        // A key that never appeared leaves its local at null, and the first such local in argument
        // order raises missingProperty; for example, an object lacking only proxyIcmp fails naming
        // isProxyIcmp.
        reader.endObject()
        return StartRequestEntity(
                appChangesEntity = appChangesEntity ?: throw Util.missingProperty("appChangesEntity",
                    "appChangesEntity", reader),
                aclChangesEntity = aclChangesEntity ?: throw Util.missingProperty("aclChangesEntity",
                    "aclChangesEntity", reader),
                proxyChangesEntity = proxyChangesEntity ?:
                        throw Util.missingProperty("proxyChangesEntity", "proxyChangesEntity",
                            reader),
                blacklistPackageIds = blacklistPackageIds ?:
                        throw Util.missingProperty("blacklistPackageIds", "blacklistPackageIds",
                            reader),
                isDnsProxingEnabled = isDnsProxingEnabled ?:
                        throw Util.missingProperty("isDnsProxingEnabled", "isDnsProxingEnabled",
                            reader),
                openPortsEntity = openPortsEntity ?:
                        throw Util.missingProperty("openPortsEntity", "openPortsEntity", reader),
                isProxyUdp = isProxyUdp ?: throw Util.missingProperty("isProxyUdp", "proxyUdp",
                    reader),
                isProxyIcmp = isProxyIcmp ?: throw Util.missingProperty("isProxyIcmp",
                    "proxyIcmp", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: StartRequestEntity?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable" +
                    " values.")
        }
        // Keys are written in the same order as options, and each value goes through the same
        // adapter that reads it, so output read back through fromJson supplies every required key.
        writer.beginObject()
        writer.name("appChangesEntity")
        appChangesEntityAdapter.toJson(writer, value_.appChangesEntity)
        writer.name("aclChangesEntity")
        aclChangesEntityAdapter.toJson(writer, value_.aclChangesEntity)
        writer.name("proxyChangesEntity")
        proxyChangesEntityAdapter.toJson(writer, value_.proxyChangesEntity)
        writer.name("blacklistPackageIds")
        listOfStringAdapter.toJson(writer, value_.blacklistPackageIds)
        writer.name("isDnsProxingEnabled")
        booleanAdapter.toJson(writer, value_.isDnsProxingEnabled)
        writer.name("openPortsEntity")
        portsChangesEntityAdapter.toJson(writer, value_.openPortsEntity)
        writer.name("proxyUdp")
        booleanAdapter.toJson(writer, value_.isProxyUdp)
        writer.name("proxyIcmp")
        booleanAdapter.toJson(writer, value_.isProxyIcmp)
        writer.endObject()
    }
}
