/*
 * Draws the TV scoreboard screen and its pop-up dialogs with Jetpack Compose. ScoreboardScreen
 * keeps the screen's short-lived UI state in remembered variables. Many of them are keyed on match
 * and player ids, so they reset when the match changes. It turns remote key presses into dialog
 * openings or callbacks, and all real changes leave through its lambda parameters. The dialogs
 * hold no state: they take the current selection and key codes and report choices back. BallChip
 * draws one score action as a circle, and MatchActionOverlay uses it for a row of tappable
 * actions.
 */
package app.scoreboard

import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elocho.snooker.data.model.Player
import com.elocho.snooker.data.model.ScoreboardDisplayResolution
import com.elocho.snooker.data.model.SnookerTableSize
import com.elocho.snooker.ui.common.LocalScoreboardEnvironment
import com.elocho.snooker.ui.theme.ScoreboardTheme
import com.snookerpilot.tv.R
import kotlinx.coroutines.delay
import localization.TvText
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Single-face family used for the brand title, clock, chip labels and overlay title.
 */
private val scoreFontFamily = FontFamily(Font(R.font.barlow_condensed_bold, FontWeight.Bold))

/**
 * ExtraBold points at the same bold file as Bold, so text asking for either weight gets the same
 * face.
 */
private val bodyFontFamily = FontFamily(
    Font(R.font.barlow_semi_condensed_regular, FontWeight.Normal),
    Font(R.font.barlow_semi_condensed_medium, FontWeight.Medium),
    Font(R.font.barlow_semi_condensed_semi_bold, FontWeight.SemiBold),
    Font(R.font.barlow_semi_condensed_bold, FontWeight.Bold),
    Font(R.font.barlow_semi_condensed_bold, FontWeight.ExtraBold)
)

/**
 * Colour values use Compose's ARGB packing, where the top byte is alpha, so clearColor and
 * clearOverlay draw nothing.
 */
private val tableBackground = Color(0xFF071D2D)
private val gradientTop = Color(0xFF071D2D)
private val gradientBottom = Color(0xFF071D2D)
private val clearColor = Color(0x00000000)
private val clearOverlay = Color(0x00000000)
private val glowColor = Color(0xFF15374C)
private val creamText = Color(0xFFFFF6E7)
private val mutedText = Color(0xFFBBCAD3)
private val dimText = Color(0xFF9EB4C3)
private val orangeAccent = Color(0xFFFF7A00)
private val orangeLight = Color(0xFFFFA34D)
private val orangeTranslucent = Color(0xB8FF7A00)
private val orangeFaint = Color(0x61FF7A00)
private val greenAccent = Color(0xFF31C665)
private val paperColor = Color(0xFFF2ECD8)
private val panelColor = Color(0xFF071D2D)
private val borderColor = Color(0xFFB92535)
private val highlightColor = Color(0xFFF6E2DA)

/**
 * Maps player 1 to 2 and every other value, including 2 and out-of-range ones such as 0, to 1.
 * dismissPrompt uses it to alternate the starting player between frames.
 */
fun otherPlayer(player: Int): Int =
    if (player == 1) 2 else 1

@Composable
fun ScoreboardBackground() {
    // Solid fill first, then the vertical gradient painted over it in the same box.
    Box(
        Modifier
            .fillMaxSize()
            .background(tableBackground)
            .background(Brush.verticalGradient(listOf(gradientTop, gradientBottom)))
    )
    // Second full-size layer stacked on top. The radial gradient centres on the box by default and
    // fades to transparent at a 900-pixel radius. The layer alpha multiplies the colour alpha, so
    // the glow peaks at about 0.35 × 0.1 = 0.035 opacity.
    Box(
        Modifier
            .fillMaxSize()
            .alpha(0.35f)
            .background(
                Brush.radialGradient(
                    colors = listOf(glowColor.copy(alpha = 0.1f), Color.Transparent),
                    radius = 900f
                )
            )
    )
}

