/*
 * Ignores its argument and always returns 0.0.
 */
package com.rentalio.stickytape.utils.maths

object ZeroFunction : (Double) -> Double {
    override fun invoke(it: Double) = 0.0
}
