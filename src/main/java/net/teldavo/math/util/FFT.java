/*
 * Computes an in-place radix-2 forward Fourier transform of a complex signal held as separate real
 * and imaginary arrays, for a length fixed at construction. The constructor checks the length is a
 * power of two and precomputes twiddle factors; fft reorders the data by bit reversal, then merges
 * butterflies stage by stage from those tables. Both arrays must hold at least n values and are
 * overwritten, unscaled.
 */
package net.teldavo.math.util;

public class FFT {
    /**
     * m is the number of butterfly stages.
     */
    private final int n, m;
    private double[] window;
    // precomputed sin/cos lookup tables

    private double[] cos;
    private double[] sin;

    public int getN() {
        return n;
    }

    public FFT(int n) {
        this.n = n;
        // Testing 1 << m afterwards rejects other lengths, e.g. 12 gives m = 3 and 8 ≠ 12.
        this.m = (int) (Math.log(n) / Math.log(2));

        if (n != (1 << m))
            throw new RuntimeException("FFT length must be power of 2");

        // precompute tables
        cos = new double[n / 2];
        sin = new double[n / 2];

        for (int i = 0; i < n / 2; i++) {
            // Negative angles make this a forward transform; half a turn suffices because stages
            // only use angles below π.
            cos[i] = Math.cos(-2 * Math.PI * i / n);
            sin[i] = Math.sin(-2 * Math.PI * i / n);
        }

        makeWindow();
    }

    void makeWindow() {
        // Make a blackman window:
        // w(n)=0.42-0.5cos{(2*PI*n)/(N-1)}+0.08cos{(4*PI*n)/(N-1)};
        window = new double[n];
        for (int i = 0; i < window.length; i++)
            window[i] = 0.42 - 0.5 * Math.cos(2 * Math.PI * i / (n - 1))
                    + 0.08 * Math.cos(4 * Math.PI * i / (n - 1));
    }

    // compute the FFT of x[], assuming its length is a power of 2
    public void fft(double[] x_re, double[] x_im) {
        // bit reversal of the given array
        int j = 0;
        // j holds i with its m bits reversed, kept by a carry moving down from the top bit; for n
        // = 8, i = 1 gives j = 4 and i = 3 gives j = 6. Swapping only when i < j exchanges each
        // pair once.
        for (int i = 1; i < n - 1; i++) {
            for (int k = n >> 1; k > (j ^= k); k >>= 1) ;
            if (i < j) {
                double t = x_re[i];
                x_re[i] = x_re[j];
                x_re[j] = t;
                t = x_im[i];
                x_im[i] = x_im[j];
                x_im[j] = t;
            }
        }

        // Stage L merges blocks of Le = 2^L into blocks of 2Le.
        for (int ml = 1, L = 0; L < m; L++, ml += ml) {

            int Le = ml;
            int Le1 = Le << 1;
            for (int k = 0, i = 0; k < Le; k++) {
                // table lookup, same as:
                //            ur = Math.cos(Math.PI * k / Le);
                //            ui = -Math.sin(Math.PI * k / Le);
                double ur = cos[i];
                double ui = sin[i];
                // Step n/(2Le) maps k to angle πk/Le; the largest index, (Le−1)·n/(2Le), stays
                // below n/2.
                i += n >> (L + 1);

                for (int i1 = k; i1 < n; i1 += Le1) {
                    int ip = i1 + Le;
                    double tr = x_re[ip] * ur - x_im[ip] * ui;
                    double ti = x_re[ip] * ui + x_im[ip] * ur;

                    x_re[ip] = x_re[i1] - tr;
                    x_im[ip] = x_im[i1] - ti;
                    x_re[i1] += tr;
                    x_im[i1] += ti;

                }
            }
        }

    }

}
