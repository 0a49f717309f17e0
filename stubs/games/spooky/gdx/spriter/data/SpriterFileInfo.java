package games.spooky.gdx.spriter.data;

/**
 * Stand-in for the Spriter library's file reference: a
 * folder id and a file id, -1 for none. Equal by both ids, so it serves as a map key.
 */
public class SpriterFileInfo {
	public int folderId = -1;
	public int fileId = -1;

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SpriterFileInfo)) {
			return false;
		}
		SpriterFileInfo other = (SpriterFileInfo) obj;
		return folderId == other.folderId && fileId == other.fileId;
	}

	@Override
	public int hashCode() {
		return 31 * folderId + fileId;
	}
}
