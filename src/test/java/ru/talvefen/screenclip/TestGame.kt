package ru.talvefen.screenclip

import java.io.File
import net.minecraft.client.Minecraft
import net.minecraft.client.main.Main
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals

// What the X clipboard holds as PNG (empty when it holds none)
fun clipboardPng(): ByteArray =
    ProcessBuilder("xclip", "-selection", "clipboard", "-t", "image/png", "-o").start().inputStream.readBytes()

// Runs action(), then the stand-in game's main thread until the next chat line: that line, or null if none came in time
fun chatAfter(timeoutMs: Long, action: () -> Unit): String? {
    val game = Minecraft.getInstance()
    val chat = game.player!!.chat
    val before = chat.size
    action()
    // Handed tasks run only on this thread, so without this loop no listener's chat line would
    // arrive.
    game.runTasks(timeoutMs) { chat.size > before }
    // Only the first new line counts, and null if the count never grew.
    return chat.getOrNull(before)
}

// F2 in the stand-in game: the chat says the screenshot was copied, and the clipboard holds that PNG
fun assertScreenshotCopied(dir: File) {
    assertEquals("Screenshot copied to clipboard!", chatAfter(15_000) { Main.screenshot(dir) })
    // single() needs dir to be a fresh temp dir holding just this shot.
    assertArrayEquals(dir.listFiles()!!.single().readBytes(), clipboardPng())
}
