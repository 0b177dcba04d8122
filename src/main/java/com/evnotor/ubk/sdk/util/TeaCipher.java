/*
 * Encrypts and decrypts byte arrays with a 16-byte key, using a 16-round TEA block function over
 * 8-byte blocks in a chained mode. encryptBytes lays out a header byte holding the padding count,
 * random padding, two random salt bytes, the data and seven zero bytes. It feeds each filled
 * 8-byte block to encryptBlock, which chains it with the previous block both before and after
 * encipherBlock. decryptBytes reverses this by pulling blocks through readBlock and decipherBlock,
 * and it returns null when the length is wrong or the trailing zeros do not check out. The cursors
 * and buffers are instance fields reset on each call, so calls on one instance must not overlap.
 */
package com.evnotor.ubk.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

public class TeaCipher {
    /**
     * Added to sum once per enciphering round and removed once per deciphering round.
     */
    private static final long DELTA = 2654435769L;
    private static Random random = new SecureRandom();
    /**
     * Plaintext block being filled during encryption; index is the next free slot in it and,
     * during decryption, the read position within the current block.
     */
    private byte[] block;
    private byte[] key;
    private int index;
    private int round;
    private boolean firstBlock;
    /**
     * Start of the previous ciphertext block, in output during encryption or in the input during
     * decryption; outPos is where the next block is written or read.
     */
    private int prevPos;
    private int outPos;
    /**
     * During encryption, the previous block as it was before enciphering, all zeros for the first
     * block; during decryption, the current deciphered block.
     */
    private byte[] prevBlock;
    private byte[] output;
    /**
     * Input bytes already taken in by decryption, checked by readBlock against the total length.
     */
    private int processed;

    public TeaCipher(byte[] bytes) {
        if (bytes == null || bytes.length != 16) {
            throw new IllegalArgumentException("Key length must be 16!");
        }
        this.firstBlock = true;
        this.key = bytes;
    }

    /**
     * Reads up to 8 bytes big-endian starting at offset. For the 4-byte reads used here,
     * {0x01,0x02,0x03,0x04} gives 0x01020304, and the fold below leaves that value unchanged.
     */
    public static long bytesToLong(byte[] bytes, int offset, int length) {
        long result = 0;

        if (length > 8) {
            length = offset + 8;
        } else {
            length = offset + length;
        }

        while (offset < length) {
            result <<= 8;
            result |= bytes[offset] & 0xFF;
            offset++;
        }

        // fold the upper 32 bits into the lower ones
        result = (result & 0xFFFFFFFFL) | (result >>> 32);
        return result;
    }

    /**
     * Writes the low 32 bits of each value as a big-endian int, giving the 8-byte layout that
     * bytesToLong reads back.
     */
    private ByteArrayOutputStream packLongs(long first, long second) throws IOException {
        ByteArrayOutputStream res = new ByteArrayOutputStream(8);
        DataOutputStream dos = new DataOutputStream(res);
        dos.writeInt((int) first);
        dos.writeInt((int) second);
        dos.close();
        return res;
    }

    /**
     * Chains one full block. It XORs the block with the previous ciphertext, or with the zero
     * prevBlock for the first block, then enciphers it and XORs the result with the previous
     * pre-cipher block. Finally it keeps this pre-cipher block and advances outPos by 8.
     */
    private void encryptBlock() {
        index = 0;

        while (index < 8) {
            if (firstBlock) {
                block[index] = (byte) (block[index] ^ prevBlock[index]);
            } else {
                block[index] = (byte) (block[index] ^ output[prevPos + index]);
            }

            index++;
        }

        System.arraycopy(encipherBlock(block), 0, output, outPos, 8);
        index = 0;

        while (index < 8) {
            output[outPos + index] = (byte) (output[outPos + index] ^ prevBlock[index]);
            index++;
        }

        System.arraycopy(block, 0, prevBlock, 0, 8);
        prevPos = outPos;
        outPos += 8;
        index = 0;

        firstBlock = false;
    }

