package com.rentalio.stickytape.utils.maths

import com.rentalio.stickytape.utils.exceptions.InvalidOperationException
import kotlin.math.pow

/**
 * A function of one variable that knows its roots, derivative and integral.
 */
abstract class Function(private val function: (Double) -> Double) : (Double) -> Double {

    override fun invoke(x: Double): Double = function(x)

    abstract fun getRoots(): MathsLib.Solution

    abstract fun getDerivative(): Function

    abstract fun getIndefiniteIntegral(): Function

    open fun getInverse(): Function = throw InvalidOperationException("$this can not be inverted!")

    companion object {
        /**
         * Sums the terms as PolynomialExpression reads them; "-" is the sign of the next term, as in
         * solveForX, and empty text is 0.
         */
        @JvmStatic
        fun fromPolynomialString(string: String): Function {
            val elements = string.replace(" ", "").replace(Regex("(?<=[^+^E])-"), "+-").split("+")
                    .filter { it.isNotEmpty() }
                    .map { PolynomialExpression(it).deconstruct().single() }
            return PolynomialFunction { x -> elements.sumOf { it.coefficient * x.pow(it.power) } }
        }
    }
}
