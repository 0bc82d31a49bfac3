/*
 * Wraps Math.acos; inputs outside -1..1 give NaN.
 */
package com.rentalio.stickytape.utils.maths

object ArcCosineFunction : (Double) -> Double {
    override fun invoke(it: Double) = Math.acos(it)
}
