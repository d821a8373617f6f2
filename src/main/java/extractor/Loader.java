package extractor;

import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.TrackOutput;

/**
 * Receives the tracks and the seek map an extractor finds.
 */
public interface Loader {
    TrackOutput track(int id, int type);

    void seekMap(SeekMap seekMap);
}
