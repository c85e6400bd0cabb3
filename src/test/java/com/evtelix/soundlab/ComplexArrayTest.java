/*
 * Checks that realFFT pads its input, and that the result matches a manual setRe, fillImZero and
 * fft run. Also checks that setRe rejects arrays of the wrong length.
 */
package com.evtelix.soundlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ComplexArrayTest {
    @Test
    public void realFFTPadsAndGivesTheMagnitudesOfGetAbs() {
        double[] in = new double[1000];
        for (int i = 0; i < in.length; i++) {
            // A period of 16 samples falls exactly on bin 64 of a 1024-point transform, so bins 64
            // and 960 hold the peaks.
            in[i] = Math.sin(2 * Math.PI * 64 * i / 1024);
        }
        ComplexArray plain = new ComplexArray(1000);
        plain.setRe(in.clone());
        plain.fillImZero();
        plain.fft();

        // The second call gets the unpadded length again.
        ComplexArray array = new ComplexArray(1000);
        array.realFFT(in);
        double[] abs = array.realFFT(in);

        // The 1000 samples are padded to 1024, the next power of two.
        assertEquals(1024, abs.length);
        for (int i = 0; i < abs.length; i++) {
            assertEquals(plain.getAbs(i), abs[i], 1e-9);
            assertTrue(i == 64 || i == 1024 - 64 || abs[i] < abs[64]);
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void setReRefusesWrongLength() {
        new ComplexArray(4).setRe(new double[3]);
    }
}
