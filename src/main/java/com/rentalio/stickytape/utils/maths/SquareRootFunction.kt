/*
 * Wraps Math.sqrt; negative inputs give NaN.
 */
package com.rentalio.stickytape.utils.maths

object SquareRootFunction : (Double) -> Double {
    override fun invoke(it: Double) = Math.sqrt(it)
}
