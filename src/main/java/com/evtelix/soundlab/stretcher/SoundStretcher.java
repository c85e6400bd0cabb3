/*
 * Time-stretches a stream of samples: each 40 ms sequence of input is written into the output at
 * its own start scaled by sampleToUseTimes, shifted by a few samples to where it best matches the
 * signal already there, and cross-faded in. recoverState joins what the last call left over with
 * the new input, the loop places sequences, and when an index runs past either buffer saveState
 * keeps the unfinished tail for the next call. getVirtualOutput lets matching and fading read past
 * the written output by carrying on the last copied input. Only the first length values of the
 * returned array are valid.
 */
package com.evtelix.soundlab.stretcher;

/**
 * Stretch given double data
 * It's stateful. If you unable to provide the whole data at once, it manages to resume on next call.
 */
public class SoundStretcher {
    /**
     * Input index just past the last sample copied into output; after saveState it counts from the
     * start of the saved input.
     */
    private int endOfFill;
    /**
     * Output index just past the last written sequence.
     */
    private int filledTarget;
    private double[] remainingInput;
    private double[] remainingOutput;
    private double[] trueInput;
    private double[] output;

    /**
     * Number of valid samples at the front of the array stretch returns; the array itself may be
     * longer.
     */
    public int length;

    /**
     * Truncates, so 5 ms at 44100 Hz gives 220, not 220.5.
     */
    int milliToDataSize(double milli, double fs) {
        return (int) (milli / 1000 * fs);
    }


    public double[] stretch(final double[] fromInput, double fs, double sampleToUseTimes) {
        int seqSize = milliToDataSize(40, fs);

        // Two full sequences are needed, e.g. 3528 samples at 44100 Hz.
        if (fromInput.length < seqSize * 2) {
            throw new IllegalArgumentException("Too short input.");
        }

        int seekWindowSize = milliToDataSize(5, fs);
        int seekRange = milliToDataSize(3, fs);
        int overlapSize = milliToDataSize(10, fs);

        recoverState(sampleToUseTimes, fromInput);

        boolean eobReached = false;

        int nextFillEnd = 0;

        // With factor 1.5 and seqSize 1764, the sequence read at 1764 is written from output index
        // 2646.
        for (int seqStartAt = 0; seqStartAt < trueInput.length; seqStartAt += seqSize) {
            try {

                // Each chunk reads seqSize times the factor input samples, more than seqSize when
                // stretching, so chunks overlap in the input.
                final int currFillEnd = (int) (seqSize * sampleToUseTimes);

                nextFillEnd = (int) (seqStartAt * sampleToUseTimes);

                // Naive looping can't enter in the loop first time
                if (endOfFill == 0 && filledTarget == 0) {
                    // With no carried state there is nothing to match against yet, so the first
                    // chunk is copied without shift or fade.
                    System.arraycopy(trueInput, 0, output, 0, currFillEnd); // same with 1:sampleToUseTimes
                    endOfFill = currFillEnd;
                    filledTarget = currFillEnd;
                    continue;
                }

                // Picks the shift within seekRange where the new sequence best fits the carried-on
                // old signal.
                int seqOffset = findOptimalShift(seqStartAt, nextFillEnd, seekRange, seekWindowSize);


                // Enlarge output, from where the last sequence stopped if that is short of nextFillEnd
                for (int offset = Math.min(filledTarget - nextFillEnd, 0); offset < seqOffset; offset++) {
                    // Starts below zero when the last chunk ended before nextFillEnd, filling that
                    // gap and the chosen shift with continued input; indexes below filledTarget
                    // are rewritten with their own values.
                    output[nextFillEnd + offset] = getVirtualOutput(trueInput, output, endOfFill, filledTarget, nextFillEnd + offset);
                }


                // Let's make the overlapped window begin
                int i = 0;

                for (; i < currFillEnd; i++) {
                    final int producedIndex = nextFillEnd + seqOffset + i;
                    final int inputIndex = seqStartAt + i;

                    if (i < overlapSize) {
                        // Over the first overlapSize samples the weight moves linearly from old to
                        // new, e.g. at i = overlapSize/2 each counts half, which hides the seam.
                        final double old = getVirtualOutput(trueInput, output, endOfFill, filledTarget, producedIndex);
                        output[producedIndex] = trueInput[inputIndex] * ((double) i / overlapSize) + old * (1 - (double) i / overlapSize);
                    } else {
                        output[producedIndex] = trueInput[inputIndex];
                    }
                }

                // Records where this chunk ends in both buffers, so getVirtualOutput continues
                // from here.
                endOfFill = seqStartAt + currFillEnd;
                filledTarget = (nextFillEnd + seqOffset) + i;

            } catch (ArrayIndexOutOfBoundsException e) {
                // End of buffer
                System.out.println(":: Saving state...");
                // A read of trueInput or a write to output went out of range; the loop stops and
                // the tail is kept for the next call.
                saveState(seqSize, seqStartAt, nextFillEnd);
                eobReached = true;
                break;
            }
        }

        if (!eobReached) {
            // The whole input was used, so carried input and output are dropped; recoverState will
            // reset filledTarget.
            endOfFill = 0;
            remainingInput = null;
            remainingOutput = null;
        }

        length = filledTarget;

        return output;
    }

