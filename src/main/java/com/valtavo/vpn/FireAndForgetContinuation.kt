/*
 * A Continuation for starting a suspend function from code that cannot suspend, where nothing
 * awaits the outcome.
 */
package com.valtavo.vpn

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import timber.log.Timber

/**
 * Lets Java call a suspend function without waiting for it; a failure is only logged.
 */
class FireAndForgetContinuation : Continuation<Unit> {

    /**
     * The empty context brings no dispatcher and no job, so nothing can cancel the call from
     * outside.
     */
    override val context: CoroutineContext = EmptyCoroutineContext

    override fun resumeWith(result: Result<Unit>) {
        // Success is ignored; a failure ends here and is not rethrown.
        result.exceptionOrNull()?.let { Timber.e(it, "Fire and forget command failed") }
    }
}
