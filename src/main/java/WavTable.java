/**
 * Lazily created shared table of sound resource paths, each paired with its MIME type; getInstance
 * builds it on the first call.
 */
public final class WavTable {
	public static WavTable instance = null;
	public String[][] wavFiles = { {"/wav_lightning.wav","audio/x-wav"},{"/wav_arcane.wav","audio/x-wav"}, {"/wav_ice.wav","audio/x-wav"}
	, {"/wav_redfire.wav","audio/x-wav"}, {"/wav_wind.wav","audio/x-wav"}, {"/wav_tree.wav","audio/x-wav"}};

	private WavTable() {
	}

	public static WavTable getInstance() {
		if (WavTable.instance == null) {
			WavTable.instance = new WavTable();
		}
		return WavTable.instance;
	}
}
