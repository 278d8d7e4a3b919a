package math

object MathHelpers {
    /** [value], capped at [max]. */
    fun limit(value: Float, max: Float): Float = minOf(value, max)

    /** [value], raised to [min] when below it. */
    fun atLeast(value: Float, min: Float): Float = maxOf(value, min)
}
