/*
 * Reads a little-endian 16-bit PCM WAV and scales its samples to doubles. It passes them through
 * one SoundStretcher a second of samples at a time, keeping only the first stretcher.length values
 * of each returned buffer. It writes the joined result with the input's format, then prints the
 * duration, sample count and strongest frequency of both signals, and the run time. The same
 * stretcher instance is reused for every chunk, in order.
 */
import com.evtelix.soundlab.ComplexArray;
import com.evtelix.soundlab.stretcher.SoundStretcher;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.teldavo.util.SizeUtil;

/**
 * Stretches a mono 16-bit PCM WAV file one second at a time and prints what it measured.
 * After mvn -B package: java -cp target/classes example/StretchWav.java IN.wav OUT.wav FACTOR
 */
public class StretchWav {
    public static void main(String[] args) throws Exception {
        // The pattern accepts unsigned decimals such as 2, 1.5 or .5, so signs and exponents never
        // reach parseDouble.
        if (args.length != 3 || !args[2].matches("\\d*\\.?\\d+")) {
            System.err.println("usage: java -cp target/classes example/StretchWav.java IN.wav OUT.wav FACTOR");
            System.exit(2);
        }
        long before = System.currentTimeMillis();
        double factor = Double.parseDouble(args[2]);

        AudioInputStream in = AudioSystem.getAudioInputStream(new File(args[0]));
        AudioFormat format = in.getFormat();
        double fs = format.getSampleRate();
        ByteBuffer bytes = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
        // An odd trailing byte is dropped by the halving.
        double[] input = new double[bytes.capacity() / 2];
        for (int i = 0; i < input.length; i++) {
            // Dividing by 32768 maps -32768..32767 onto [-1, 1).
            input[i] = bytes.getShort() / 32768.0;
        }

        SoundStretcher stretcher = new SoundStretcher();
        double[] output = new double[0];
        // At 44100 Hz each chunk is 44100 samples; the last chunk holds whatever remains.
        int second = (int) fs;
        for (int at = 0; at < input.length; at += second) {
            try {
                double[] out = stretcher.stretch(Arrays.copyOfRange(input, at, Math.min(at + second, input.length)), fs, factor);
                output = Arrays.copyOf(output, output.length + stretcher.length);
                System.arraycopy(out, 0, output, output.length - stretcher.length, stretcher.length);
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            }
        }
        if (output.length == 0) {
            return;
        }

        ByteBuffer outBytes = ByteBuffer.allocate(output.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (double sample : output) {
            outBytes.putShort((short) Math.round(sample * 32768));
        }
        // The frame count equals the sample count only because the format is taken as mono 16-bit.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(outBytes.array()), format, output.length),
                AudioFileFormat.Type.WAVE, new File(args[1]));

        print("input", input, fs);
        print("output", output, fs);
        System.out.println("took " + SizeUtil.elapsedTime(before));
    }

    static void print(String name, double[] samples, double fs) {
        // This is the largest power of two not above the length, capped at 32768: 100000 samples
        // give 32768, and 1000 give 512.
        int n = Integer.highestOneBit(Math.min(samples.length, 1 << 15));
        double[] abs = new ComplexArray(n).realFFT(Arrays.copyOf(samples, n));
        int peak = 0;
        // Only bins below n / 2 are searched because a real signal's spectrum mirrors above that;
        // bin i stands for i * fs / n Hz.
        for (int i = 1; i < n / 2; i++) {
            if (abs[i] > abs[peak]) peak = i;
        }
        System.out.println(name + ": " + SizeUtil.formatTimeShort((long) (samples.length * 1000 / fs)) + ", "
                + SizeUtil.format(samples.length) + " samples, " + SizeUtil.format(peak * fs / n) + " Hz");
    }
}