    /**
     * Runs the 16 rounds of encipherBlock backwards: sum starts at its final enciphering value, z
     * is undone before y, and sum drops by DELTA after each round.
     */
    private byte[] decipherBlock(byte[] bytes, int offset) {
        // DELTA * 16, truncated to 32 bits
        long sum = 3816266640L;
        byte[] result = null;

        try {
            long y = bytesToLong(bytes, offset, 4);
            long z = bytesToLong(bytes, offset + 4, 4);
            long k0 = bytesToLong(key, 0, 4);
            long k1 = bytesToLong(key, 4, 4);
            long k2 = bytesToLong(key, 8, 4);
            long k3 = bytesToLong(key, 12, 4);

            int count = 16;
            while (count > 0) {
                // Java binds + tighter than ^, so each round mixes (v<<4)+k, v+sum and (v>>>5)+k;
                // the mask drops any bits the long shift carries above 32.
                z = (z - ((y << 4) + k2 ^ y + sum ^ (y >>> 5) + k3))
                        & 0xFFFFFFFFL;
                y = (y - ((z << 4) + k0 ^ z + sum ^ (z >>> 5) + k1))
                        & 0xFFFFFFFFL;
                sum = sum - DELTA & 0xFFFFFFFFL;
                --count;
            }
            result = packLongs(y, z).toByteArray();

        } catch (IOException e) {
            // an in-memory stream does not fail
        }
        return result;
    }

    private int nextRandom() {
        return random.nextInt();
    }


    /**
     * Padding example: length 5 gives (5+10)%8 = 7, so index becomes 1 and output is 5+10+1 = 16
     * bytes, made of header 1, padding 1, salt 2, data 5 and zeros 7.
     */
    private byte[] encryptBytes(byte[] bytes, int offset, int length) {
        block = new byte[8];
        prevBlock = new byte[8];
        index = 1;
        round = 0;
        this.prevPos = 0;
        outPos = 0;
        firstBlock = true;
        index = (length + 10) % 8;
        if (index != 0) {
            index = 8 - index;
        }

        output = new byte[length + 10 + index]; // header byte, 2 salt bytes, 7 trailing zero bytes and padding

        // The low three bits carry the padding count (0 to 7) for decryptBytes to read back; the
        // upper five bits are random.
        block[0] = (byte) ((nextRandom() & 248) | index);

        for (int n = 1; n <= index; n++)
            block[n] = (byte) (nextRandom() & 255);

        // Moves past the header and padding to the first salt slot.
        index += 1;

        for (int n = 0; n < 8; n++)
            prevBlock[n] = 0;

        // Each loop below adds a byte only while the block has room and flushes it through
        // encryptBlock when it reaches 8, so one block may span salt, data and trailer bytes.
        round = 1;
        while (round <= 2) {
            if (index < 8) {
                block[index++] = (byte) (nextRandom() & 255);
                round++;
            }
            if (index == 8) {
                encryptBlock();
            }
        }
        while (length > 0) {
            if (index < 8) {
                block[index++] = bytes[offset];
                offset++;
                length--;
            }
            if (index == 8) {
                encryptBlock();
            }
        }
        // Seven zero bytes; decryptBytes rejects the result unless every one of them comes back as
        // zero.
        round = 1;
        while (round <= 7) {
            if (index < 8) {
                block[index++] = 0;
                round++;
            }
            if (index == 8) {
                encryptBlock();
            }
        }
        return output;
    }

