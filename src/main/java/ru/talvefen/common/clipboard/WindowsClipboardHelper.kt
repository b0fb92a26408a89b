/*
 * Places a BufferedImage on the Windows clipboard as a CF_DIB through JNA bindings to user32 and
 * kernel32. It builds a 40-byte BITMAPINFOHEADER followed by 24-bit BGR pixel rows, stored
 * bottom-up and padded to 4 bytes each. The bytes are copied into a movable global memory block,
 * and the clipboard is then opened, emptied, given the block and closed, in that order. Any
 * failure is logged and reported as false.
 */
package ru.talvefen.common.clipboard

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer
import com.sun.jna.platform.win32.BaseTSD
import com.sun.jna.platform.win32.WinDef
import com.sun.jna.platform.win32.WinGDI
import com.sun.jna.platform.win32.WinNT
import java.awt.image.BufferedImage
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.slf4j.LoggerFactory

object WindowsClipboardHelper {
    private val logger = LoggerFactory.getLogger(WindowsClipboardHelper::class.java)

    private val user32 = Native.load("user32", User32::class.java)
    private val kernel32 = Native.load("kernel32", Kernel32::class.java)

    private const val CF_DIB = 8
    private const val GMEM_MOVEABLE = 0x0002

    fun copyToClipboard(image: BufferedImage): Boolean {
        return try {
            // --- Подготовка DIB заголовка (BITMAPINFOHEADER) ---
            val width = image.width
            val height = image.height
            val bytesPerPixel = 3
            // Rounds each row up to a multiple of 4 bytes; for example, a width of 5 gives 15
            // bytes, and (15+3)/4*4 = 16.
            val rowSize = (width * bytesPerPixel + 3) / 4 * 4
            val imageSize = rowSize * height
            val header = ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN)
            header.putInt(40) // biSize
            header.putInt(width)
            // A positive height marks a bottom-up bitmap, which is why the pixel loop starts from
            // the last image row.
            header.putInt(height) // bottom-up DIB
            header.putShort(1) // biPlanes
            header.putShort(24) // biBitCount
            header.putInt(WinGDI.BI_RGB) // biCompression
            header.putInt(imageSize)
            header.putInt(0) // biXPelsPerMeter
            header.putInt(0) // biYPelsPerMeter
            header.putInt(0) // biClrUsed
            header.putInt(0) // biClrImportant

            // --- Заполняем пиксели ---
            val dibBytes = ByteArray(header.capacity() + imageSize)
            // header
            System.arraycopy(header.array(), 0, dibBytes, 0, header.capacity())
            var index = header.capacity()
            // pixels (bottom-up)
            for (y in height - 1 downTo 0) {
                for (x in 0 until width) {
                    // getRGB returns packed ARGB in the default RGB color model. The alpha byte is
                    // dropped, and the other channels are written in the blue, green, red order
                    // that the DIB format expects.
                    val rgb = image.getRGB(x, y)
                    dibBytes[index++] = (rgb and 0xFF).toByte() // Blue
                    dibBytes[index++] = (rgb shr 8 and 0xFF).toByte() // Green
                    dibBytes[index++] = (rgb shr 16 and 0xFF).toByte() // Red
                }
                // выравнивание на 4 байта
                while (index % 4 != 0) index++
            }

            // --- Выделяем память ---
            val hMem = kernel32.GlobalAlloc(WinDef.UINT(GMEM_MOVEABLE.toLong()), BaseTSD.SIZE_T(dibBytes.size.toLong()))
            val ptr = kernel32.GlobalLock(hMem)
            if (ptr == null) {
                logger.error("WindowsClipboardHelper: GlobalLock returned null")
                return false
            }
            ptr.write(0, dibBytes, 0, dibBytes.size)
            kernel32.GlobalUnlock(hMem)

            // --- Вставляем в clipboard ---
            if (!user32.OpenClipboard(null)) {
                logger.error("WindowsClipboardHelper: failed to open clipboard")
                return false
            }

            user32.EmptyClipboard()
            // CF_DIB expects the header and pixels together in one block, which is how dibBytes
            // was laid out.
            val set = user32.SetClipboardData(WinDef.UINT(CF_DIB.toLong()), hMem)
            // The clipboard is closed whether or not setting succeeded, so it is not left open for
            // other programs.
            user32.CloseClipboard()
            if (set == null) {
                logger.error("WindowsClipboardHelper: SetClipboardData failed")
                return false
            }

            logger.info("WindowsClipboardHelper: copied image to clipboard using WinAPI (fast DIB)")
            true
        } catch (e: Exception) {
            logger.error("WindowsClipboardHelper failed", e)
            false
        }
    }

    // --- JNA интерфейсы для User32 и Kernel32 ---
    private interface User32 : Library {
        /**
         * JNA maps each method to the export of the same name in the loaded library, so the method
         * names must match the WinAPI names exactly.
         */
        fun OpenClipboard(hwnd: WinDef.HWND?): Boolean
        fun EmptyClipboard(): Boolean
        fun SetClipboardData(uFormat: WinDef.UINT, hMem: WinNT.HANDLE): WinNT.HANDLE?
        fun CloseClipboard(): Boolean
    }

    private interface Kernel32 : Library {
        fun GlobalAlloc(uFlags: WinDef.UINT, dwBytes: BaseTSD.SIZE_T): WinNT.HANDLE
        fun GlobalLock(hMem: WinNT.HANDLE): Pointer?
        fun GlobalUnlock(hMem: WinNT.HANDLE): Boolean
    }
}