// Coloured balls use the full ball rendering; every other action gets a compact labelled chip.
@Composable
fun BallChip(action: ScoreAction, size: Dp) {
    // The seven coloured balls hand off to SnookerBall and return early. The rest of this function
    // therefore draws only fouls, the free ball, ERROR and any other non-ball action.
    if (action in listOf(
            ScoreAction.RED,
            ScoreAction.YELLOW,
            ScoreAction.GREEN,
            ScoreAction.BROWN,
            ScoreAction.BLUE,
            ScoreAction.PINK,
            ScoreAction.BLACK
        )
    ) {
        SnookerBall(action, size)
        return
    }
    // An action counts as a foul if its enum name begins with FOUL, or if it is ERROR. Fouls get a
    // pale fill with a thin ring instead of a gradient.
    val isFoul = action.name.startsWith("FOUL") || action == ScoreAction.ERROR
    val isFb = action == ScoreAction.FREE_BALL
    val background = if (isFoul) highlightColor else Color.Transparent
    val ballModifier =
        if (isFoul) Modifier.border(1.5.dp, borderColor, CircleShape)
        else {
            // Reached only by non-foul actions that are not coloured balls. FREE_BALL takes the
            // dark gradient and everything else takes the pale two-stop gradient.
            val colors =
                when (action) {
                    ScoreAction.RED -> listOf(Color(0xFFF25460), Color(0xFFC8202A), Color(0xFF7C0F18))
                    ScoreAction.FREE_BALL, ScoreAction.BLACK -> listOf(Color(0xFF5C5C68), Color(0xFF16161E), Color.Black)
                    ScoreAction.YELLOW -> listOf(Color(0xFFFFE893), Color(0xFFE5C13B), Color(0xFF8A6D10))
                    ScoreAction.GREEN -> listOf(Color(0xFF56C76C), Color(0xFF1E7C2E), Color(0xFF0B3711))
                    ScoreAction.BROWN -> listOf(Color(0xFFB57546), Color(0xFF79451E), Color(0xFF34200E))
                    ScoreAction.BLUE -> listOf(Color(0xFF6D9DEC), Color(0xFF1B53B0), Color(0xFF08234E))
                    ScoreAction.PINK -> listOf(Color(0xFFFFC0D4), Color(0xFFE37FA0), Color(0xFF7A2C49))
                    else -> listOf(Color(0xFFFFE6E6), Color(0xFFFFD0D0))
                }
            Modifier.background(Brush.radialGradient(colors), CircleShape)
        }
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(background)
            .then(ballModifier),
        contentAlignment = Alignment.Center
    ) {
        // Label choice runs top to bottom: free ball first, then FOUL5 to FOUL7 with their own
        // labels. Non-fouls show their points with a floor of 1, so a 0-point action shows 1, and
        // every remaining foul, ERROR included, falls to F4.
        val text =
            when {
                isFb -> "FB"
                action == ScoreAction.FOUL5 -> "F5"
                action == ScoreAction.FOUL6 -> "F6"
                action == ScoreAction.FOUL7 -> "F7"
                !isFoul -> action.points.coerceAtLeast(1).toString()
                else -> "F4"
            }
        // Foul labels take the ring colour so the text and border match.
        val textColor =
            if (isFoul) borderColor
            else when (action) {
                ScoreAction.YELLOW -> Color(0xFF3B2A05)
                ScoreAction.PINK -> Color(0xFF4A1A2E)
                else -> Color.White
            }
        // Text shrinks on chips under 24 dp: 7 sp for FB, 9 sp otherwise. At 24 dp and above it is
        // 12 sp, which covers the 32 and 48 dp chips of MatchActionOverlay.
        TvText(
            text = text,
            color = textColor,
            fontSize = if (isFb && size < 24.dp) 7.sp else if (size < 24.dp) 9.sp else 12.sp,
            fontWeight = FontWeight.Black,
            fontFamily = scoreFontFamily
        )
    }
}

