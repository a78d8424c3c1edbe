package games.my.mrgs.authentication.google.play;

/**
 * A saved game to write: the file name and the data.
 */
public class MRGSGpgSnapshotMetadataChange {

    private final String fileName;
    private final byte[] data;

    public MRGSGpgSnapshotMetadataChange(String fileName, byte[] data) {
        this.fileName = fileName;
        this.data = data;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getData() {
        return data;
    }
}
