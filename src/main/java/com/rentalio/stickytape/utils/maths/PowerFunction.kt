/*
 * Raises a to the power b: (2.0, 3.0) gives 8.0.
 */
package com.rentalio.stickytape.utils.maths

object PowerFunction : (Double, Double) -> Double {
    override fun invoke(a: Double, b: Double) = Math.pow(a, b)
}
