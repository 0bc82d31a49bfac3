/*
 * Subtracts b from a: (5.0, 2.0) gives 3.0.
 */
package com.rentalio.stickytape.utils.maths

object SubtractionFunction : (Double, Double) -> Double {
    override fun invoke(a: Double, b: Double) = a - b
}
