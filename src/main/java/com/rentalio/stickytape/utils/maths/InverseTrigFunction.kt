/*
 * Computes y = coefficient·f⁻¹(x) + constant for one of six inverse trig kinds, using a lambda
 * passed to the Function base class. The reciprocal kinds are evaluated through the primary ones
 * at 1/x. The inverse, integral and derivative are each new ArbitraryFunction objects whose closed
 * form is picked by the same kind, with a label string kept beside it.
 */
package com.rentalio.stickytape.utils.maths

import com.rentalio.stickytape.utils.exceptions.InvalidOperationException

/**
 * The lambda captures coefficient and constant, so every evaluation uses the values fixed at
 * construction; outside [-1, 1], asin and acos return NaN.
 */
class InverseTrigFunction(val trigFunction: EnumTrigFunction, val coefficient: Double = 1.0, val constant: Double = 0.0): Function ({ x ->
	coefficient * when (trigFunction){
		EnumTrigFunction.SIN -> Math.asin(x)
		EnumTrigFunction.COS -> Math.acos(x)
		EnumTrigFunction.TAN -> Math.atan(x)
		// For x = 2, acos(1/2) ≈ 1.047. When |x| < 1, 1/x falls outside [-1, 1] and gives NaN; x =
		// 0 gives acos(Infinity), which is also NaN.
		EnumTrigFunction.SEC -> Math.acos(1/x)
		EnumTrigFunction.CSC -> Math.asin(1/x)
		EnumTrigFunction.COT -> Math.atan(1/x)
	} + constant
}){
	// Solving y = coefficient * f(x) + constant for x gives f⁻¹((y - constant)/coefficient), where
	// f⁻¹ is the kind's own trig function.
	override fun getInverse(): Function = TrigFunction(trigFunction).let { trig -> ArbitraryFunction({ y -> trig((y - constant) / coefficient) }, "inverse of $this") }

	// The arc term is integrated with the closed form below and then scaled by coefficient, and
	// the constant integrates to constant·x. For example, TAN with coefficient 1 and constant 0 at
	// x = 1 gives 0.785 - 0.347 ≈ 0.439.
	override fun getIndefiniteIntegral(): Function {
		return when (trigFunction){
			EnumTrigFunction.COS -> ArbitraryFunction({ x -> coefficient * (x * Math.acos(x) - Math.sqrt(1 - x*x)) + x * constant }, "${coefficient}(xacos(x) - sqrt(1 - x^2)) + ${constant}x", this)
			EnumTrigFunction.SIN -> ArbitraryFunction({ x -> coefficient * (x * Math.asin(x) + Math.sqrt(1 - x*x)) + x * constant }, "${coefficient}(xasin(x) + sqrt(1 - x^2)) + ${constant}x", this)
			EnumTrigFunction.TAN -> ArbitraryFunction({ x -> coefficient * (x * Math.atan(x) - Math.log(1 + x*x)/2) + x * constant }, "${coefficient}(xatan(x) - ln(x^2 + 1)/2) + ${constant}x", this)
			EnumTrigFunction.SEC -> ArbitraryFunction({ x -> coefficient * (x * Math.acos(1/x) - Math.sqrt(x*x - 1)*Math.log(x + Math.sqrt(x*x - 1))/(x*Math.sqrt(1-1/(x*x)))) + x * constant},
					"${coefficient}(xasec(x) - (sqrt(x^2 - 1)ln(sqrt(x^2 - 1) + x)/xsqrt(1/x^2) + ${constant}x", this)
			EnumTrigFunction.CSC -> ArbitraryFunction({ x -> coefficient * (x * Math.asin(1/x) + Math.log(Math.sqrt(x*x - 1) + x)*x*Math.sqrt(1-1/(x*x))/Math.sqrt(x*x - 1)) + x*constant },
					"${coefficient}(xln(x^2 - 1)sqrt(1 - 1/x^2)/sqrt(x^2 - 1) + xacsc(x) + ${constant}x", this)
			EnumTrigFunction.COT -> ArbitraryFunction({ x -> coefficient * (x * Math.atan(1/x) + Math.log(1 + x*x)/2) + x*constant },
					"${coefficient}(xacot(x) + ln(x^2 + 1)/2) + ${constant}x", this)
		}
	}

	override fun toString(): String = when (trigFunction) {
		EnumTrigFunction.COS -> "${coefficient}acos(x) + $constant"
		EnumTrigFunction.SIN -> "${coefficient}asin(x) + $constant"
		EnumTrigFunction.TAN -> "${coefficient}atan(x) + $constant"
		EnumTrigFunction.SEC -> "${coefficient}asec(x) + $constant"
		EnumTrigFunction.CSC -> "${coefficient}acsc(x) + $constant"
		EnumTrigFunction.COT -> "${coefficient}acot(x) + $constant"
	}

	// This always throws, so callers holding a general Function must be ready for
	// InvalidOperationException.
	override fun getRoots(): MathsLib.Solution {
		throw InvalidOperationException("Trig function has infinity roots!")
	}

	// The constant drops out and only coefficient scales each result; SIN at x = 0 gives exactly
	// coefficient. At x = ±1 the square-root kinds divide by zero and give an infinite value. Each
	// result records this function as its indefinite integral.
	override fun getDerivative(): Function = when (trigFunction) {
		EnumTrigFunction.COS -> ArbitraryFunction({ x -> -coefficient/Math.sqrt(1-x*x) }, "-${coefficient}/sqrt(1-x^2)", indefIntegral = this)
		EnumTrigFunction.SIN -> ArbitraryFunction({ x -> coefficient/Math.sqrt(1-x*x) }, "${coefficient}/sqrt(1-x^2)", indefIntegral = this)
		EnumTrigFunction.TAN -> ArbitraryFunction({ x -> coefficient/(x*x+1) }, "${coefficient}/(x^2 + 1)", indefIntegral = this)
		EnumTrigFunction.SEC -> ArbitraryFunction({ x -> coefficient/(x*Math.sqrt(x*x - 1))}, "${coefficient}/xsqrt(x^2 - 1)", indefIntegral = this)
		EnumTrigFunction.CSC -> ArbitraryFunction({ x -> -coefficient/(x*Math.sqrt(x*x - 1)) }, "-${coefficient}/xsqrt(x^2 - 1)", indefIntegral = this)
		EnumTrigFunction.COT -> ArbitraryFunction({ x -> -coefficient/(x*x+1) }, "-${coefficient}/(x^2 + 1)", indefIntegral = this)
	}
}
