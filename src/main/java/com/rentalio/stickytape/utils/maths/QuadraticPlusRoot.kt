/*
 * Quadratic formula's plus-sign root; a negative discriminant gives NaN.
 */
package com.rentalio.stickytape.utils.maths

internal val QuadraticPlusRoot: (Double, Double, Double) -> Double =
        { a, b, c -> (-b + Math.sqrt((b * b) - 4 * a * c)) / (2 * a) }
