// Stand-in for NeoForge's FMLEnvironment, which no registry serves: dist is set by whoever plays the host.
package net.neoforged.fml.loading

import net.neoforged.api.distmarker.Dist

object FMLEnvironment {
    /**
     * Settable here; NeoForge's dist is final, set by FML.
     */
    lateinit var dist: Dist
}
