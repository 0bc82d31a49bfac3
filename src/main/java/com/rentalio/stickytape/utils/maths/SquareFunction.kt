/*
 * Multiplies the argument by itself: 3.0 gives 9.0.
 */
package com.rentalio.stickytape.utils.maths

object SquareFunction : (Double) -> Double {
    override fun invoke(it: Double) = it * it
}
