/*
 * Wraps Math.atan, so results lie strictly between -π/2 and π/2.
 */
package com.rentalio.stickytape.utils.maths

object ArcTangentFunction : (Double) -> Double {
    override fun invoke(it: Double) = Math.atan(it)
}
