// Stand-in for NeoForge's NeoForge class, which no registry serves: the game's event bus, built by the real bus.
package net.neoforged.neoforge.common

import net.neoforged.bus.api.BusBuilder
import net.neoforged.bus.api.IEventBus

object NeoForge {
    val EVENT_BUS: IEventBus = BusBuilder.builder().build()
}
