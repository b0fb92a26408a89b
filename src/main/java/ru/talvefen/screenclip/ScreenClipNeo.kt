/*
 * Tries to copy each screenshot the client takes to the system clipboard and reports the result.
 * On the client only, the constructor registers a listener that hands the file to a daemon thread.
 * That thread waits for the file to exist and stop growing, copies it through ClipboardHelper,
 * then posts a log line and chat message back to the game thread.
 */
package ru.talvefen.screenclip

import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component
import net.neoforged.api.distmarker.Dist
import net.neoforged.fml.common.Mod
import net.neoforged.fml.loading.FMLEnvironment
import net.neoforged.neoforge.client.event.ScreenshotEvent
import net.neoforged.neoforge.common.NeoForge

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import ru.talvefen.common.clipboard.ClipboardHelper

@Mod(ScreenClipNeo.MOD_ID)
class ScreenClipNeo {
    init {
        logger.info("ScreenClip (NeoForge) initialized.")
        if (FMLEnvironment.dist == Dist.CLIENT) {
            NeoForge.EVENT_BUS.addListener(this::onScreenshot)
        }
    }

    private fun onScreenshot(event: ScreenshotEvent) {
        val file = event.screenshotFile
        // Polling and copying run on a separate daemon thread, so the sleeps don't block the
        // event's caller and the thread won't keep the JVM alive.
        Thread {
            // Wait up to 5s for the screenshot file to appear on disk
            val deadline = System.currentTimeMillis() + 5000
            while (!file.exists() && System.currentTimeMillis() < deadline) {
                Thread.sleep(50L)
            }
            if (!file.exists()) {
                logger.warn("Screenshot file not found after 5s: {}", file.absolutePath)
                return@Thread
            }
            // Wait until the file size stops changing, within the same deadline
            var prevSize = -1L
            while (System.currentTimeMillis() < deadline) {
                val size = file.length()
                // Needs a nonzero size read twice 80 ms apart; the first pass can't break since
                // prevSize starts at -1. If the deadline expires first, copying is still
                // attempted.
                if (size > 0 && size == prevSize) break
                prevSize = size
                Thread.sleep(80L)
            }
            val success = ClipboardHelper.copyImage(file)
            Minecraft.getInstance().execute {
                // player is null when no world is loaded, so only the log line is written then.
                val player = Minecraft.getInstance().player
                if (success) {
                    logger.info("Screenshot copied: {}", file.name)
                    player?.displayClientMessage(Component.literal("Screenshot copied to clipboard!"), false)
                } else {
                    logger.warn("Failed to copy screenshot: {}", file.absolutePath)
                    player?.displayClientMessage(Component.literal("Failed to copy screenshot"), false)
                }
            }
        }.apply { isDaemon = true }.start()
    }

    companion object {
        const val MOD_ID = "screenclip"
        val logger: Logger = LoggerFactory.getLogger(MOD_ID)
    }
}
