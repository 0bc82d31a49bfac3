/*
 * Returns 1/cos(x), the secant of x in radians.
 */
package com.rentalio.stickytape.utils.maths

object SecantFunction : (Double) -> Double {
    override fun invoke(it: Double) = 1 / Math.cos(it)
}