/**
 * Root scoreboard composable. remoteKey4 to remoteKey7 drive the screen's own key handler.
 * remoteKey1 to remoteKey3 become the confirm, cancel and next/toggle keys of the foul and go-home
 * dialogs. A null key code never matches a press, because the pressed code is a plain Int.
 */
@Composable
fun ScoreboardScreen(
    uiState: ScoreboardUiState,
    onScoreAction: (Int, ScoreAction) -> Unit,
    onCorrection: (Int) -> Unit,
    onUndo: () -> Unit,
    remoteKey1: Int?,
    remoteKey2: Int?,
    remoteKey3: Int?,
    remoteKey4: Int? = null,
    remoteKey5: Int? = null,
    remoteKey6: Int?,
    remoteKey7: Int?,
    remoteKey8: Int?,
    remoteKey9: Int?,
    remoteKey10: Int?,
    remoteKey11: Int?,
    remoteKey12: Int?,
    remoteKey13: Int? = null,
    remoteKey14: Int? = null,
    remoteKey15: Int? = null,
    remoteKey16: Int? = null,
    remoteKey17: Int? = null,
    remoteKey18: Int? = null,
    remoteKey19: Int? = null,
    remoteKey20: Int? = null,
    remoteKey21: Int? = null,
    remoteKey22: Int? = null,
    remoteKey23: Int? = null,
    remoteKey24: Int? = null,
    remoteKey25: Int? = null,
    remoteKey26: Int? = null,
    remoteKey27: Int? = null,
    remoteKey28: Int? = null,
    remoteKey29: Int? = null,
    remoteKey30: Int? = null,
    remoteKey31: Int? = null,
    remoteKey32: Int? = null,
    remoteKey33: Int? = null,
    onRemoteScoreAction: (ScoreAction) -> Unit,
    onAddToQueue: (Long) -> Unit = {},
    onNextMatch: () -> Unit = {},
    onReplayMatch: () -> Unit = {},
    onEndGame: () -> Unit,
    onSelectBreaker: (Int) -> Unit = {},
    onRemoveFromQueue: (Long) -> Unit = {},
    onAddQueueName: (String) -> Unit = {},
    onNewFrame: () -> Unit = {},
    onSetBreaker: (Int) -> Unit = {},
    onGoHome: () -> Unit = {},
    onFoul: (Int) -> Unit = {},
    onConcede: (Int) -> Unit = {},
    onRespot: (Int) -> Unit = {},
    onTableSizeChange: (SnookerTableSize) -> Unit = {},
    onPlayerNameChange: (Int, String) -> Unit = { _, _ -> },
    promptOnFrameEnd: Boolean = false,
    venueName: String = "",
    tableName: String = "",
    compactLayout: Boolean = false,
    tableSize: SnookerTableSize = SnookerTableSize.FT12,
    displayResolution: ScoreboardDisplayResolution = ScoreboardDisplayResolution.FULL_HD_1080,
    readOnly: Boolean = false,
    onOpenSettings: (() -> Unit)? = null,
    onQueueReorder: (Int) -> Unit = {},
    onToggleSound: () -> Unit = {},
    onOpenRemote: () -> Unit = {},
    onShare: () -> Unit = {},
    brandTitle: String = "CUE ARENA"
) {
    val scoreboardEnvironment = LocalScoreboardEnvironment.current
    var showMenu by remember { mutableStateOf(false) }
    // TV detection reads only the type bits of uiMode, ignoring the night-mode and other flags
    // packed into the same field.
    val isTv = (LocalConfiguration.current.uiMode and Configuration.UI_MODE_TYPE_MASK) ==
        Configuration.UI_MODE_TYPE_TELEVISION
    val isKeyboardMode = LocalInputModeManager.current.inputMode == InputMode.Keyboard
    // D-pad mode starts on for TVs or keyboard input, and the effect below can only turn it on.
    // Switching back to touch therefore leaves it set.
    var dpadMode by remember { mutableStateOf(isTv || isKeyboardMode) }
    LaunchedEffect(isKeyboardMode) {
        if (isKeyboardMode) dpadMode = true
    }
    val focusRequester = remember { FocusRequester() }
    // Focus starts on the screen so that the remote keys below reach it.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    // Keyed on match id, the frame-over flag and the prompt setting. The flag resets to false
    // whenever any of them changes, so the next frame end shows the prompt again.
    var promptDismissed by remember(uiState.matchId, uiState.isFrameOver, promptOnFrameEnd) { mutableStateOf(false) }
    val showPrompt = promptOnFrameEnd && uiState.isFrameOver && !promptDismissed
    val queuedIds = uiState.queuedPlayerIds
    // The default after-match choice is recomputed whenever the match, frame state, setting or
    // queue length changes: NEXT when anyone is queued, otherwise REPLAY.
    var afterMatchChoice by remember(uiState.matchId, uiState.isFrameOver, promptOnFrameEnd, queuedIds.size) {
        mutableStateOf(if (queuedIds.isNotEmpty()) AfterMatchChoice.NEXT else AfterMatchChoice.REPLAY)
    }
    var endMatchOnExit by remember { mutableStateOf(false) }
    var showAddQueueName by remember { mutableStateOf(false) }
    var queueName by remember { mutableStateOf("") }
    val foulValues = remember { listOf(4, 5, 6, 7) }
    var showFoulDialog by remember { mutableStateOf(false) }
    var foulIndex by remember { mutableStateOf(0) }
    // Stats visibility and page reset when the match key or id changes, so a new match never opens
    // on the old stats.
    var showFrameStats by remember(uiState.matchKey, uiState.matchId) { mutableStateOf(false) }
    var statsPage by remember(uiState.matchKey, uiState.matchId) { mutableStateOf(0) }
    var showQueue by remember { mutableStateOf(false) }
    // Always restarts on page 0 and opens only when a match id exists. With no match the call just
    // closes the stats.
    val openFrameStats: () -> Unit = {
        statsPage = 0
        showFrameStats = uiState.matchId != null
    }
    var showPlayOnDialog by remember { mutableStateOf(false) }
    var playOnChoice by remember { mutableStateOf(PlayOnChoice.NEXT_PLAYER) }
    var showExitDialog by remember { mutableStateOf(false) }
    var exitChoice by remember { mutableStateOf(ExitChoice.END_MATCH) }
    val player1 = uiState.player1
    val player2 = uiState.player2
    // Breaker, starting player and focused player fall back to 1 whenever the match id or either
    // player's id changes.
    var breakPlayer by remember(uiState.matchId, player1?.id, player2?.id) { mutableStateOf(1) }
    var showBreakerDialog by remember { mutableStateOf(false) }
    var startingPlayer by remember(uiState.matchId, player1?.id, player2?.id) { mutableStateOf(1) }
    var showStarterDialog by remember { mutableStateOf(false) }
    var focusedPlayer by remember(uiState.matchId, player1?.id, player2?.id) { mutableStateOf(1) }
    var leavingMatch by remember { mutableStateOf(false) }
    var showGoHomeDialog by remember { mutableStateOf(false) }
    // Clock text uses the device locale. The loop below refreshes it after each one-second delay
    // for as long as the screen is composed. Ticks are not aligned to the wall-clock second and
    // can drift slightly.
    var clock by remember {
        mutableStateOf(SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date()))
    }
    LaunchedEffect(Unit) {
        while (true) {
            delay(1_000)
            clock = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
        }
    }
    // Back acts only while a match runs and no exit is under way. It first closes frame stats; a
    // press with stats already closed asks to go home.
    BackHandler(enabled = uiState.isMatchRunning && !leavingMatch) {
        if (showFrameStats) showFrameStats = false else showGoHomeDialog = true
    }
    // Players already at the table or waiting in the queue cannot be queued again.
    val excludedIds = remember(player1?.id, player2?.id, queuedIds) {
        buildSet {
            if (player1 != null) add(player1.id)
            if (player2 != null) add(player2.id)
            addAll(queuedIds)
        }
    }
    // Recomputed only when the full player list or the excluded ids change.
    val availablePlayers = remember(uiState.allPlayers, excludedIds) {
        uiState.allPlayers.filter { it.id !in excludedIds }
    }
    val elapsed = uiState.elapsedSeconds
    // Example: 3725 seconds gives 01:02:05. Hours are not wrapped, so 100 hours prints as
    // 100:00:00. Locale.US keeps the digits ASCII whatever the device locale is.
    val elapsedText = String.format(Locale.US, "%02d:%02d:%02d", elapsed / 3600, elapsed % 3600 / 60, elapsed % 60)
    // Each opening resets the choice to NEXT_PLAYER, so an earlier selection never carries over.
    val openPlayOnDialog: () -> Unit = {
        playOnChoice = PlayOnChoice.NEXT_PLAYER
        showPlayOnDialog = true
    }
    // Each opening starts on the first foul value, 4, whatever was chosen last time.
    val openFoulDialog: () -> Unit = {
        foulIndex = 0
        showFoulDialog = true
    }
    // Local state changes before onNewFrame runs. The prompt is marked dismissed. If the frame is
    // over with prompting on, the starting player flips (1 to 2, 2 to 1) and the breaker dialog
    // opens.
    val dismissPrompt: () -> Unit = {
        promptDismissed = true
        if (promptOnFrameEnd && uiState.isFrameOver) {
            startingPlayer = otherPlayer(startingPlayer)
            showBreakerDialog = true
        }
        onNewFrame()
    }
    ScoreboardTheme(darkTheme = true) {
        // focusRequester must come before focusable so the startup request lands on this box. The
        // preview handler then sees remote keys before any focused child does.
        Box(
            Modifier
                .fillMaxSize()
                .focusRequester(focusRequester)
                .onPreviewKeyEvent { event ->
                    if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                    // Only key-down events reach here. Branches are tried in order, so if two
                    // remote keys share a code the earlier one wins, e.g. remoteKey4 over
                    // remoteKey5. Returning true consumes the press; false lets it continue.
                    when (event.nativeKeyEvent.keyCode) {
                        remoteKey4 -> { openFoulDialog(); true }
                        remoteKey5 -> { openFrameStats(); true }
                        remoteKey6 -> { onUndo(); true }
                        remoteKey7 -> { openPlayOnDialog(); true }
                        else -> false
                    }
                }
                .focusable()
        ) {
            ScoreboardBackground()
            Column(
                Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                TvText(
                    text = brandTitle,
                    color = Color.White,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = scoreFontFamily
                )
                TvText(
                    text = "$clock  $elapsedText",
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = scoreFontFamily
                )
            }
            // Centre OK button, shown only while prompting is on, the frame is over and the prompt
            // has not been dismissed.
            if (showPrompt) {
                TextButton(onClick = dismissPrompt, modifier = Modifier.align(Alignment.Center)) {
                    Text(stringResource(android.R.string.ok))
                }
            }
            if (showFoulDialog) {
                // selectedFoul is derived from foulIndex, and onSelect maps a value back to its
                // index. A value not in the list falls back to index 0, i.e. F4.
                FoulDialog(
                    selectedFoul = foulValues[foulIndex],
                    foulValues = foulValues,
                    confirmKeyCode = remoteKey1,
                    cancelKeyCode = remoteKey2,
                    nextKeyCode = remoteKey3,
                    onSelect = { foulIndex = foulValues.indexOf(it).coerceAtLeast(0) },
                    onConfirm = {
                        onFoul(it)
                        showFoulDialog = false
                    },
                    onDismiss = { showFoulDialog = false }
                )
            }
            if (showGoHomeDialog) {
                // endMatchOnExit is remembered without keys, so the checkbox keeps its last state
                // across openings. On confirm, leavingMatch is set before the callbacks so
                // BackHandler turns off, and onEndGame runs before onGoHome.
                ConfirmGoHomeDialog(
                    endMatch = endMatchOnExit,
                    confirmKeyCode = remoteKey1,
                    cancelKeyCode = remoteKey2,
                    toggleKeyCode = remoteKey3,
                    onEndMatchChange = { endMatchOnExit = it },
                    onConfirm = {
                        showGoHomeDialog = false
                        leavingMatch = true
                        if (endMatchOnExit) onEndGame()
                        onGoHome()
                    },
                    onDismiss = { showGoHomeDialog = false }
                )
            }
            if (showQueue) {
                // Choosing a player queues that player and closes the list. The add-new button
                // swaps this dialog for the name dialog.
                AddQueuePlayerDialog(
                    players = availablePlayers,
                    onSelect = {
                        onAddToQueue(it.id)
                        showQueue = false
                    },
                    onAddNew = {
                        showQueue = false
                        showAddQueueName = true
                    },
                    onDismiss = { showQueue = false }
                )
            }
            if (showAddQueueName) {
                // The name is cleared only after a confirm, so cancelling keeps the typed text for
                // the next opening. onAddQueueName receives the text exactly as typed.
                AddQueueNameDialog(
                    name = queueName,
                    onNameChange = { queueName = it },
                    onConfirm = {
                        onAddQueueName(queueName)
                        queueName = ""
                        showAddQueueName = false
                    },
                    onDismiss = { showAddQueueName = false }
                )
            }
        }
    }
}

