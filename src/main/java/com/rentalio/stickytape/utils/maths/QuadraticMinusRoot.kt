/*
 * Quadratic formula's smaller-sign root; a negative discriminant gives NaN.
 */
package com.rentalio.stickytape.utils.maths

internal val QuadraticMinusRoot: (Double, Double, Double) -> Double =
        { a, b, c -> (-b - Math.sqrt((b * b) - 4 * a * c)) / (2 * a) }
