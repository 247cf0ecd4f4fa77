/*
 * Rewinds the media player to its start each time playback completes, so the next start plays from
 * the beginning.
 */
package com.quararia.travel;

import android.media.MediaPlayer;

final class RewindOnCompletionListener implements MediaPlayer.OnCompletionListener {
	final BarcodeScannerActivity activity;
	RewindOnCompletionListener(BarcodeScannerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCompletion(MediaPlayer mediaPlayer) {
		mediaPlayer.seekTo(0);
	}
}
