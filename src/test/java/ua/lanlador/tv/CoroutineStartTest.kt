/*
 * Tests the two undispatched start helpers of kotlinx.coroutines.k2, one against a bare completion
 * and one against a ScopeCoroutine. The suppression lets the file reach internal members such as
 * ScopeCoroutine. Each test checks that a value, a thrown exception and a suspension all reach the
 * caller, and compares the thread that runs a block with the thread that built the test instance.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ua.lanlador.tv

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.k2.startCoroutineUndispatched
import kotlinx.coroutines.k2.startUndispatchedCoroutine
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Test

class CoroutineStartTest {

    /**
     * The thread that constructs the test instance; the blocks compare the thread they run on with
     * this one.
     */
    private val caller = Thread.currentThread()

    @Test
    fun startCoroutineUndispatchedResumesCompletionInCallerThread() {
        val results = mutableListOf<Result<String>>()
        val done = Continuation<String>(Dispatchers.Default) { results += it }
        val boom = IllegalStateException("boom")
        var later: Continuation<String>? = null
        val blocks = listOf<suspend Int.() -> String>(
            { "$this in ${Thread.currentThread() === caller}" },
            { throw boom },
            { suspendCoroutineUninterceptedOrReturn { later = it; COROUTINE_SUSPENDED } })
        // Each block gets its index as its receiver. The first two finish without suspending, so
        // their results are already in the list when the calls return. The third only stores its
        // continuation.
        blocks.forEachIndexed { n, block -> block.startCoroutineUndispatched(n, done) }
        assertEquals(listOf(Result.success("0 in true"), Result.failure(boom)), results)
        // Resuming later delivers the value to the same completion, as the third result.
        later!!.resume("late")
        assertEquals(Result.success("late"), results.last())
    }

    /**
     * Wraps the caller's continuation in a ScopeCoroutine on Dispatchers.Default and starts block
     * with receiver 4. A value or COROUTINE_SUSPENDED passes straight back out.
     */
    private suspend fun <T> scoped(block: suspend Int.() -> T): T = suspendCoroutineUninterceptedOrReturn { u ->
        ScopeCoroutine(u.context + Dispatchers.Default, u).startUndispatchedCoroutine(4, block)
    }

    @Test
    fun startUndispatchedCoroutineRunsScopeBlockInCallerThread() = runBlocking {
        assertEquals("4 in true", scoped { "$this in ${Thread.currentThread() === caller}" })
        // After yield the block resumes through the scope's dispatcher, and 4 + 2 still reaches
        // the caller.
        assertEquals(6, scoped { yield(); this + 2 })
        val e = runCatching { scoped<Int> { throw IllegalStateException("boom") } }.exceptionOrNull()
        assertEquals("boom", (e as IllegalStateException).message)
    }
}
