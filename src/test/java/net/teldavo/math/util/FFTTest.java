/*
 * Checks FFT against a 16-point signal with known bins, and checks that a length which is not a
 * power of two is refused.
 */
package net.teldavo.math.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FFTTest {
    @Test
    public void cosineAndSineGiveTheirKnownBins() {
        int n = 16;
        double[] re = new double[n];
        double[] im = new double[n];
        for (int i = 0; i < n; i++) {
            re[i] = Math.cos(2 * Math.PI * 3 * i / n) + Math.sin(2 * Math.PI * 5 * i / n);
        }
        new FFT(n).fft(re, im);
        for (int i = 0; i < n; i++) {
            // The transform is unscaled: the cosine gives n / 2 in the real parts of bins 3 and
            // 13. The sine gives -n / 2 at imaginary bin 5 and +n / 2 at bin 11.
            assertEquals(i == 3 || i == n - 3 ? n / 2.0 : 0, re[i], 1e-9);
            assertEquals(i == 5 ? -n / 2.0 : i == n - 5 ? n / 2.0 : 0, im[i], 1e-9);
        }
    }

    @Test(expected = RuntimeException.class)
    public void refusesLengthThatIsNotPowerOfTwo() {
        new FFT(12);
    }
}
