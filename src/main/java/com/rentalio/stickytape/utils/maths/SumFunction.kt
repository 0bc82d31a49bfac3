/*
 * Adds its two Double arguments: (2.0, 3.0) gives 5.0.
 */
package com.rentalio.stickytape.utils.maths

object SumFunction : (Double, Double) -> Double {
    override fun invoke(a: Double, b: Double) = a + b
}
