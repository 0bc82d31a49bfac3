/*
 * Returns 1/tan(x), so x = 0.0 yields Infinity.
 */
package com.rentalio.stickytape.utils.maths

object CotangentFunction : (Double) -> Double {
    override fun invoke(it: Double) = 1 / Math.tan(it)
}
