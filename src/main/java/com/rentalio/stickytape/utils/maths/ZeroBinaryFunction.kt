/*
 * Ignores both arguments and always returns 0.0.
 */
package com.rentalio.stickytape.utils.maths

object ZeroBinaryFunction : (Double, Double) -> Double {
    override fun invoke(a: Double, b: Double) = 0.0
}
