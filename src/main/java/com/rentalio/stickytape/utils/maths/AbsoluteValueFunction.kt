/*
 * Wraps Math.abs as a one-argument Double function object.
 */
package com.rentalio.stickytape.utils.maths

object AbsoluteValueFunction : (Double) -> Double {
    override fun invoke(it: Double) = Math.abs(it)
}
