package com.chartboost.sdk.impl

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Dispatches a set of [ye] events once the elapsed/total ratio or the elapsed time reported by the
 * provider reaches each event's condition. Each event is dispatched at most once until [b] is called.
 * This is a general purpose implementation with an abstract time provider.
 */
class ze (
    private val provider: le,
    private val events: List<ye>,
    private val c: Long, //How long the coroutine waits between checks
    parentScope: CoroutineScope? = null
) {
    private var e: Job? = null
    private val d = parentScope ?: CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val f = mutableSetOf<ye>()

    fun a() {
        // A running loop is kept instead of starting a second one.
        if (e?.isActive == true) return

        e = d.launch {
            while (isActive) {
                val elapsed = provider.b()
                // Clamping the total to at least 1 avoids division by zero: with total 0 and
                // elapsed 500, the ratio is 500.0, so every ratio event fires at once.
                val ratio = elapsed.toDouble() / provider.a().coerceAtLeast(1)

                events
                    .filter { it !in f }
                    .forEach { event ->
                        val ready = when (val condition = event.b()) {
                            is af.a_2 ->
                                ratio >= condition.a()
                            is af.b_2 -> {
                                elapsed >= condition.a()
                            }
                        }

                        if (ready) {
                            // The event is marked before its callback runs, so a callback that
                            // throws is not dispatched again on the next poll.
                            f += event
                            event.a().invoke()
                        }
                    }

                // Events can fire up to c late.
                delay(c)
            }
        }
    }

    fun b() {
        e?.cancel()
        e = null
        // Clearing the dispatched set lets every event fire again after the next a().
        f.clear()
    }
}
