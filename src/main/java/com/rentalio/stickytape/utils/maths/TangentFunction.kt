/*
 * Wraps Math.tan, taking the argument in radians.
 */
package com.rentalio.stickytape.utils.maths

object TangentFunction : (Double) -> Double {
    override fun invoke(it: Double) = Math.tan(it)
}
