// Stand-in for Minecraft's player connection: what is sent is printed, one line each.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;

public class ServerGamePacketListenerImpl {
    private final String playerName;

    public ServerGamePacketListenerImpl(String playerName) {
        this.playerName = playerName;
    }

    public void send(Packet packet) {
        if (packet instanceof ClientboundSetTitleTextPacket title) {
            System.out.println("[title to " + playerName + "] " + title.text().getString());
        } else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) {
            System.out.println("[subtitle to " + playerName + "] " + subtitle.text().getString());
        } else if (packet instanceof ClientboundSetTitlesAnimationPacket times) {
            System.out.println("[title times to " + playerName + "] " + times.fadeIn() + " " + times.stay() + " " + times.fadeOut());
        }
    }
}
