/*
 * Two fixed colours for an avatar's fill and border, shared as constants.
 */
package ui.theme

import androidx.compose.ui.graphics.Color

val AvatarBackgroundColor = Color(0xFF1B3445)
val AvatarBorderColor = Color(0xFFF56C0D)
