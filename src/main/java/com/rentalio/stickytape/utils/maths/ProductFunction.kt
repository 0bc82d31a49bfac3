package com.rentalio.stickytape.utils.maths

/**
 * Order does not matter; Infinity times 0.0 gives NaN.
 */
object ProductFunction : (Double, Double) -> Double {
    override fun invoke(a: Double, b: Double) = a * b
}
