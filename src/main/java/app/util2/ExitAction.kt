/*
 * A dialog callback that ignores its dialog argument and ends the process with exit status 0.
 */
package app.util2

import app.ui.dialog.NormalDialog
import kotlin.system.exitProcess

internal val exitAction: (NormalDialog) -> Unit = { exitProcess(0) }
