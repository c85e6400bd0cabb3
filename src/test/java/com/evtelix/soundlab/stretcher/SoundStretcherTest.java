/*
 * Feeds a 441 Hz sine through SoundStretcher in chunks. It checks that the joined output has no
 * jumps, has about factor times the input length, and keeps its pitch. It also checks that input
 * under 80 ms is refused.
 */
package com.evtelix.soundlab.stretcher;

import static org.junit.Assert.assertEquals;

import com.evtelix.soundlab.ComplexArray;

import java.util.Arrays;

import org.junit.Test;

public class SoundStretcherTest {
    private static final double FS = 44100;

    @Test
    public void stretchesInChunksAndKeepsThePitch() {
        // Three seconds in chunks of {factor, chunk size}. The 1.2 run saves state often, sometimes
        // with no output carried and with output left short of the next sequence's start.
        for (double[] run : new double[][]{{1.5, FS}, {0.75, FS}, {1.2, 3675}}) {
            double factor = run[0];
            SoundStretcher stretcher = new SoundStretcher();
            double[] out = new double[0];
            int in = 0;
            // Three seconds is 132300 samples: three chunks of FS, or exactly 36 chunks of 3675.
            while (in < 3 * FS) {
                // A chunk of 3675 samples is about 83 ms, just above the 80 ms minimum.
                double[] chunk = new double[(int) run[1]];
                for (int i = 0; i < chunk.length; i++, in++) {
                    chunk[i] = Math.sin(2 * Math.PI * 441 * in / FS);
                }
                double[] buffer = stretcher.stretch(chunk, FS, factor);
                // Only the first stretcher.length values of the returned buffer belong to the
                // output.
                out = Arrays.copyOf(out, out.length + stretcher.length);
                System.arraycopy(buffer, 0, out, out.length - stretcher.length, stretcher.length);
            }
            // A 441 Hz sine moves at most 2 * PI * 441 / FS = 0.063 a sample, across calls too.
            for (int i = 1; i < out.length; i++) {
                assertEquals(out[i - 1], out[i], 0.07);
            }
            // What is held for the next call is at most two 40 ms sequences.
            assertEquals(in * factor, out.length, 2 * 1764 * factor);

            // The frame spans the end of the first call.
            int n = 8192;
            // The bin width is 44100 / 8192, about 5.4 Hz, so 441 Hz sits near bin 82 and the
            // check allows one bin of error.
            double[] abs = new ComplexArray(n).realFFT(Arrays.copyOfRange(out, 30000, 30000 + n));
            int peak = 0;
            for (int i = 1; i < n / 2; i++) {
                if (abs[i] > abs[peak]) peak = i;
            }
            assertEquals(441, peak * FS / n, FS / n);
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesInputShorterThan80Milliseconds() {
        // 3527 samples is one short of the 3528 that make 80 ms at 44100 Hz.
        new SoundStretcher().stretch(new double[3527], FS, 1.5);
    }
}
