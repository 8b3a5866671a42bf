package com.renvovel.core.entity

import com.renvovel.core.R

/**
 * Each construction gives a new instance with no equals override, so compare states with `is`, not
 * ==.
 */
sealed class RenvoVelState(val translation: Int) {

    class Stopped : RenvoVelState(R.string.disconnected) {

        override val isInitialized = false
        override val isStartable = false
        override val isStoppable = false
        override val isRestartable = false
    }

    class StartInProgress : RenvoVelState(R.string.connection_in_progress) {

        /**
         * Only StartInProgress and Started report the core as initialized.
         */
        override val isInitialized = true
        override val isStartable = false
        override val isStoppable = false
        override val isRestartable = false
    }

    /**
     * The VPN core has started.
     */
    class Started : RenvoVelState(R.string.connected) {

        override val isInitialized = true
        override val isStartable = false
        /**
         * Started is the only state that is stoppable or restartable.
         */
        override val isStoppable = true
        override val isRestartable = true
    }

    /**
     * The native core is ready to start a connection.
     */
    class Done : RenvoVelState(R.string.ready) {

        override val isInitialized = false
        /**
         * Done and Unknown are the only startable states. They share flags and text and differ
         * only in type.
         */
        override val isStartable = true
        override val isStoppable = false
        override val isRestartable = false
    }

    /**
     * The VPN core state has not yet been determined.
     *
     * @see Done
     * @see Started
     * @see Stopped
     */
    class Unknown : RenvoVelState(R.string.ready) {
        override val isInitialized = false
        override val isStartable = true
        override val isStoppable = false
        override val isRestartable = false
    }

    /**
     * Disconnection is in progress.
     */
    class DisconnectInProgress : RenvoVelState(R.string.disconnection_in_progress) {
        override val isInitialized = false
        override val isStartable = false
        override val isStoppable = false
        override val isRestartable = false
    }

    /**
     * Whether the native core is initialized.
     */
    abstract val isInitialized: Boolean

    /**
     * The native core is ready to start a VPN connection.
     */
    abstract val isStartable: Boolean

    /**
     * Whether the VPN service can be stopped.
     */
    abstract val isStoppable: Boolean

    /**
     * Whether the VPN connection can be restarted.
     */
    abstract val isRestartable: Boolean
}
