// Stand-in game: Minecraft's client with Fabric Loader or NeoForge, doing the host's part and no more.
// It loads the mod from its metadata as the loader named by its argument does; each line on standard input stands for F2.
package net.minecraft.client.main

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.Executors
import kotlin.concurrent.thread
import net.fabricmc.api.ClientModInitializer
import net.minecraft.class_1011
import net.minecraft.client.Minecraft
import net.neoforged.api.distmarker.Dist
import net.neoforged.fml.common.Mod
import net.neoforged.fml.loading.FMLEnvironment
import net.neoforged.neoforge.client.event.ScreenshotEvent
import net.neoforged.neoforge.common.NeoForge
import org.spongepowered.asm.mixin.injection.Inject
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo

object Main {
    // Fabric's @Inject(at = RETURN) handlers, by the method they target
    val returnHooks = HashMap<String, MutableList<(Array<Any?>) -> Unit>>()
    private val ioPool = Executors.newSingleThreadExecutor { Thread(it, "IO-Worker").apply { isDaemon = true } }
    private val loader = Main::class.java.classLoader
    private var shots = 0

    @JvmStatic
    fun main(args: Array<String>) {
        when (args.firstOrNull()) {
            "fabric" -> loadFabric()
            "neoforge" -> {
                FMLEnvironment.dist = Dist.CLIENT
                loadNeoForge()
            }
            else -> error("usage: Main fabric|neoforge")
        }
        val mc = Minecraft.getInstance()
        var open = true
        thread(isDaemon = true) {
            System.`in`.bufferedReader().forEachLine { mc.execute { screenshot(File("screenshots")) } }
            mc.execute { open = false }
        }
        while (open) mc.runTasks(1000) { !open }
        // End of input: close once each screenshot's chat line has shown
        mc.runTasks(15_000) { mc.player!!.chat.size >= shots }
        ioPool.shutdown()
    }

    // Fabric Loader: creates the client entrypoints and hooks the mixins of each config that fabric.mod.json lists
    fun loadFabric() {
        val meta = json("fabric.mod.json")
        for (entrypoint in meta.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            (Class.forName(entrypoint.asString).getDeclaredConstructor().newInstance() as ClientModInitializer)
                .onInitializeClient()
        }
        for (configName in meta.getAsJsonArray("mixins")) {
            val config = json(configName.asString)
            for (name in config.getAsJsonArray("client")) {
                val mixinClass = Class.forName(config["package"].asString + "." + name.asString)
                val mixin = mixinClass.getDeclaredConstructor().newInstance()
                for (handler in mixinClass.declaredMethods) {
                    val inject = handler.getAnnotation(Inject::class.java) ?: continue
                    // Only RETURN injections are hooked; Mixin also supports HEAD, TAIL and other
                    // points, which this stub skips.
                    if (inject.at.none { it.value == "RETURN" }) continue
                    handler.isAccessible = true
                    for (target in inject.method) {
                        returnHooks.getOrPut(target) { mutableListOf() }
                            .add { args -> handler.invoke(mixin, *args, CallbackInfo(handler.name, false)) }
                    }
                }
            }
        }
    }

    // NeoForge: constructs the @Mod class of the mod that neoforge.mods.toml names, found beside that file
    fun loadNeoForge() {
        val toml = loader.getResource("META-INF/neoforge.mods.toml")!!
        val modId = Regex("""modId\s*=\s*"([^"]+)"""").find(toml.readText())!!.groupValues[1]
        val root = File(toml.toURI()).parentFile.parentFile
        root.walk().filter { it.extension == "class" }
            .map { Class.forName(it.relativeTo(root).path.removeSuffix(".class").replace('/', '.'), false, loader) }
            .filter { it.getAnnotation(Mod::class.java)?.value == modId }
            .forEach { it.getDeclaredConstructor().newInstance() }
    }

    // F2: renders a frame, posts ScreenshotEvent, then writes the file on the I/O thread as the game does
    fun screenshot(dir: File): File {
        val shot = ++shots
        val frame = BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB)
        val seed = System.nanoTime().toInt() xor shot
        for (x in 0 until 64) for (y in 0 until 36) frame.setRGB(x, y, seed + x * 0x40A + y * 0x70301)
        dir.mkdirs()
        val file = File(dir, "${System.currentTimeMillis()}_$shot.png")
        NeoForge.EVENT_BUS.post(ScreenshotEvent(file))
        ioPool.execute { class_1011(frame).method_4325(file) }
        return file
    }

    private fun json(name: String): JsonObject =
        JsonParser.parseReader(loader.getResourceAsStream(name)!!.reader()).asJsonObject
}