    /**
     * Ties keep the smaller offset because the comparison is strict.
     */
    private int findOptimalShift(int seqStartAt, int nextFillEnd, int seekRange, int seekWindowSize) {
        // Find what offset was best choice.
        int seqOffset = 0;
        double minDiff = Double.MAX_VALUE;
        for (int offset = 0; offset < seekRange; offset++) {

            // Sum of squared differences, not divided by the window size, between the old signal
            // shifted by offset and the start of the new sequence.
            double mse = 0;
            for (int loop = 0; loop < seekWindowSize; loop++) {
                double a = getVirtualOutput(trueInput, output, endOfFill, filledTarget, nextFillEnd + loop + offset);
                double b = trueInput[seqStartAt + loop];
                mse += (a - b) * (a - b);

            }

            if (mse < minDiff) {
                minDiff = mse;
                seqOffset = offset;
            }
        }
        return seqOffset;
    }

    private void saveState(int seqSize, int seqStartAt, int nextFillEnd) {
        // Steps the saved start back by whole sequences until it is at or before endOfFill, so the
        // input getVirtualOutput continues from is kept.
        while (endOfFill < seqStartAt) {
            seqStartAt -= seqSize;
        }

        int remainedInputLength = trueInput.length - seqStartAt;

        remainingInput = new double[remainedInputLength];

        System.arraycopy(trueInput, seqStartAt, remainingInput, 0, remainedInputLength);

        // Rebases endOfFill onto the saved input, which heads trueInput on the next call.
        endOfFill -= seqStartAt;

        // Output already written past nextFillEnd is carried so the next call can fade into it;
        // zero or less carries nothing.
        int remainedOutputLength = filledTarget - nextFillEnd;

        if (remainedOutputLength > 0) {
            remainingOutput = new double[remainedOutputLength];
            for (int index = 0; index < remainedOutputLength; index++) {
                remainingOutput[index] = getVirtualOutput(trueInput, output, endOfFill, filledTarget, index + nextFillEnd);
            }
        } else {
            remainingOutput = null;
        }

        // update
        filledTarget = nextFillEnd;
    }

    private void recoverState(double sampleToUseTimes, double[] fromInput) {
        int remainedInputLength = (remainingInput == null ? 0 : remainingInput.length);
        trueInput = new double[remainedInputLength + fromInput.length];

        if (remainedInputLength != 0) {
            System.arraycopy(remainingInput, 0, trueInput, 0, remainedInputLength);
        }
        System.arraycopy(fromInput, 0, trueInput, remainedInputLength, fromInput.length);

        int remainedOutputLength = (remainingOutput == null ? 0 : remainingOutput.length);
        // Output is sized from the joined input times the factor, with any carried output at its
        // front.
        output = new double[(int) (trueInput.length * sampleToUseTimes)];

        if (remainedOutputLength != 0) {
            System.arraycopy(remainingOutput, 0, output, 0, remainedOutputLength);
        }

        // endOfFill keeps the value rebased by saveState.
        filledTarget = remainedOutputLength;
    }

    private double getVirtualOutput(double[] trueInput, double[] output, int endOfFill, int filledTarget, int arrayIndex) {
        // Past filledTarget it reads input from endOfFill on, as if the last chunk had gone on;
        // with both at 2646, index 2700 reads trueInput[2700].
        return arrayIndex < filledTarget ? output[arrayIndex] : (trueInput[arrayIndex - filledTarget + endOfFill]);
    }

}
