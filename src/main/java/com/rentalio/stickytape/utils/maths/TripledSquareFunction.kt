/*
 * Returns three times the square of the argument: 2.0 gives 12.0.
 */
package com.rentalio.stickytape.utils.maths

object TripledSquareFunction : (Double) -> Double {
    override fun invoke(it: Double) = 3 * it * it
}