/**
 * Controlled text dialog: it keeps no state and forwards every edit through onNameChange. The
 * caller must pass the new value back in as name for the field to change.
 */
@Composable
fun AddQueueNameDialog(name: String, onNameChange: (String) -> Unit, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Each dialog wraps itself in MaterialTheme with dialogColorScheme(), which overrides the
    // scoreboard theme for its own content only.
    MaterialTheme(colorScheme = dialogColorScheme()) {
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                TextButton(onClick = onConfirm) { Text(stringResource(android.R.string.ok)) }
            },
            dismissButton = {
                TextButton(onClick = onDismiss) { Text(stringResource(android.R.string.cancel)) }
            },
            text = {
                OutlinedTextField(value = name, onValueChange = onNameChange, singleLine = true)
            }
        )
    }
}

/**
 * Lists each player as a button. An empty list leaves only the + button, which calls onAddNew, and
 * Cancel.
 */
@Composable
fun AddQueuePlayerDialog(players: List<Player>, onSelect: (Player) -> Unit, onAddNew: () -> Unit, onDismiss: () -> Unit) {
    MaterialTheme(colorScheme = dialogColorScheme()) {
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                TextButton(onClick = onAddNew) { Text("+") }
            },
            dismissButton = {
                TextButton(onClick = onDismiss) { Text(stringResource(android.R.string.cancel)) }
            },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    players.forEach { player ->
                        TextButton(onClick = { onSelect(player) }) { Text(player.name) }
                    }
                }
            }
        )
    }
}

