package com.elocho.snooker.ui.common

import androidx.compose.runtime.staticCompositionLocalOf

/** What the host hands the scoreboard about where it runs; nothing unless a host provides it. */
val LocalScoreboardEnvironment = staticCompositionLocalOf<Any?> { null }
