package com.rentalio.stickytape.utils.maths

import com.rentalio.stickytape.product

/**
 * Example: 4.7 truncates to 4, giving 1 × 2 × 3 × 4 = 24.
 */
object FactorialFunction : (Double) -> Double {
    // Product of 1..n, with the argument truncated to an integer
    override fun invoke(it: Double): Double = IntRange(1, it.toInt()).product()
}
