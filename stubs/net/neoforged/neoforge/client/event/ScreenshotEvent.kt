// Stand-in for NeoForge's ScreenshotEvent, which no registry serves: an event of the real bus.
package net.neoforged.neoforge.client.event

import java.io.File
import net.neoforged.bus.api.Event

class ScreenshotEvent(val screenshotFile: File) : Event()