    /**
     * Length example: 16 input bytes whose header carries padding 1 yield 16-1-10 = 5 plaintext
     * bytes. Lengths that are not a multiple of 8, or are under 16, return null at once.
     */
    private byte[] decryptBytes(byte[] bytes, int offset, int length) {
        byte[] buffer = null;
        prevPos = 0;
        outPos = 0;
        // Zero-filled, so XOR against it leaves the first deciphered block unchanged until buffer
        // switches to the input array.
        buffer = new byte[(offset + 8)];
        if (length % 8 != 0 || length < 16) {
            return null;
        }

        prevBlock = decipherBlock(bytes, offset);

        // These are the same three bits in which encryptBytes stored the padding count.
        index = prevBlock[0] & 7;
        int plainLength = length - index - 10;
        if (plainLength < 0) {
            return null;
        }

        for (int n = offset; n < buffer.length; n++)
            buffer[n] = 0;

        output = new byte[plainLength];
        prevPos = 0;
        // The first block is already consumed, so reading resumes at input offset 8.
        outPos = 8;
        processed = 8;
        // Skips past the header and padding; the loop below then skips the two salt positions.
        index += 1;
        round = 1;
        while (round <= 2) {
            if (index < 8) {
                index++;
                round++;
            }
            if (index == 8) {
                if (!readBlock(bytes, offset, length))
                    return null;
                buffer = bytes;
            }
        }
        int outIndex = 0;
        while (plainLength != 0) {
            if (index < 8) {
                // Plaintext is the deciphered block XOR the previous ciphertext block at prevPos.
                output[outIndex] = (byte) (buffer[prevPos + offset + index] ^ prevBlock[index]);
                outIndex++;
                plainLength--;
                index++;
            }
            if (index == 8) {
                prevPos = outPos - 8;
                if (!readBlock(bytes, offset, length))
                    return null;
                buffer = bytes;
            }
        }
        round = 1;

        // Checks the seven trailing positions; any nonzero byte makes the whole call return null.
        while (round < 8) {
            if (index < 8) {
                if ((buffer[prevPos + offset + index] ^ prevBlock[index]) != 0)
                    return null;

                index++;
            }
            if (index == 8) {
                prevPos = outPos;
                if (!readBlock(bytes, offset, length))
                    return null;
                buffer = bytes;
            }
            round++;
        }
        return output;
    }

    /**
     * Advances one block: it XORs the current deciphered block with the next ciphertext block,
     * deciphers that into prevBlock, and moves processed and outPos on by 8. When no input block
     * is left it returns true without deciphering; it returns false only if decipher yields null.
     */
    private boolean readBlock(byte[] bytes, int offset, int length) {
        boolean ok = true;
        index = 0;

        while (index < 8) {
            if (processed + index >= length) {
                return ok;
            }
            prevBlock[index] = (byte) (prevBlock[index] ^ bytes[outPos + offset + index]);
            index++;
        }

        this.prevBlock = decipher(this.prevBlock);
        if (prevBlock == null) {
            ok = false;
        } else {
            processed += 8;
            outPos += 8;
            index = 0;
        }

        return ok;
    }

    /**
     * Sixteen rounds over the two big-endian 32-bit halves, with sum growing by DELTA before each
     * round; decipherBlock is its inverse.
     */
    private byte[] encipherBlock(byte[] bytes) {
        long sum = 0L;
        byte[] result = null;

        try {
            long y = bytesToLong(bytes, 0, 4);
            long z = bytesToLong(bytes, 4, 4);
            long k0 = bytesToLong(key, 0, 4);
            long k1 = bytesToLong(key, 4, 4);
            long k2 = bytesToLong(key, 8, 4);
            long k3 = bytesToLong(key, 12, 4);

            int count = 16;
            while (count > 0) {
                sum = sum + DELTA & 0xFFFFFFFFL;
                y = (y + ((z << 4) + k0 ^ z + sum ^ (z >>> 5) + k1))
                        & 0xFFFFFFFFL;
                z = (z + ((y << 4) + k2 ^ y + sum ^ (y >>> 5) + k3))
                        & 0xFFFFFFFFL;
                --count;
            }

            result = packLongs(y, z).toByteArray();
        } catch (IOException e) {
            // an in-memory stream does not fail
        }
        return result;
    }

    private byte[] decipher(byte[] bytes) {
        return decipherBlock(bytes, 0);
    }


    public byte[] decryptHex(String hex) {
        return decrypt(HexCodec.decode(hex));
    }

    /**
     * The result is 10 to 17 bytes longer than the input and always a multiple of 8; an empty
     * array gives 16 bytes.
     */
    public byte[] encrypt(byte[] bytes) {
        return encryptBytes(bytes, 0, bytes.length);
    }

    public String encryptToHex(byte[] bytes) {
        return HexCodec.encode(encrypt(bytes));
    }

    /**
     * Returns null for input that fails the length or trailing-zero checks.
     */
    public byte[] decrypt(byte[] bytes) {
        return decryptBytes(bytes, 0, bytes.length);
    }
}
