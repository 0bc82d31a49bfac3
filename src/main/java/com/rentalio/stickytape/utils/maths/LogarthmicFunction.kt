/*
 * Computes y = constant + coefficient·log_base(x) by change of base (ln x / ln base), and derives
 * roots, derivative, integral and inverse from that formula.
 */
package com.rentalio.stickytape.utils.maths

class LogarthmicFunction(val base: Double, val coefficient: Double = 1.0, val constant: Double = 0.0) : Function({ x -> constant + coefficient * Math.log(x)/Math.log(base)}) {
	// Setting the function to zero gives x = base^(-constant/coefficient). For base 10,
	// coefficient 2 and constant -4, that is 10^2 = 100.
	override fun getRoots(): MathsLib.Solution = MathsLib.Solution(Math.pow(base, -constant/coefficient))

	override fun getDerivative(): Function {
		return ArbitraryFunction({ x -> coefficient/(x * Math.log(base)) }, "${coefficient}/xln(${base})", indefIntegral = this)
	}

	override fun getIndefiniteIntegral(): Function {
		// Only a base exactly equal to Math.E has a closed form here; any other base throws.
		if (base == Math.E) return ArbitraryFunction({x -> coefficient * (x * Math.log(x) - x) + constant * x}, "${coefficient}(xln(x) - x) + ${constant}x", this)
		else throw Exception()
	}

	override fun getInverse(): Function = ExponentialFunction(base, PolynomialFunction({ x -> (x - constant)/coefficient }))

	override fun toString(): String = "$coefficient${if (base == Math.E) "ln" else "log$base"}(x) + $constant"
}
