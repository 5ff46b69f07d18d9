// Part of the API server replacement (see ApiServer): the songs' audio, a plain tone made as a
// 16-bit mono PCM WAV file, so every song plays without any media file.
package com.ixtania.myplay.apiserver;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class Audio {

    private static final int RATE = 8000;

    private Audio() {
    }

    static byte[] wav(int hertz, int seconds) {
        int samples = RATE * seconds;
        ByteBuffer out = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        out.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        out.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        out.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            out.putShort((short) (Math.sin(2 * Math.PI * hertz * i / RATE) * 8000));
        }
        return out.array();
    }
}
