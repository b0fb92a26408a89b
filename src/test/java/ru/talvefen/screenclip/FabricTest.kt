package ru.talvefen.screenclip

import java.io.File
import net.minecraft.client.main.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

// The mod loaded from fabric.mod.json by the stand-in game, as Fabric Loader does
class FabricTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun loadMod() = Main.loadFabric()
    }

    @TempDir
    lateinit var dir: File

    @Test
    fun `each screenshot is copied and the chat says so`() {
        assertScreenshotCopied(dir)
    }

    @Test
    fun `a failed copy says so in the chat`() {
        val os = System.getProperty("os.name")
        System.setProperty("os.name", "Mac OS X") // no sips or osascript here
        try {
            assertEquals("Failed to copy screenshot (check logs)", chatAfter(15_000) { Main.screenshot(dir) })
        } finally {
            // Restored even when the assertion throws, because os.name is shared by the whole JVM.
            System.setProperty("os.name", os)
        }
    }
}
