// Stand-in for Minecraft's Packet: something the server sends a player's connection.
package net.minecraft.network.protocol;

public interface Packet {
}
