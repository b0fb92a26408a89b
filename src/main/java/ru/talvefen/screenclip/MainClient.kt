/*
 * Registers a client-only Fabric entry point that logs one startup line, and holds the shared
 * logger the screenshot mixin uses.
 */
package ru.talvefen.screenclip

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Environment(EnvType.CLIENT)
class MainClient : ClientModInitializer {
    companion object {
        val logger: Logger = LoggerFactory.getLogger("screenclip")
    }

    override fun onInitializeClient() {
        logger.info("ScreenClip initialized.")
    }
}
