// Stand-in for Minecraft under Fabric's intermediary names: the same stand-in game as the Mojang-named classes.
package net.minecraft

import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import net.minecraft.client.main.Main

typealias class_310 = net.minecraft.client.Minecraft
typealias class_2561 = net.minecraft.network.chat.Component

// NativeImage: method_4325 is writeToFile(File)
class class_1011(private val image: BufferedImage) {
    fun method_4325(file: File) {
        // Fires RETURN hooks itself, where Mixin would weave them in.
        ImageIO.write(image, "png", file)
        Main.returnHooks["method_4325(Ljava/io/File;)V"]?.forEach { it(arrayOf(file)) }
    }
}
