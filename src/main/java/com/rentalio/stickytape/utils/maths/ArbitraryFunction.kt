/*
 * Wraps any Double-to-Double lambda as a Function with a fixed display string. It can also hold a
 * precomputed derivative, root set and indefinite integral. Nothing is computed from the lambda
 * itself: each operation returns the value given to the constructor, or throws
 * InvalidOperationException when that value was left null.
 */
package com.rentalio.stickytape.utils.maths

import com.rentalio.stickytape.utils.exceptions.InvalidOperationException

class ArbitraryFunction @JvmOverloads constructor(function: (Double)->Double,
                                                  val string: String,
                                                  val deriv: Function? = null,
                                                  val rots: MathsLib.Solution? = null,
                                                  val indefIntegral: Function? = null):
        Function(function) {

    override fun toString(): String {
        return string
    }

    override fun getRoots(): MathsLib.Solution {
        return rots ?: throw InvalidOperationException("Arbitrary function can not have roots calculated! $string")
    }

    override fun getDerivative(): Function {
        return deriv ?: throw InvalidOperationException("Arbitrary function can not have derivative calculated! $string")
    }

    override fun getIndefiniteIntegral(): Function {
        return indefIntegral ?: throw InvalidOperationException("Arbitrary function can not have integral calculated! $string")
    }
}
