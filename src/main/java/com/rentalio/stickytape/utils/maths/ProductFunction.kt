package com.rentalio.stickytape.utils.maths

/**
 * The value is the product of all elements, so an empty list evaluates to 1.0.
 */
class ProductFunction(val elements: List<Function>, val constant: Double = 0.0) : Function(
    function = { i: Double -> elements.fold(1.0) { sum, element -> sum * element.invoke(i)} }) {

    override fun getRoots(): MathsLib.Solution {
        TODO("not implemented")
    }

    override fun getDerivative(): Function {

        // Product rule: one term per factor, holding that factor's derivative times all the other
        // factors.
        val all = elements.indices.map { i ->
            val others = elements.filterIndexed { i2, next -> i != i2 }
            return@map ProductFunction(listOf(elements[i].getDerivative()) + others)
        }


        return ProductFunction(all, 0.0)
    }

    override fun getIndefiniteIntegral(): Function {
        TODO("not implemented")
    }

    override fun toString(): String {
        return elements.joinToString("*")
    }

    /**
     * Order does not matter; Infinity times 0.0 gives NaN.
     */
    companion object : (Double, Double) -> Double {
        override fun invoke(a: Double, b: Double) = a * b
    }
}
