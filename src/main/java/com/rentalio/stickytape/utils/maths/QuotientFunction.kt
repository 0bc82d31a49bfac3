/*
 * Divides a by b; dividing by 0.0 gives Infinity or NaN.
 */
package com.rentalio.stickytape.utils.maths

object QuotientFunction : (Double, Double) -> Double {
    override fun invoke(a: Double, b: Double) = a / b
}
