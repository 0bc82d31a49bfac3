/*
 * Divides two Doubles; a zero divisor gives Infinity or NaN, not an exception.
 */
package com.rentalio.stickytape.utils.maths

internal object DivideOperator : (Double, Double) -> Double
{
    override fun invoke(a: Double, b: Double): Double = a / b
}
