@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package kotlinx.coroutines.k2

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.internal.t
import kotlinx.coroutines.internal.u
import kotlinx.coroutines.internal.z
import kotlinx.coroutines.j0
import kotlinx.coroutines.r1
import kotlinx.coroutines.s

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
        val oldValue = z.c(context, null)
        try {
            (this as (R, Continuation<T>) -> Any?).invoke(receiver, coroutine)
        } finally {
            z.a(context, oldValue)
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
internal fun <T, R> t<T>.startUndispatchedCoroutine(receiver: R, block: suspend R.() -> T): Any? {
    o0()
    val result =
            try {
                (block as (R, Continuation<T>) -> Any?).invoke(receiver, this)
            } catch (e: Throwable) {
                // A synchronous throw becomes an s state, so it travels the same completion path
                // as a normal result.
                s(e, false)
            }
    if (result === COROUTINE_SUSPENDED) {
        return COROUTINE_SUSPENDED
    }
    // The result is handed to the coroutine state machine; a value of r1.b means children are
    // still running and the final state is not ready yet.
    val state = O(result)
    if (state === r1.b) {
        return COROUTINE_SUSPENDED
    }
    if (state is s) {
        val continuation = g
        // Recovery through u.a runs only when j0.d() holds and there is a stack frame to attach.
        throw if (j0.d() && continuation is CoroutineStackFrame)
            u.a(state.b, continuation) else state.b
    }
    return r1.h(state)
}