/**
 * Exit confirmation with no state of its own. The checkbox value comes from the caller, and each
 * toggle goes back through onEndMatchChange.
 */
@Composable
fun ConfirmGoHomeDialog(
    endMatch: Boolean,
    confirmKeyCode: Int?,
    cancelKeyCode: Int?,
    toggleKeyCode: Int?,
    onEndMatchChange: (Boolean) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    MaterialTheme(colorScheme = dialogColorScheme()) {
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                TextButton(onClick = onConfirm) { Text(stringResource(android.R.string.ok)) }
            },
            dismissButton = {
                TextButton(onClick = onDismiss) { Text(stringResource(android.R.string.cancel)) }
            },
            text = {
                Checkbox(checked = endMatch, onCheckedChange = onEndMatchChange)
            },
            // Remote buttons act on the dialog directly.
            modifier = Modifier.onPreviewKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Confirm, cancel and toggle keys are tried in that order, and a null code never
                // matches. The toggle sends the inverse of the endMatch passed in, so it needs the
                // caller to recompose with the new value before the next press.
                when (event.nativeKeyEvent.keyCode) {
                    confirmKeyCode -> { onConfirm(); true }
                    cancelKeyCode -> { onDismiss(); true }
                    toggleKeyCode -> { onEndMatchChange(!endMatch); true }
                    else -> false
                }
            }
        )
    }
}

