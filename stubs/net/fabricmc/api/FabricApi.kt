// Stand-in for Fabric Loader's API (net.fabricmc.api), which no registry serves: not the real loader.
package net.fabricmc.api

interface ClientModInitializer {
    fun onInitializeClient()
}

enum class EnvType { CLIENT, SERVER }

annotation class Environment(val value: EnvType)
