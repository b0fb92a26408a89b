/*
 * Hooks the return of method_4325 on class_1011, which receives a File, and copies that file to
 * the clipboard through ClipboardHelper on a new daemon thread. The copy result is passed back
 * through client.execute, so the chat message and log line run outside the worker thread.
 */
package ru.talvefen.screenclip.mixins

import java.io.File
import net.minecraft.class_1011
import net.minecraft.class_2561
import net.minecraft.class_310
import org.spongepowered.asm.mixin.Mixin
import org.spongepowered.asm.mixin.injection.At
import org.spongepowered.asm.mixin.injection.Inject
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo
import ru.talvefen.common.clipboard.ClipboardHelper
import ru.talvefen.screenclip.MainClient

@Mixin(class_1011::class)
class ScreenshotRecorderMixin {
    @Inject(
        method = ["method_4325(Ljava/io/File;)V"],
        at = [At("RETURN")]
    )
    private fun afterWriteToFile(file: File, ci: CallbackInfo) {
        val client = class_310.method_1551()
        // Copy on a background thread, then report the result on the client thread
        val thread = Thread {
            try {
                Thread.sleep(10)
                val success = ClipboardHelper.copyImage(file)
                client.execute {
                    if (success) {
                        // If field_1724 is null, the ?. call skips the chat message, but the log
                        // line below still runs.
                        client.field_1724?.method_7353(class_2561.method_43470("Screenshot copied to clipboard!"), false)
                        MainClient.logger.info("Screenshot copied: ${file.name}")
                    } else {
                        client.field_1724?.method_7353(class_2561.method_43470("Failed to copy screenshot (check logs)"), false)
                        MainClient.logger.warn("Failed to copy: ${file.absolutePath}")
                    }
                }
            } catch (e: Exception) {
                // Only exceptions thrown in this thread body are logged here; a failure inside the
                // queued task is not caught by this block.
                MainClient.logger.error("Error copying screenshot", e)
            }
        }
        // Daemon status keeps this thread from holding the JVM open at exit.
        thread.isDaemon = true
        thread.start()
    }
}
