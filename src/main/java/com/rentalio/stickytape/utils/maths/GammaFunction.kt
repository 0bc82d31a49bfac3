/*
 * Evaluates MathsLib.gamma at the argument with 0.0 as second input, keeping only its result's
 * first component as a Double.
 */
package com.rentalio.stickytape.utils.maths

object GammaFunction : (Double) -> Double {
    override fun invoke(it: Double) = MathsLib.gamma(it, 0.0).first.toDouble()
}
