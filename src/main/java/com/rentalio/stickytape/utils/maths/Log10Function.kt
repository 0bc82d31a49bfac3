/*
 * Wraps Math.log10; zero gives -Infinity and negatives give NaN.
 */
package com.rentalio.stickytape.utils.maths

object Log10Function : (Double) -> Double {
    override fun invoke(it: Double) = Math.log10(it)
}
