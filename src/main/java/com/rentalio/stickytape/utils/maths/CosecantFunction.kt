/*
 * Returns 1/sin(x), so x = 0.0 yields Infinity.
 */
package com.rentalio.stickytape.utils.maths

object CosecantFunction : (Double) -> Double {
    override fun invoke(it: Double) = 1 / Math.sin(it)
}
