package ru.talvefen.screenclip

import java.io.File
import net.minecraft.client.main.Main
import net.neoforged.api.distmarker.Dist
import net.neoforged.fml.loading.FMLEnvironment
import net.neoforged.neoforge.client.event.ScreenshotEvent
import net.neoforged.neoforge.common.NeoForge
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

// ScreenClipNeo loaded from neoforge.mods.toml by the stand-in game, as NeoForge does on the client
class NeoForgeTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun loadMod() {
            // Set before loading: FMLEnvironment.dist is lateinit, so reading it unset throws.
            FMLEnvironment.dist = Dist.CLIENT
            Main.loadNeoForge()
        }
    }

    @TempDir
    lateinit var dir: File

    @Test
    fun `each screenshot is copied and the chat says so`() {
        assertScreenshotCopied(dir)
    }

    @Test
    fun `an event whose file never appears gives no chat line`() {
        // No file is ever written for this event, so the listener must give up without a chat
        // line.
        assertNull(chatAfter(6_000) { NeoForge.EVENT_BUS.post(ScreenshotEvent(File(dir, "never.png"))) })
    }
}

// A JVM of its own (surefire forks per class), so no client listener of the class above is on the bus
class NeoForgeServerTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `on a dedicated server no listener is registered and a screenshot copies nothing`() {
        // Must precede loadNeoForge so the mod sees a server when it is constructed.
        FMLEnvironment.dist = Dist.DEDICATED_SERVER
        Main.loadNeoForge()
        // The shot is still written to dir, only not copied.
        assertNull(chatAfter(6_000) { Main.screenshot(dir) })
        // Each frame is seeded from nanoTime, so a PNG left in the clipboard by another run will
        // not match this one.
        assertFalse(dir.listFiles()!!.single().readBytes().contentEquals(clipboardPng()))
    }
}
