// Stand-in for NeoForge's @Mod, which no registry serves: not the real loader.
package net.neoforged.fml.common

annotation class Mod(val value: String)
