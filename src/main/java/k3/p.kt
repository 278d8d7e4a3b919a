package k3

object p {
    /** [text] centred in a slot of [width] characters, cut to the slot when longer. */
    fun c2(width: Int, text: String): String {
        val shown = text.take(width)
        return shown.padStart((width + shown.length) / 2).padEnd(width)
    }
}
