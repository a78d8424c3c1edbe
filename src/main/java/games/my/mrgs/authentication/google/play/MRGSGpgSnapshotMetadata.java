package games.my.mrgs.authentication.google.play;

/**
 * A saved game as listed: its file name.
 */
public class MRGSGpgSnapshotMetadata {

    private final String fileName;

    public MRGSGpgSnapshotMetadata(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
