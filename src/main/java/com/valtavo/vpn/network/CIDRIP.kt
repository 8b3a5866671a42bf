/*
 * IPv4 block arithmetic used by NetworkSpace, converting between a dotted address with a prefix
 * length and the numeric first and last addresses.
 */
package com.valtavo.vpn.network

/**
 * An IPv4 block: iPv4Address in dotted form and networkMask as the prefix length.
 */
data class CIDRIP(val iPv4Address: String, val networkMask: Int) {

    /**
     * The block's first address as a number; host bits of iPv4Address are dropped.
     */
    val start: Long
        get() = iPv4Address.split(".").fold(0L) { acc, part -> acc * 256 + part.toLong() } and
                (size(networkMask) - 1).inv() and 0xFFFFFFFFL

    val end: Long
        get() = start + size(networkMask) - 1

    companion object {
        /**
         * The number of addresses in a block: mask 24 gives 1 shl 8 = 256 and mask 32 gives 1.
         */
        fun size(mask: Int): Long = 1L shl (32 - mask)

        /**
         * Writes a numeric address as four dotted bytes, the most significant first.
         */
        fun of(start: Long, mask: Int) = CIDRIP(
            (3 downTo 0).joinToString(".") { ((start shr (8 * it)) and 0xFF).toString() },
            mask
        )
    }
}
