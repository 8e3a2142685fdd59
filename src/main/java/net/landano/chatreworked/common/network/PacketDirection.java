package net.landano.chatreworked.common.network;

/**
 * The side a packet travels to: C2S from client to server, S2C from server to client.
 */
public enum PacketDirection {
    C2S,
    S2C
}
