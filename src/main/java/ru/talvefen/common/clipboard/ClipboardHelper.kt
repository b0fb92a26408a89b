/*
 * Copies an image file to the system clipboard, picking a method from the lowercased os.name
 * property. The file must exist and be decodable by ImageIO before any clipboard work starts. On
 * Windows the decoded image first goes to WindowsClipboardHelper's in-memory path, with a
 * PowerShell script as fallback. On macOS the file is converted to TIFF with sips and placed on
 * the clipboard with osascript, and any other OS tries wl-copy, xclip and xsel in turn. Each
 * external tool is located with isCommandAvailable and waited on with a timeout, and failures are
 * logged and turned into a false result rather than thrown.
 */
package ru.talvefen.common.clipboard

import java.io.File
import org.slf4j.LoggerFactory

object ClipboardHelper {
    private val logger = LoggerFactory.getLogger(ClipboardHelper::class.java)

    /**
     * Returns true only when one platform path reports success. Only the WinAPI path uses the
     * decoded image; the other paths work from the file itself, so decoding here mainly rejects
     * files that are not images.
     */
    fun copyImage(file: File): Boolean {
        return try {
            // quick validation
            if (!file.exists()) {
                logger.warn("ClipboardHelper: file does not exist: ${file.absolutePath}")
                return false
            }
            // ImageIO.read gives null when no registered reader recognises the format. The
            // non-local return then exits copyImage itself with false.
            val image = javax.imageio.ImageIO.read(file) ?: run {
                logger.warn("ClipboardHelper: ImageIO.read returned null for ${file.absolutePath}")
                return false
            }

            // Matching is by substring, so any name that matches neither the Windows nor the macOS
            // test falls through to the Linux tool chain.
            val os = System.getProperty("os.name").lowercase()
            logger.info("ClipboardHelper: OS detected: $os")

            when {
                os.contains("win") -> {
                    // First try native WinAPI approach (fast in-memory DIB)
                    try {
                        // A false return and a thrown exception both fall through to the
                        // PowerShell fallback below.
                        if (WindowsClipboardHelper.copyToClipboard(image)) {
                            logger.info("ClipboardHelper: copied image via WinAPI (JNA)")
                            return true
                        }
                    } catch (e: Exception) {
                        logger.warn("ClipboardHelper: WinAPI clipboard failed, fallback to PowerShell", e)
                    }

                    // Fallback to PowerShell if native approach failed
                    if (!copyWindows(file)) {
                        logger.warn("ClipboardHelper: Windows fallback (PowerShell) also failed")
                        return false
                    }
                    true
                }

                os.contains("mac") || os.contains("darwin") || os.contains("os x") -> {
                    if (!copyMac(file)) {
                        logger.warn("ClipboardHelper: macOS clipboard failed")
                        return false
                    }
                    true
                }

                else -> {
                    if (!copyLinux(file)) {
                        logger.warn("ClipboardHelper: Linux clipboard failed")
                        return false
                    }
                    true
                }
            }
        } catch (e: Exception) {
            logger.error("ClipboardHelper: unexpected failure", e)
            false
        }
    }

    /**
     * Runs a temporary PowerShell script that loads the image with System.Drawing and sets it
     * through Windows Forms. The image path goes in as a separate process argument bound to
     * $filePath, so it never becomes part of the script text. The script exits 0 on success, 2 if
     * the file is missing and 1 on any other error, and only 0 counts as success here.
     */
    private fun copyWindows(file: File): Boolean {
        var tempScript: File? = null
        try {
            // Create temporary PowerShell script file and execute it as a file, passing the image path as an argument
            val script = """
                param([string]${'$'}filePath)
                try {
                    Add-Type -AssemblyName System.Windows.Forms -ErrorAction Stop
                    Add-Type -AssemblyName System.Drawing -ErrorAction Stop
                    if (-not (Test-Path -LiteralPath ${'$'}filePath)) {
                        Write-Error "File not found: ${'$'}filePath"
                        exit 2
                    }
                    ${'$'}img = [System.Drawing.Image]::FromFile(${'$'}filePath)
                    [System.Windows.Forms.Clipboard]::SetImage(${'$'}img)
                    exit 0
                } catch {
                    Write-Error ${'$'}_.Exception.ToString()
                    exit 1
                }
            """.trimIndent()

            // deleteOnExit only covers the case where the process ends before the finally block
            // runs; normally the finally block deletes the script as soon as this method returns.
            tempScript = File.createTempFile("stc_ps", ".ps1").apply {
                writeText(script)
                deleteOnExit()
            }

            // discover powershell command
            val powershellCmd = when {
                // The first name found wins, in the order powershell.exe, powershell, pwsh. Each
                // probe starts its own short-lived process.
                isCommandAvailable("powershell.exe") -> "powershell.exe"
                isCommandAvailable("powershell") -> "powershell"
                isCommandAvailable("pwsh") -> "pwsh"
                else -> null
            }

            if (powershellCmd != null) {
                // Bypass lets the unsigned temp script run, and -NoProfile keeps user profile
                // scripts from running first.
                val pb = ProcessBuilder(
                    powershellCmd,
                    "-NoProfile",
                    "-NonInteractive",
                    "-ExecutionPolicy", "Bypass",
                    "-File", tempScript.absolutePath,
                    file.absolutePath
                )
                // Merging stderr lets the script's Write-Error text show up in the logged output.
                pb.redirectErrorStream(true)
                val p = pb.start()
                // Waits at most 6 seconds. On timeout the process is force-killed and false is
                // returned.
                val finished = p.waitFor(6, java.util.concurrent.TimeUnit.SECONDS)
                val output = p.inputStream.bufferedReader().readText()
                if (!finished) {
                    p.destroyForcibly()
                    logger.warn("ClipboardHelper(Windows): PowerShell timed out; output=$output")
                    return false
                }
                if (p.exitValue() == 0) {
                    logger.info("ClipboardHelper(Windows): copied using PowerShell fallback")
                    return true
                } else {
                    logger.warn("ClipboardHelper(Windows): PowerShell failed exit=${p.exitValue()}, output=$output")
                    return false
                }
            } else {
                logger.warn("ClipboardHelper(Windows): no PowerShell found")
                return false
            }
        } catch (t: Throwable) {
            logger.warn("ClipboardHelper(Windows) PowerShell fallback failed", t)
            return false
        } finally {
            try { tempScript?.delete() } catch (_: Throwable) { }
        }
    }

