// Stand-in for Minecraft's client (net.minecraft.client.Minecraft, intermediary class_310): not the real game.
package net.minecraft.client

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import net.minecraft.network.chat.Component

class Minecraft private constructor() {
    val player: LocalPlayer? = LocalPlayer()
    val field_1724: LocalPlayer? get() = player
    private val tasks = LinkedBlockingQueue<Runnable>()

    // Hands the task to the game's main thread
    fun execute(task: Runnable) {
        tasks.put(task)
    }

    // The main thread's loop: runs handed tasks until done() or the time is up
    fun runTasks(timeoutMs: Long, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            val left = deadline - System.currentTimeMillis()
            if (left <= 0) return false
            tasks.poll(left, TimeUnit.MILLISECONDS)?.run()
        }
        return true
    }

    companion object {
        private val instance = Minecraft()
        fun getInstance() = instance
        fun method_1551() = instance
    }
}

// The player (LocalPlayer, intermediary class_746): chat lines print as "[CHAT] <text>"
class LocalPlayer {
    val chat = mutableListOf<String>()

    /**
     * overlay is ignored here; Minecraft shows an overlay message above the hotbar, not in chat.
     */
    fun displayClientMessage(message: Component, overlay: Boolean) {
        chat += message.string
        println("[CHAT] ${message.string}")
    }

    fun method_7353(message: Component, overlay: Boolean) = displayClientMessage(message, overlay)
}
