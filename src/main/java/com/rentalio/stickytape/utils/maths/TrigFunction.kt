/*
 * Models the term coefficient·f(x)^power + constant for one of six trig kinds, evaluated by the
 * lambda given to the Function base. Inverse, integral and derivative each build a new Function
 * rather than changing this one. Unit powers get closed forms, sometimes as new TrigFunction
 * instances, while other powers fall back to MathsLib.antiderivative or to chain-rule lambdas in
 * ArbitraryFunction. Many results pass this instance back as their deriv or indefIntegral, so a
 * later derivative or integral can reuse it.
 */
package com.rentalio.stickytape.utils.maths

import com.rentalio.stickytape.utils.exceptions.InvalidOperationException
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.tan

@Suppress("NAME_SHADOWING")
class TrigFunction(val trigFunction: EnumTrigFunction, val coefficient: Double = 1.0, val constant: Double = 0.0, val power: Int = 1): Function({
    /**
     * The pow applies only to the trig value, not the coefficient: COS, coefficient 2, power 2 at
     * x = 0 gives 2·1² + constant.
     */
    coefficient * when(trigFunction) {
        EnumTrigFunction.COS -> cos(it)
        EnumTrigFunction.SIN -> sin(it)
        EnumTrigFunction.TAN -> tan(it)
        EnumTrigFunction.SEC -> 1 / cos(it)
        EnumTrigFunction.CSC -> 1 / sin(it)
        EnumTrigFunction.COT -> 1 / tan(it)
    }.pow(power) + constant
}) {

    override fun getInverse(): Function = InverseTrigFunction(trigFunction).let { inverse -> ArbitraryFunction({
        // Undoes the evaluation in reverse order: remove constant, divide by coefficient, take the
        // power-th root, then the kind's inverse. A negative base with an even power gives NaN.
        inverse(((it - constant) / coefficient).pow(1.0 / power))
    }, string = "inverse of $this") }

    // Only power 1 has closed forms here. Each adds constant·x for the constant term and passes
    // deriv = this, so the result's derivative is this object.
    override fun getIndefiniteIntegral(): Function = if (power != 1) MathsLib.antiderivative(this)
    else when(trigFunction) {
        // For example, coefficient 3 and constant 1 print as "3.0sin(x) + 1.0x".
        EnumTrigFunction.COS -> ArbitraryFunction({ coefficient * sin(it) + it * constant }, string = "${coefficient}sin(x) + $constant" + "x", deriv = this)
        EnumTrigFunction.SIN -> ArbitraryFunction({ -coefficient * cos(it) + it * constant }, string = "-${coefficient}cos(x) + $constant" + "x", deriv = this)
        EnumTrigFunction.TAN -> ArbitraryFunction({ -coefficient * ln(cos(it)) + it * constant }, string = "-${coefficient}ln(cos(x)) + $constant" + "x", deriv = this)
        EnumTrigFunction.SEC -> ArbitraryFunction({ coefficient * ln(tan(it) + 1 / cos(it)) + it * constant }, string = "${coefficient}ln(sec(x) + tan(x)) + $constant" + "x", deriv = this)
        EnumTrigFunction.CSC -> ArbitraryFunction({ -coefficient * ln(1 / sin(it) + 1 / tan(it)) + it * constant }, string = "-${coefficient}ln(csc(x) + cot(x)) + $constant" + "x", deriv = this)
        EnumTrigFunction.COT -> ArbitraryFunction({ coefficient * ln(sin(it)) + it * constant }, string = "${coefficient}ln(sin(x)) + $constant" + "x", deriv = this)
    }

    // The text is built from the fields without simplifying: SIN with coefficient 2.0, power 3 and
    // constant 1.0 gives "2.0sin^3(x) + 1.0".
    override fun toString(): String = when(trigFunction) {
        EnumTrigFunction.COS -> "${coefficient}cos^$power" + "(x) + $constant"
        EnumTrigFunction.SIN -> "${coefficient}sin^$power" + "(x) + $constant"
        EnumTrigFunction.TAN -> "${coefficient}tan^$power" + "(x) + $constant"
        EnumTrigFunction.SEC -> "${coefficient}sec^$power" + "(x) + $constant"
        EnumTrigFunction.CSC -> "${coefficient}csc^$power" + "(x) + $constant"
        EnumTrigFunction.COT -> "${coefficient}cot^$power" + "(x) + $constant"
    }

    override fun getRoots(): MathsLib.Solution {
        // Always throws, whatever the fields, so callers cannot ask this type for roots.
        throw InvalidOperationException("Trig function has infinity roots!")
    }

    // The constant differentiates to zero, so no branch uses it. Power-1 TrigFunction results take
    // the default constant 0.0.
    override fun getDerivative(): Function = when(trigFunction) {
        EnumTrigFunction.COS -> when {
            // The cos derivative is -sin, so the sign goes into the coefficient: coefficient 2
            // becomes a SIN term with coefficient -2.0.
            power == 1 -> TrigFunction(EnumTrigFunction.SIN, -1.0 * coefficient)
            else -> ArbitraryFunction({ -power * coefficient * sin(it) * cos(it).pow(power - 1) }, string = "-$power*$coefficient*sin(x)*cos^" + (power - 1) + "(x)", indefIntegral = this)
        }
        EnumTrigFunction.SIN -> when {
            power == 1 -> TrigFunction(EnumTrigFunction.COS, coefficient)
            else -> ArbitraryFunction({ power * coefficient * cos(it) * sin(it).pow(power - 1) }, string = "$power*$coefficient*cos(x)*sin^" + (power - 1) + "(x)", indefIntegral = this)
        }
        EnumTrigFunction.TAN -> when {
            // tan' = sec², so the result is a SEC term with power 2 and the same coefficient.
            power == 1 -> TrigFunction(EnumTrigFunction.SEC, coefficient, power = 2)
            else -> ArbitraryFunction({ power * coefficient * tan(it).pow(power) * (2 / sin(2 * it)) }, string = "$power*$coefficient*csc(x)sec(x)*tan^$power(x)", indefIntegral = this)
        }
        EnumTrigFunction.SEC -> when {
            // Unlike the power-1 branches that return a TrigFunction, this ArbitraryFunction and
            // the CSC one carry no indefIntegral link back to this.
            power == 1 -> ArbitraryFunction({ coefficient * tan(it) * 1 / cos(it) }, string = "$coefficient*tan(x)*sec(x)")
            else -> ArbitraryFunction({ power * coefficient * sin(it) * (1 / cos(it)).pow(power + 1) }, string = "$power*$coefficient*sin(x)sec^" + (power + 1) + "(x)", indefIntegral = this)
        }
        EnumTrigFunction.CSC -> when {
            power == 1 -> ArbitraryFunction({ -coefficient * 1 / (tan(it) * sin(it)) }, string = "-$coefficient*cot(x)*csc(x)")
            else -> ArbitraryFunction({ -power * coefficient * cos(it) * (1 / sin(it)).pow(power + 1) }, string = "-$power*$coefficient*cos(x)csc^" + (power + 1) + "(x)", indefIntegral = this)
        }
        EnumTrigFunction.COT -> when {
            // cot' = -csc², so the result is a CSC term with power 2 and the coefficient negated.
            power == 1 -> TrigFunction(EnumTrigFunction.CSC, -1.0 * coefficient, power = 2)
            else -> ArbitraryFunction({ -power * coefficient * 2 / sin(2 * it) * (1 / tan(it)).pow(power) }, string = "-$power*$coefficient*csc(x)sec(x)cot^$power(x)", indefIntegral = this)
        }
    }
}
