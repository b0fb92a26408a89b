// Stand-in for NeoForge's Dist, which no registry serves: not the real loader.
package net.neoforged.api.distmarker

enum class Dist { CLIENT, DEDICATED_SERVER }
