/*
 * Wraps Math.log; zero gives -Infinity and negatives give NaN.
 */
package com.rentalio.stickytape.utils.maths

object NaturalLogFunction : (Double) -> Double {
    override fun invoke(it: Double) = Math.log(it)
}
