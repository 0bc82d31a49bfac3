/*
 * Wraps Math.max; a NaN argument makes the result NaN.
 */
package com.rentalio.stickytape.utils.maths

object MaximumFunction : (Double, Double) -> Double {
    override fun invoke(a: Double, b: Double) = Math.max(a, b)
}
