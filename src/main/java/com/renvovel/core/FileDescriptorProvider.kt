/*
 * Builds a VPN tunnel from a configuration and returns its raw descriptor.
 */
package com.renvovel.core

interface FileDescriptorProvider {
    fun provide(config: VpnServiceConfiguration): Int
}
