/*
 * Wraps Math.cos as a one-argument Double function object.
 */
package com.rentalio.stickytape.utils.maths

object CosineFunction : (Double) -> Double {
    override fun invoke(it: Double) = Math.cos(it)
}
