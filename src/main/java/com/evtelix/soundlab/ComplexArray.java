package com.evtelix.soundlab;

import com.evtelix.soundlab.util.Common$;

import java.util.Arrays;

import net.teldavo.math.util.FFT;

/**
 * ComplexArray represents an array of complex numbers.
 * Each element of complex number consists of two double values; real and imaginary.
 * The length of element fields are the same.
 * So, ComplexArray is able to represent double[] wave and its spectrum in turn .
 */
public class ComplexArray {
    private double[] re;
    private double[] im;
    private int length;
    private final int unpaddedLength;
    private FFT fft;

    public ComplexArray(int length) {
        this.length = length;
        this.unpaddedLength = length;
        re = new double[length];
        im = new double[length];
    }

    public double getAbs(int i) {
        return Math.sqrt(re[i] * re[i] + im[i] * im[i]);
    }

    /**
     * Writes the magnitudes over re and returns that same array, so the next fft() starts from
     * them unless setRe is called again. After setRe without padding, this is the caller's own
     * array, so realFFT overwrites its input.
     */
    public double[] getAbsUnsafe() {
        for (int i = 0; i < length; i++) {
            re[i] = Common$.MODULE$.fastPow((re[i] * re[i] + im[i] * im[i]), 0.5);
        }
        return re;
    }

    /**
     * Pads to the smallest power of two, at least 2, with zeros in the new slots. For example,
     * 1000 becomes 1024 and 1 becomes 2. Lengths that are already powers of two keep their arrays.
     */
    private void fitPowerOf2() {
        int newLen = 1;
        do {
            newLen *= 2;
        } while (newLen < length);

        if (newLen != length) {
            ComplexArray ret = new ComplexArray(newLen);

            for (int i = 0; i < length; i++) {
                ret.re[i] = re[i];
                ret.im[i] = im[i];
            }
            re = ret.re;
            im = ret.im;
        }
        length = newLen;
    }

    public void fft() {
        fitPowerOf2();
        // The FFT tables are rebuilt only when the padded size changes.
        if (fft == null || fft.getN() != length) {
            fft = new FFT(length);
        }
        fft.fft(re, im);
    }

    public double[] realFFT(double[] in) {
        setRe(in);
        fillImZero();
        fft();
        return getAbsUnsafe();
    }

    public void setRe(double[] re) {
        // After fft() this length is the padded one; the next input may match it or the length given.
        if (length != re.length && unpaddedLength != re.length) {
            throw new IllegalArgumentException("ComplexArray: re of wrong data length");
        }
        length = re.length;
        this.re = re;
    }

    public void fillImZero() {
        Arrays.fill(im, 0);
    }

}
