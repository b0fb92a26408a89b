// Stand-in for Minecraft's chat text (net.minecraft.network.chat.Component, intermediary class_2561): not the real game.
package net.minecraft.network.chat

class Component private constructor(val string: String) {
    companion object {
        fun literal(text: String) = Component(text)
        fun method_43470(text: String) = literal(text)
    }
}
