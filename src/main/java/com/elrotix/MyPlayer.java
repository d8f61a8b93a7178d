/*
 * Plays an audio file by decoding it on its own thread: MediaExtractor reads compressed samples,
 * MediaCodec decodes them and AudioTrack plays the 16-bit PCM result. play either starts a thread
 * that runs setup, the playback loop and then reset, or wakes a paused loop; pause and stop only
 * change fields that the loop reads between buffers. Because reset clears the data source when a
 * thread ends, setDataSource has to be called again before each new play. Error callbacks are
 * posted through a Handler to the creating thread, while position and completion callbacks run on
 * the decoding thread.
 */
package com.elrotix;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;

import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class MyPlayer implements Runnable {

    AudioTrack audioTrack;
    MediaCodec mediaCodec;
    /**
     * Created in setup and released and nulled in reset.
     */
    MediaExtractor mediaExtractor;

    /**
     * Bound to the creating thread's looper, so the player must be constructed on a thread that
     * has one, such as the main thread.
     */
    private Handler handler = new Handler();
    private String dataSource;
    /**
     * Microseconds, as MediaExtractor reports sample times; getCurrentPosition and getDuration
     * divide by 1000 to give milliseconds.
     */
    private long position;
    private long duration;
    // Volatile: set from the caller's thread and read by the decoding loop.
    private volatile PlayerState state = PlayerState.STOPPED;
    /**
     * Cleared by stop; the loop checks it once per pass, so a stop takes effect only after the
     * current buffer.
     */
    private volatile boolean keepPlaying = false;
    private Events eventListener;
    /**
     * Microseconds to seek to once setup finishes, filled by play from milliseconds, e.g. 90000 ms
     * becomes 90,000,000 microseconds.
     */
    private long onStartSeekTo = 0;

    public MyPlayer() {
        reset();
    }

    public int getCurrentPosition() {
        return (int) (position / 1000);
    }

    public int getDuration() {
        return (int) (duration / 1000);
    }

    public void setEventsListener(Events eventListener) {
        this.eventListener = eventListener;
    }

    public void setDataSource(String path) {
        dataSource = path;
    }

    public interface Events {
        void onStart(int duration);

        void onPositionUpdate(int position, int duration);

        void onPlaybackCompleted();

        void onPlay();

        void onError(String errorMsg);
    }

    private void onError(final String msg) {
        if (eventListener != null) {
            handler.post(new Runnable() {
                public void run() {
                    eventListener.onError(msg);
                }
            });
        }
    }

    public void stop() {
        keepPlaying = false;
        // A paused thread waits in playback(). Woken as playing, it ends and runs reset(), and
        // isPlaying() holds until then.
        if (state == PlayerState.PAUSED) {
            play(0);
        }
    }

    public boolean isPlaying() {
        return state == PlayerState.PLAYING;
    }

    public void seek(long position) {
        if (mediaExtractor != null) {
            // Lands on the nearest sync sample, so the resulting position can differ from the one
            // asked for; does nothing before setup creates the extractor.
            mediaExtractor.seekTo(position, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        }
    }


    /**
     * Only a playing thread pauses; a stopped player has none to wake later.
     */
    public void pause() {
        if (state == PlayerState.PLAYING) {
            state = PlayerState.PAUSED;
        }
    }

    /**
     * Synchronized so notify holds the monitor the loop waits on. playback holds this same monitor
     * for its whole loop and releases it only inside wait, so a call while a thread is decoding
     * blocks until that thread pauses or ends. With no data source nothing happens in any state.
     */
    public synchronized void play(int startPos) {
        if (dataSource != null) {
            if (state == PlayerState.STOPPED) {
                keepPlaying = true;
                state = PlayerState.PLAYING;
                // The start position is set before the thread starts, as setup reads it there.
                onStartSeekTo = startPos * 1000L;
                Thread thread = new Thread(this);
                thread.start();
            } else if (state == PlayerState.PAUSED) {
                state = PlayerState.PLAYING;
                notify();
            }
        }
    }

    @Override
    public void run() {
        // reset runs even when setup returns false, so state returns to stopped either way.
        if (setup()) {
            playback();
        }
        reset();
    }

    private boolean setup() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(dataSource);
        } catch (IOException e) {
            e.printStackTrace();
            onError(e.toString());
            return false;
        }
        // Only track 0 is read; its sample rate and channel count shape the AudioTrack, and its
        // duration in microseconds fills duration.
        MediaFormat mediaFormat = mediaExtractor.getTrackFormat(0);
        String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
        int sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        duration = mediaFormat.getLong(MediaFormat.KEY_DURATION);

        mediaCodec = null;
        try {
            mediaCodec = MediaCodec.createDecoderByType(mime);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mediaCodec == null) {
            onError("MediaCodec is null.");
            return false;
        }
        mediaCodec.configure(mediaFormat, null, null, 0);
        mediaCodec.start();

        // More than one channel plays as stereo, one as mono; the buffer is the smallest the
        // platform allows for that format.
        int minBuffer = AudioTrack.getMinBufferSize(
                sampleRate,
                channelCount > 1 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                sampleRate,
                channelCount > 1 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                minBuffer,
                AudioTrack.MODE_STREAM);
        audioTrack.play();

        mediaExtractor.selectTrack(0);

        // A start of 0 still seeks, to the beginning; the value is then cleared so it does not
        // carry into a later thread.
        if (onStartSeekTo >= 0) {
            seek(onStartSeekTo);
            onStartSeekTo = 0;
        }

        return true;
    }

    private void reset() {
        Utilities.log("resetting MyPlayer");
        // Each resource is released only if present, so this also runs after a setup that stopped
        // partway.
        if (mediaCodec != null) {
            mediaCodec.stop();
            mediaCodec.release();
            mediaCodec = null;
        }
        if (audioTrack != null) {
            audioTrack.flush();
            audioTrack.release();
            audioTrack = null;
        }
        if (mediaExtractor != null) {
            mediaExtractor.release();
            mediaExtractor = null;
        }
        dataSource = null;
        duration = 0;
        position = 0;
        // Last, so that a caller waiting for it to stop sets the next dataSource after this clears it.
        state = PlayerState.STOPPED;
    }

    /**
     * Each pass feeds one compressed sample into the decoder and takes at most one decoded buffer
     * out, waiting up to 50 ms for each. The loop ends when keepPlaying is cleared, when no input
     * buffer frees up within the timeout, when the extractor has no next sample, or right after
     * end of stream is queued.
     */
    synchronized private void playback() {
        boolean isEOS = false;
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
        ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
        long timeoutUs = 50000;
        while (keepPlaying) {
            if (state == PlayerState.PAUSED) {
                try {
                    // Waiting releases this monitor, which is what lets play take it to call
                    // notify.
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            int inputBufIndex = mediaCodec.dequeueInputBuffer(timeoutUs);
            if (inputBufIndex >= 0) {
                ByteBuffer dstBuf = inputBuffers[inputBufIndex];
                int sampleSize = mediaExtractor.readSampleData(dstBuf, 0);
                // A negative size means the samples are used up: an empty buffer flagged
                // end-of-stream is queued to let the decoder flush.
                if (sampleSize < 0) {
                    sampleSize = 0;
                    isEOS = true;
                } else {
                    long newPosition = mediaExtractor.getSampleTime();
                    // only notify when the whole-second position changes
                    boolean updateUI = (((newPosition / 1000 / 1000) - (position / 1000 / 1000)) != 0);
                    position = newPosition;
                    if (eventListener != null && updateUI) {
                        eventListener.onPositionUpdate(getCurrentPosition(), getDuration());
                    }
                }
                // The time passed is the sample time just read, or at end of stream the last one
                // seen.
                mediaCodec.queueInputBuffer(inputBufIndex, 0, sampleSize, position, isEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                if (!isEOS && !mediaExtractor.advance()) {
                    break;
                }
            } else {
                break;
            }

            int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, timeoutUs);
            if (outputBufferIndex >= 0) {
                ByteBuffer buffer = outputBuffers[outputBufferIndex];
                // The decoded bytes are copied out before the buffer goes back to the codec; in
                // stream mode write blocks while the AudioTrack buffer is full, which paces the
                // loop to playback speed.
                byte[] outData = new byte[bufferInfo.size];
                buffer.get(outData);
                if (outData.length > 0) {
                    audioTrack.write(outData, 0, outData.length);
                }
                buffer.clear();
                mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // The codec can replace its output buffer array, so the cached one is fetched
                // again before the next index is used.
                outputBuffers = mediaCodec.getOutputBuffers();
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat mediaFormat = mediaCodec.getOutputFormat();
                Utilities.log("output format has changed to " + mediaFormat);
            } else {
                Utilities.log("mediaCodec.dequeueOutputBuffer returned " + outputBufferIndex);
            }

            // Completion is reported as soon as end-of-stream input is queued and this pass's
            // output step is done.
            if (isEOS) {
                if (eventListener != null) {
                    eventListener.onPlaybackCompleted();
                }
                break;
            }
        }
    }

    public enum PlayerState {
        STOPPED,
        PLAYING,
        PAUSED
    }

}