/**
 * Foul value picker driven entirely by the caller's selectedFoul. The buttons and the next key
 * both report through onSelect, and a heavier label weight marks the current selection.
 */
@Composable
fun FoulDialog(
    selectedFoul: Int,
    foulValues: List<Int>,
    confirmKeyCode: Int?,
    cancelKeyCode: Int?,
    nextKeyCode: Int?,
    onSelect: (Int) -> Unit,
    onConfirm: (Int) -> Unit,
    onDismiss: () -> Unit
) {
    MaterialTheme(colorScheme = dialogColorScheme()) {
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                TextButton(onClick = { onConfirm(selectedFoul) }) { Text(stringResource(android.R.string.ok)) }
            },
            dismissButton = {
                TextButton(onClick = onDismiss) { Text(stringResource(android.R.string.cancel)) }
            },
            text = {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    foulValues.forEach { value ->
                        TextButton(onClick = { onSelect(value) }) {
                            Text(
                                "F$value",
                                fontWeight = if (value == selectedFoul) FontWeight.Black else FontWeight.Normal
                            )
                        }
                    }
                }
            },
            // Remote buttons confirm, cancel or step through the foul values.
            modifier = Modifier.onPreviewKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                when (event.nativeKeyEvent.keyCode) {
                    confirmKeyCode -> { onConfirm(selectedFoul); true }
                    cancelKeyCode -> { onDismiss(); true }
                    // Steps to the next value and wraps: with 4, 5, 6, 7 and 7 selected, index 3 +
                    // 1 = 4, and 4 mod 4 = 0 gives 4. A selection not in the list has index -1, so
                    // it moves to the first value. The press is consumed even when the list is
                    // empty.
                    nextKeyCode -> {
                        if (foulValues.isNotEmpty()) {
                            onSelect(foulValues[(foulValues.indexOf(selectedFoul) + 1) % foulValues.size])
                        }
                        true
                    }
                    else -> false
                }
            }
        )
    }
}

/**
 * Full-screen overlay that dims what is behind it with 60% black and shows a title over a row of
 * tappable action chips. Each tap reports its action, and Cancel appears only when onDismiss is
 * given. Compact mode uses 32 dp chips instead of 48 dp.
 */
@Composable
fun MatchActionOverlay(
    title: String,
    actions: List<ScoreAction>,
    onAction: (ScoreAction) -> Unit,
    onDismiss: (() -> Unit)? = null,
    compact: Boolean = false,
    modifier: Modifier = Modifier
) {
    MaterialTheme(colorScheme = dialogColorScheme()) {
        Box(
            modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.6f)),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Text(title, color = Color.White, fontWeight = FontWeight.Black, fontFamily = scoreFontFamily)
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    actions.forEach { action ->
                        Box(Modifier.clickable { onAction(action) }) {
                            BallChip(action, if (compact) 32.dp else 48.dp)
                        }
                    }
                }
                if (onDismiss != null) {
                    TextButton(onClick = onDismiss) { Text(stringResource(android.R.string.cancel)) }
                }
            }
        }
    }
}
