@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package kotlinx.coroutines.k2

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.RECOVER_STACK_TRACES
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverStackTrace
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

/**
 * Runs this block with [receiver] directly in the caller's thread, without dispatching, and
 * resumes [completion] with its result unless the block suspends.
 */
public fun <R, T> (suspend R.() -> T).startCoroutineUndispatched(
        receiver: R,
        completion: Continuation<T>
) {
    // The block runs in the caller's frame, so the creation probe must wrap completion before
    // anything runs.
    val coroutine = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        // The context is installed only for the duration of the call; the finally restores the
        // previous value even when the block throws.
        val oldValue = updateThreadContext(context, null)
        try {
            (this as (R, Continuation<T>) -> Any?).invoke(receiver, coroutine)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        coroutine.resumeWith(Result.failure(e))
        return
    }
    // On suspension the block itself resumes completion later, so resuming here would complete it
    // twice.
    if (result !== COROUTINE_SUSPENDED) {
        coroutine.resumeWith(Result.success(result as T))
    }
}

/**
 * Runs [block] with [receiver] directly in this coroutine and returns its unboxed final state,
 * or [COROUTINE_SUSPENDED] if it suspends or still waits for its children.
 */
internal fun <T, R> ScopeCoroutine<T>.startUndispatchedCoroutine(receiver: R, block: suspend R.() -> T): Any? {
    initParentJob()
    val result =
            try {
                (block as (R, Continuation<T>) -> Any?).invoke(receiver, this)
            } catch (e: Throwable) {
                // A synchronous throw becomes a CompletedExceptionally state, so it travels the
                // same completion path as a normal result.
                CompletedExceptionally(e, false)
            }
    if (result === COROUTINE_SUSPENDED) {
        return COROUTINE_SUSPENDED
    }
    // The result is handed to the coroutine state machine; a value of COMPLETING_WAITING_CHILDREN
    // means children are still running and the final state is not ready yet.
    val state = makeCompletingOnce(result)
    if (state === COMPLETING_WAITING_CHILDREN) {
        return COROUTINE_SUSPENDED
    }
    if (state is CompletedExceptionally) {
        val continuation = uCont
        // Recovery through recoverStackTrace runs only when RECOVER_STACK_TRACES holds and there
        // is a stack frame to attach.
        throw if (RECOVER_STACK_TRACES && continuation is CoroutineStackFrame)
            recoverStackTrace(state.cause, continuation) else state.cause
    }
    return state.unboxState()
}
