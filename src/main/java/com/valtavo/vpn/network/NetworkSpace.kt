/*
 * Collects included and excluded IPv4 blocks and, each time positiveIPList is read, works out the
 * blocks that cover what is included but not excluded by halving blocks recursively.
 */
package com.valtavo.vpn.network

/**
 * Included and excluded IPv4 blocks; an excluded block wins where the two overlap.
 */
class NetworkSpace {

    private val included = mutableListOf<CIDRIP>()
    private val excluded = mutableListOf<CIDRIP>()

    fun addIP(ip: CIDRIP, include: Boolean) {
        // Additions keep their order and duplicates are kept as well.
        if (include) included.add(ip) else excluded.add(ip)
    }

    /**
     * The blocks that cover exactly the included addresses that no excluded block covers.
     */
    val positiveIPList: List<CIDRIP>
        get() = included.flatMap { positive(it.start, it.networkMask) }

    /**
     * A block that partly overlaps an excluded one is split in halves until each half is either
     * free of excluded addresses or wholly excluded.
     */
    private fun positive(start: Long, mask: Int): List<CIDRIP> {
        val end = start + CIDRIP.size(mask) - 1
        // Two ranges overlap when each one starts no later than the other ends.
        val overlapping = excluded.filter { it.start <= end && start <= it.end }
        return when {
            overlapping.isEmpty() -> listOf(CIDRIP.of(start, mask))
            overlapping.any { it.start <= start && end <= it.end } -> emptyList()
            else -> positive(start, mask + 1) + positive(start + CIDRIP.size(mask + 1), mask + 1)
        }
    }
}
