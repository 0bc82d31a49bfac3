/*
 * Models f(x) = number: its derivative is the zero constant, its integral evaluates number times
 * x, and getRoots returns an empty Solution.
 */
package com.rentalio.stickytape.utils.maths

class ConstantFunction(val number: Double): Function({ number }) {

    override fun toString(): String {
        return number.toString()
    }

    override fun getRoots(): MathsLib.Solution {
        return MathsLib.Solution()
    }

    override fun getDerivative(): Function {
        return ConstantFunction(0.0)
    }

    override fun getIndefiniteIntegral(): Function {
        return PolynomialFunction({ number * it })
    }
}
