package com.elocho.snooker.data.model

data class Player(val id: Long, val name: String)

enum class ScoreboardDisplayResolution { FULL_HD_1080 }

/** Table sizes by nominal length in feet; a 12 ft table has a 3569 mm playing area. */
enum class SnookerTableSize(val feet: Int) {
    FT6(6),
    FT8(8),
    FT10(10),
    FT12(12);

    val playingLengthMm: Float get() = 3569f * feet / 12
}
