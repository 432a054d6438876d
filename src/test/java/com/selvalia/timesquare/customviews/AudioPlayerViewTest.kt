/*
 * Plays festival 1's Media tab player under Robolectric's ShadowMediaPlayer, whose durations and
 * load failure are registered per track URL before launch. The test drives play, pause, seek,
 * next, previous and the move to the next track at the end, reading both the view and the
 * AudioPlayer object that the view controls.
 */
package com.selvalia.timesquare.customviews

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.selvalia.timesquare.AppTest
import com.selvalia.timesquare.R
import com.selvalia.timesquare.utils.AudioPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.IOException
import java.time.Duration

class AudioPlayerViewTest : AppTest() {

	@Test
	fun playerOfTheMediaTabPlaysTheFestivalPlaylist() {
		// The URLs must be the data sources the app hands the media player; each carries its
		// length in seconds, and the media info takes milliseconds: 214 s is 214000 ms, later
		// shown as 03:34.
		fun track(name: String, seconds: Int) = DataSource.toDataSource("http://127.0.0.1:8765/audio/$name.wav?seconds=$seconds")
		ShadowMediaPlayer.addMediaInfo(track("neon-tide", 214), ShadowMediaPlayer.MediaInfo(214 * 1000, 0))
		ShadowMediaPlayer.addMediaInfo(track("lanterns", 187), ShadowMediaPlayer.MediaInfo(187 * 1000, 0))
		// The last track can't be loaded.
		ShadowMediaPlayer.addException(track("updraft", 305), IOException("unreachable"))
		// Launch comes after the registrations so every track finds its info or exception when
		// loaded.
		launch()
		clickText("Summer Dance Forever")
		clickText("Media")
		waitForText("Doors open at noon")
		val list = findView<RecyclerView>()!!
		var position = 0
		// The player is a row further down the list; rows are scrolled into view one at a time
		// until an AudioPlayerView is shown.
		while (findView<AudioPlayerView>() == null) list.scrollToPosition(position++).also { idle() }
		val player = findView<AudioPlayerView>()!!
		assertEquals("Neon Tide", player.titleTextView.text.toString())

		player.playImageView.performClick()
		// Advancing the looper clock by 3 s gives an elapsed time of 00:03 while the play icon
		// turns to pause.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
		assertTrue(AudioPlayer.isPlaying)
		assertEquals(R.drawable.ic_audio_player_pause, shadowOf(player.playImageView.drawable).createdFromResId)
		assertEquals("00:03", player.elapsedTimeTextView.text.toString())
		assertEquals("03:34", player.durationTextView.text.toString())
		// A touch on the seek bar that does not move the thumb keeps the position.
		val seekListener = shadowOf(player.progressSeekBar).onSeekBarChangeListener
		// A touch that starts and stops without a progress change must leave AudioPlayer at 3
		// seconds.
		seekListener.onStartTrackingTouch(player.progressSeekBar)
		seekListener.onStopTrackingTouch(player.progressSeekBar)
		idle()
		assertEquals(3, AudioPlayer.elapsedTime)

		// Next changes both the view's texts and AudioPlayer.currentTrack; previous goes back to
		// the first track.
		player.nextImageView.performClick()
		idle()
		assertEquals(listOf("Lanterns", "Paper Harbour"), listOf(player.titleTextView.text.toString(), player.subtitleTextView.text.toString()))
		assertEquals("Lanterns", AudioPlayer.currentTrack?.title)
		player.previousImageView.performClick()
		idle()
		assertEquals("Neon Tide", player.titleTextView.text.toString())
		// The first click pauses, the second resumes Neon Tide from where it stopped.
		player.playImageView.performClick()
		idle()
		assertFalse(AudioPlayer.isPlaying)
		player.playImageView.performClick()
		idle()

		// At the end of a track the next one plays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(215))
		// 215 s of looper time is one second past Neon Tide's 214, so its completion moves
		// playback to Lanterns.
		assertEquals("Lanterns", player.titleTextView.text.toString())
		assertTrue(AudioPlayer.isPlaying)

		// Next from Lanterns reaches the track whose load throws: playback stops, the title is
		// emptied and the play icon returns.
		player.nextImageView.performClick()
		idle()
		assertFalse(AudioPlayer.isPlaying)
		assertEquals("", player.titleTextView.text.toString())
		assertEquals(R.drawable.ic_audio_player_play, shadowOf(player.playImageView.drawable).createdFromResId)
	}
}
