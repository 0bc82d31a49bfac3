/*
 * Wraps Math.min; a NaN argument makes the result NaN.
 */
package com.rentalio.stickytape.utils.maths

object MinimumFunction : (Double, Double) -> Double {
    override fun invoke(a: Double, b: Double) = Math.min(a, b)
}
