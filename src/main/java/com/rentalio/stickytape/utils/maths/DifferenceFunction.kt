/*
 * Subtracts the second argument from the first: (5.0, 2.0) gives 3.0.
 */
package com.rentalio.stickytape.utils.maths

object DifferenceFunction : (Double, Double) -> Double {
    override fun invoke(a: Double, b: Double) = a - b
}
