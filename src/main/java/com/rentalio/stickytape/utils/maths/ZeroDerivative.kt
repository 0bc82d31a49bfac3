/*
 * Takes no arguments and always returns 0.0.
 */
package com.rentalio.stickytape.utils.maths

object ZeroDerivative : () -> Double {
    override fun invoke() = 0.0
}
