/*
 * Wraps Math.sin as a one-argument Double function object.
 */
package com.rentalio.stickytape.utils.maths

object SineFunction : (Double) -> Double {
    override fun invoke(it: Double) = Math.sin(it)
}
