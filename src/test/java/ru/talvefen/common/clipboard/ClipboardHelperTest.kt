/*
 * Checks that ClipboardHelper.copyImage puts a PNG on the clipboard unchanged and returns false
 * for files it cannot copy, reading the clipboard back through clipboardPng.
 */
package ru.talvefen.common.clipboard

import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import ru.talvefen.screenclip.clipboardPng

class ClipboardHelperTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `copies the PNG to the clipboard byte for byte`() {
        val png = File(dir, "shot.png")
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB).apply { setRGB(3, 5, 0x12AB34) }, "png", png)
        assertTrue(ClipboardHelper.copyImage(png))
        // The expected bytes are the file's own, so the check holds whatever ImageIO's encoder
        // writes.
        assertArrayEquals(png.readBytes(), clipboardPng())
    }

    @Test
    fun `a missing file or one that is not an image is not copied`() {
        assertFalse(ClipboardHelper.copyImage(File(dir, "missing.png")))
        // This file exists and ends in .png, so only its content can make the copy fail.
        assertFalse(ClipboardHelper.copyImage(File(dir, "notes.png").apply { writeText("not an image") }))
    }
}
