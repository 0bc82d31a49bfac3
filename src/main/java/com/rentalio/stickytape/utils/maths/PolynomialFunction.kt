/*
 * Represents a function given as a lambda and gives polynomial operations on it by rebuilding a
 * formula from samples. toString fits a constant, a line through the origin or a quadratic from
 * values at 0, 5, 10 and 15. getDerivative and getIndefiniteIntegral parse that string with
 * PolynomialExpression, apply the power rule to each term and sum the terms back into a function.
 */
package com.rentalio.stickytape.utils.maths

class PolynomialFunction(function: (Double) -> Double)
    : Function(function)
{

    override fun getRoots(): MathsLib.Solution {
        // Roots are the x values where this function equals the constant zero function.
        return MathsLib.solveForX(this, PolynomialFunction({ 0.0 }))
    }

    override fun getDerivative(): Function {

        val expr = PolynomialExpression(this.toString())
        val terms = expr.deconstruct()
        val newTerms = mutableListOf<PolynomialExpression.Element>()
        for ((coefficient, power) in terms) {
            // Constant terms vanish; for example 3x^2 becomes 6x^1.
            if (power == 0.0) continue
            val newCoeff = coefficient * power
            val newPower = power - 1
            newTerms += PolynomialExpression.Element(newCoeff, newPower)
        }
        return PolynomialExpression.sumOfTheParts(newTerms).toFunction()
    }

    override fun getIndefiniteIntegral(): Function {
        val expr = PolynomialExpression(this.toString())
        val terms = expr.deconstruct()
        val newTerms = mutableListOf<PolynomialExpression.Element>()
        for ((coefficient, power) in terms) {
            val newPower = power + 1
            // For example 4x^3 becomes 1x^4, since 4 / 4 = 1.
            val newCoeff = coefficient / newPower
            newTerms += PolynomialExpression.Element(newCoeff, newPower)
        }
        return PolynomialExpression.sumOfTheParts(newTerms).toFunction()
    }

    override fun toString(): String {
        val x1 = 5.0
        val x2 = 10.0
        val x3 = 15.0
        val x4 = 0.0
        val y1 = invoke(x1)
        val y2 = invoke(x2)
        val y3 = invoke(x3)
        val y4 = invoke(x4)

        // Equal values at 5, 10 and 15 are read as a constant.
        if (y1 == y2 && y2 == y3)
            return "y = $y1"
        if (y1 != y2 && y2 != y3 && y1 != y3) {
            val m1 = y1 / x1
            val m2 = y2 / x2
            val m3 = y3 / x3
            // Equal ratios y/x mean y is proportional to x; for example y = 2x gives 2 at each
            // sample.
            if (m1 == m2 && m2 == m3)
                return "y = ${m1}x${if (y1 - m1 * x1 != 0.0) " + ${(y1 - m1 * x1)}" else ""}"
            else {
                var derivative = 0.0
                // Averages the second difference over x = -100..99; for ax^2 + bx + c each
                // difference is 2a, so y = 3x^2 gives 6 and a = 3.
                for (x in -100..99) {
                    val slope1 = invoke(x + 1.0) - invoke(x + 0.0)
                    val slope2 = invoke(x + 2.0) - invoke(x + 1.0)
                    derivative += slope2 - slope1
                }
                derivative /= 200.0
                val c = y4
                val a = derivative / 2
                // Solves f(5) = 25a + 5b + c for b, with c taken as f(0).
                val b = ((y1 - c) / x1 - a * x1)
                // A coefficient of 1 prints as bare x^2 or x, and zero terms are left out.
                return "y = ${if (a != 1.0) if (a != 0.0) "${a}x^2" else "" else "x^2"}${if (b != 1.0) if (b != 0.0) "${if (a != 0.0) " + " else ""}${b}x" else "" else "${if (a != 0.0) " + " else ""}x"}${if (c != 0.0) " + $c" else ""}"
            }
        } else {
            // Reached when exactly two of the three samples match; uses the same quadratic fit.
            var derivative = 0.0
            for (x in -100..99) {
                val slope1 = invoke(x + 1.0) - invoke(x + 0.0)
                val slope2 = invoke(x + 2.0) - invoke(x + 1.0)
                derivative += slope2 - slope1
            }
            derivative /= 200.0
            val c = y4
            val a = derivative / 2
            val b = ((y1 - c) / x1 - a * x1)

            return "y = ${if (a != 1.0) if (a != 0.0) "${a}x^2" else "" else "x^2"}${if (b != 1.0) if (b != 0.0) "${if (a != 0.0) " + " else ""}${b}x" else "" else "${if (a != 0.0) " + " else ""}x"}${if (c != 0.0) " + $c" else ""}"

        }
    }
}