    /**
     * Converts the image to TIFF with sips, then sets the clipboard from that TIFF through
     * AppleScript. The TIFF is written next to the source under the same base name, so the
     * source's directory must be writable.
     */
    private fun copyMac(file: File): Boolean {
        try {
            val tiff = File(file.parentFile, file.nameWithoutExtension + ".tiff")
            val sips = ProcessBuilder("sips", "-s", "format", "tiff", file.absolutePath, "--out", tiff.absolutePath)
            sips.redirectErrorStream(true)
            val sipsP = sips.start()
            val sipsFinished = sipsP.waitFor(4, java.util.concurrent.TimeUnit.SECONDS)
            // A sips run that times out or exits with a nonzero code stops the copy before
            // osascript is tried.
            if (!sipsFinished || sipsP.exitValue() != 0) {
                logger.warn("ClipboardHelper(mac): sips failed, exit=${sipsP.exitValue()}")
                return false
            }

            // escape the path for use inside an AppleScript string literal
            val tiffPath = tiff.absolutePath.replace("\\", "\\\\").replace("\"", "\\\"")
            // Backslashes are escaped before quotes so that the quote escapes are not doubled; for
            // example, the path a"b becomes a\"b inside the literal.
            val script = "set the clipboard to (read (POSIX file \"$tiffPath\") as TIFF picture)"
            val pb = ProcessBuilder("osascript", "-e", script)
            pb.redirectErrorStream(true)
            val p = pb.start()
            val finished = p.waitFor(4, java.util.concurrent.TimeUnit.SECONDS)
            // A timeout or a nonzero exit falls through to the false result below without a
            // separate warning.
            if (finished && p.exitValue() == 0) {
                logger.info("ClipboardHelper(mac): copied using osascript")
                return true
            }
        } catch (t: Throwable) {
            logger.warn("ClipboardHelper(mac) failed", t)
        }
        return false
    }

    /**
     * Feeds the file to each available tool in turn on standard input: wl-copy, then xclip, then
     * xsel. The first tool that exits 0 within 3 seconds wins. The data is always declared as
     * image/png, whatever the file's actual format.
     */
    private fun copyLinux(file: File): Boolean {
        try {
            val cmds = listOf(
                arrayOf("wl-copy", "--type", "image/png"),
                arrayOf("xclip", "-selection", "clipboard", "-t", "image/png", "-i"),
                arrayOf("xsel", "--clipboard", "--input", "--mime-type", "image/png")
            )
            for (cmd in cmds) {
                if (isCommandAvailable(cmd[0])) {
                    val pb = ProcessBuilder(*cmd)
                    pb.redirectInput(file)
                    pb.redirectErrorStream(true)
                    val p = pb.start()
                    val finished = p.waitFor(3, java.util.concurrent.TimeUnit.SECONDS)
                    if (finished && p.exitValue() == 0) {
                        logger.info("ClipboardHelper(Linux): copied using ${cmd[0]}")
                        return true
                    }
                }
            }
        } catch (t: Throwable) {
            logger.warn("ClipboardHelper(Linux) failed", t)
        }
        return false
    }

    /**
     * Checks with `where` through cmd on Windows and with `command -v` through sh elsewhere; an
     * exit code of 0 means the command was found. The name is placed inside the shell text, and
     * the only callers here pass fixed tool names.
     */
    private fun isCommandAvailable(cmd: String): Boolean {
        try {
            val checkCmd = if (System.getProperty("os.name").lowercase().contains("win")) {
                ProcessBuilder("cmd", "/c", "where", cmd)
            } else {
                ProcessBuilder("sh", "-c", "command -v $cmd >/dev/null 2>&1")
            }
            val p = checkCmd.start()
            p.waitFor(2, java.util.concurrent.TimeUnit.SECONDS)
            // If the check has not finished after 2 seconds, exitValue throws
            // IllegalThreadStateException, which the catch below turns into false.
            return p.exitValue() == 0
        } catch (_: Exception) {
            return false
        }
    }
}
