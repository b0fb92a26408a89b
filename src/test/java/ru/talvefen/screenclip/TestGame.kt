package ru.talvefen.screenclip

import net.minecraft.client.Minecraft

// What the X clipboard holds as PNG (empty when it holds none)
fun clipboardPng(): ByteArray =
    ProcessBuilder("xclip", "-selection", "clipboard", "-t", "image/png", "-o").start().inputStream.readBytes()

// Runs action(), then the stand-in game's main thread until the next chat line: that line, or null if none came in time
fun chatAfter(timeoutMs: Long, action: () -> Unit): String? {
    val game = Minecraft.getInstance()
    val chat = game.player!!.chat
    val before = chat.size
    action()
    game.runTasks(timeoutMs) { chat.size > before }
    return chat.getOrNull(before)
}
