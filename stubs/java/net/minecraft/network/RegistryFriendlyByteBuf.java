// Stand-in for Minecraft's RegistryFriendlyByteBuf (host, not served): VarInts, length-prefixed
// UTF-8 strings and byte arrays over a Netty ByteBuf, with the game's length checks.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

/**
 * Wraps a ByteBuf without being one and carries no registry access, unlike the game's class, which
 * extends ByteBuf through FriendlyByteBuf.
 */
public class RegistryFriendlyByteBuf {
    private final ByteBuf source;

    public RegistryFriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public int readableBytes() {
        return this.source.readableBytes();
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte next = this.source.readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    public RegistryFriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            this.source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        this.source.writeByte(value);
        return this;
    }

    /**
     * Length failures throw IllegalStateException here, where the game's buffer throws Netty's
     * DecoderException on read and EncoderException on write, so handlers for those types catch
     * nothing from this stub.
     */
    public String readUtf(int maxLength) {
        int bytes = readVarInt();
        if (bytes > maxLength * 3) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + bytes + " > " + maxLength * 3 + ")");
        }
        if (bytes < 0 || bytes > this.source.readableBytes()) {
            throw new IllegalStateException("Not enough bytes in buffer, expected " + bytes + ", but got " + this.source.readableBytes());
        }
        String value = this.source.readCharSequence(bytes, StandardCharsets.UTF_8).toString();
        if (value.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        }
        return value;
    }

    public RegistryFriendlyByteBuf writeUtf(String value, int maxLength) {
        if (value.length() > maxLength) {
            throw new IllegalStateException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) {
            throw new IllegalStateException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        }
        writeVarInt(bytes.length);
        this.source.writeBytes(bytes);
        return this;
    }

    public byte[] readByteArray(int maxLength) {
        int length = readVarInt();
        if (length > maxLength) {
            throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        }
        byte[] bytes = new byte[length];
        this.source.readBytes(bytes);
        return bytes;
    }

    public RegistryFriendlyByteBuf writeByteArray(byte[] bytes) {
        writeVarInt(bytes.length);
        this.source.writeBytes(bytes);
        return this;
    }

    public boolean readBoolean() {
        return this.source.readBoolean();
    }

    public RegistryFriendlyByteBuf writeBoolean(boolean value) {
        this.source.writeBoolean(value);
        return this;
    }
}
