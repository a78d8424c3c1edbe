package games.my.mrgs.authentication.google.play;

/**
 * A saved game as loaded: its data.
 */
public class MRGSGpgSnapshot {

    private final byte[] data;

    public MRGSGpgSnapshot(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
