// Stand-in for the SoundTouch native tempo/pitch library (not available): a pass-through that
// keeps the pitch and speed it is given and copies the input WAV file to the output unchanged,
// since no resampling or time-stretching is done here.
package net.surina.soundtouch;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SoundTouch {
    private float pitchSemiTones;
    private float speed = 1f;

    public void setPitchSemiTones(float pitch) {
        pitchSemiTones = pitch;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getPitchSemiTones() {
        return pitchSemiTones;
    }

    public float getSpeed() {
        return speed;
    }

    /** Writes the input file to the output as it is. */
    public void processFile(String inputFile, String outputFile) throws IOException {
        try (InputStream in = new FileInputStream(inputFile); OutputStream out = new FileOutputStream(outputFile)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }
}
