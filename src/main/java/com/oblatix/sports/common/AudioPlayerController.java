/*
 * Drives two MediaPlayers together: a main player passed in by the caller, and a URI player
 * created on first use. play() either plays the main track at full volume, or starts preparing the
 * URI source and mutes the main track so it keeps running silently under the URI audio. usingUri
 * records whether the URI player is in use, and seekTo() and start() only touch that player while
 * it is set. seekTo(), start() and isPlaying() call mainPlayer without a null check, so it must be
 * non-null.
 */
package com.oblatix.sports.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

public class AudioPlayerController {

	public MediaPlayer mainPlayer;
	public MediaPlayer uriPlayer;

	public volatile boolean usingUri = false;
	Context context;

	public AudioPlayerController(MediaPlayer player, Context context) {

		mainPlayer = player;
		this.context = context;
	}

	public void pauseAll() {
		if (mainPlayer != null)
			if (mainPlayer.isPlaying())
				mainPlayer.pause();
		if (uriPlayer != null)
			if (uriPlayer.isPlaying())
				uriPlayer.pause();
	}

	public void seekTo(long position) {
		mainPlayer.seekTo((int) position);

		if (uriPlayer != null && usingUri == true) {
			uriPlayer.seekTo((int) position);
		}
	}

	public void play(long seq, Uri alarmUri) {
		if (mainPlayer != null) {

			if (alarmUri == null) {
				usingUri = false;
				mainPlayer.setVolume(1, 1);
			} else {
				usingUri = true;
				// prepareUri() clears usingUri if loading the source fails, so the flag is read
				// again here to decide whether the main track stays audible.
				prepareUri(alarmUri);
				if (usingUri)
					mainPlayer.setVolume(0, 0);
				else
					mainPlayer.setVolume(1, 1);
			}

			// A main track that is already playing keeps its position, and seq is then ignored.
			if (!mainPlayer.isPlaying()) {
				mainPlayer.start();
				mainPlayer.seekTo((int) seq);
			}
		}
	}

	public void prepareUri(Uri voiceAlarm) {

		if (voiceAlarm != null) {
			try {
				if (uriPlayer == null) {
					// created unprepared so that prepareAsync is valid and onPrepared fires
					uriPlayer = new MediaPlayer();
					uriPlayer.setDataSource(context, voiceAlarm);
					uriPlayer
							.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mediaPlayer) {
									// This listener is attached only when the player is created,
									// so each source prepared later is expected to start through
									// it too.
									uriPlayer.start();
								}
							});
					uriPlayer.prepareAsync();
				} else {
					// A playing URI player is stopped and reset before the new source is set.
					if (uriPlayer.isPlaying())
						uriPlayer.stop();
					uriPlayer.reset();
					uriPlayer.setDataSource(context, voiceAlarm);
					uriPlayer.prepareAsync();
				}
				usingUri = true;
			} catch (Exception e) {
				// Any failure from setDataSource or prepareAsync lands here, leaving the main
				// track audible on the next volume choice.
				usingUri = false;
				e.printStackTrace();
			}
		}
	}

	public void start() {
		mainPlayer.start();
		if (uriPlayer != null && usingUri == true) {
			uriPlayer.start();
		}
	}

	public boolean isPlaying() {
		return mainPlayer.isPlaying();
	}
}
