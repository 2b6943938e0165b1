/*
 * Plays one sound at a time through a single MediaPlayer on the system stream. play picks the data
 * source from the string's prefix and prepares synchronously before starting. stop releases the
 * player at once if it is not playing, or otherwise through onCompletion when the current sound
 * ends. Errors in play are printed, not thrown.
 */
package raldezo.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

public final class SoundPlayer implements MediaPlayer.OnCompletionListener {
	private boolean releaseOnCompletion = false;
	private MediaPlayer player;
	public Context context;

	public SoundPlayer(Context context) {
		this.context = context;

		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_SYSTEM);
	}

	public final void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	public final void play(String sound) {
		AssetFileDescriptor fd = null;
		try {
			// The reset comes before the empty check, so an empty or null sound still stops
			// whatever was playing.
			player.reset();

			if (TextUtils.isEmpty(sound)) {
				return;
			}

			if (sound.startsWith("asset://")) {
				String assetPath = sound.substring(8);
				fd = context.getAssets().openFd(assetPath);
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			} else if (sound.startsWith("content://")) {
				player.setDataSource(context, Uri.parse(sound));
			} else if (sound.startsWith("/")) {
				player.setDataSource(sound);
			} else {
				// This is caught below, so an unsupported path is printed and nothing plays.
				throw new RuntimeException("Unsupported sound format: " + sound);
			}

			player.setOnCompletionListener(this);
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fd != null) {
				try {
					fd.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public final void stop() {
		releaseOnCompletion = true;

		if (releaseOnCompletion && player != null && !player.isPlaying()) {
			release();
		}
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		if (releaseOnCompletion) {
			release();
		}
	}

}
