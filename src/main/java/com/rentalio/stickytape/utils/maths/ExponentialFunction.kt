/*
 * Models f(x) = coefficient * base^p(x) + constant, where p is a polynomial exponent. Roots,
 * derivative, integral and inverse are all built from these four fields and from the exponent's
 * own derivative.
 */
package com.rentalio.stickytape.utils.maths

import com.rentalio.stickytape.utils.exceptions.InvalidOperationException

class ExponentialFunction(val base: Double, val exponent: PolynomialFunction, val coefficient: Double = 1.0, val constant: Double = 0.0):
    Function({ coefficient * Math.pow(base, exponent.invoke(it)) + constant })
{

    override fun toString(): String {
        return "${coefficient}${base}^($exponent) + $constant"
    }

    // base^exponent = -constant/coefficient has a solution only when that ratio is positive;
    // otherwise this throws.
    override fun getRoots(): MathsLib.Solution {
        if (-constant / coefficient <= 0) throw InvalidOperationException("Exponential functions have no real roots!")
        // Reduces to solving p(x) = ln(-constant/coefficient)/ln(base); for example, coefficient
        // 2, constant -8 and base 2 give p(x) = ln 4/ln 2 = 2.
        return MathsLib.solveForX(exponent, PolynomialFunction { Math.log(-constant / coefficient) / Math.log(base) })
    }

    override fun getDerivative(): ArbitraryFunction {
        val slope = exponent.getDerivative()
        // Chain rule: the exponent's derivative multiplies the usual ln(base) factor.
        return ArbitraryFunction( { coefficient * Math.log(base) * slope.invoke(it) * Math.pow(base, exponent.invoke(it)) }, "$coefficient*ln($base)*(${slope})*$this" )
    }

    override fun getIndefiniteIntegral(): Function {
        val slope = exponent.getDerivative()
        return ArbitraryFunction( { coefficient * Math.pow(base, exponent.invoke(it)) / ( slope.invoke(it) * Math.log(base)) + constant * it }, "${coefficient}${base}^($exponent)/ln(${base})(${slope}) + ${constant}x" )
    }

    override fun getInverse(): Function {
        // Exponents with more than two parsed terms are rejected. The lookups below read only the
        // power-0 and power-1 terms, defaulting to 0 and 1. The locals constant and coefficient
        // shadow this.constant and this.coefficient.
        if(PolynomialExpression( exponent.toString() ).deconstruct().size > 2) throw Exception()
        val elements = PolynomialExpression( exponent.toString() ).deconstruct()
        val constantTerm = elements.find { it.power == 0.0 }
        val constant = constantTerm?.coefficient ?: 0.0
        val linearTerm = elements.find { it.power == 1.0 }
        val coefficient = linearTerm?.coefficient ?: 1.0
        // Example: base 2, exponent 3x + 1, coefficient 1 and constant 0 at x = 16 give ln 16/(3
        // ln 2) - 1/3 = 1.
        return ArbitraryFunction ( { Math.log( ( it - this.constant)/this.coefficient ) / ( coefficient * Math.log(base) ) - constant / coefficient }, "(ln((x - ${this.constant})/${this.coefficient})/${coefficient}ln(${base})) - ${constant}/${coefficient}" )
    }
}
