/*
 * Takes the logarithm of b in base a: (2.0, 8.0) gives about 3.0.
 */
package com.rentalio.stickytape.utils.maths

object LogarithmFunction : (Double, Double) -> Double {
    override fun invoke(a: Double, b: Double) = Math.log(b) / Math.log(a)
}
