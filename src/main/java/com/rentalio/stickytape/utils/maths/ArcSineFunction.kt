/*
 * Wraps Math.asin; inputs outside -1..1 give NaN.
 */
package com.rentalio.stickytape.utils.maths

object ArcSineFunction : (Double) -> Double {
    override fun invoke(it: Double) = Math.asin(it)
}
