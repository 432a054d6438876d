/*
 * A compact audio player view, built in code with Anko: title and subtitle, elapsed and total
 * time, a seek bar, and a row with link, previous, play/pause, next and playlist buttons. It binds
 * to one AudioPlayerPlaylist and mirrors the shared AudioPlayer only while AudioPlayer.playlistId
 * equals that playlist's id. Otherwise it shows the playlist's first track as a preview, and its
 * buttons start that playlist instead. onBind registers AudioPlayer listeners once per binding,
 * guarded by didSetAudioPlayerListeners; onUnbind removes them. Until onUnbind runs, AudioPlayer
 * keeps calling into this view.
 */
package com.selvalia.timesquare.customviews

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import com.selvalia.timesquare.R
import com.selvalia.timesquare.models.AudioPlayerTrack
import com.selvalia.timesquare.utils.AudioPlayer
import com.selvalia.timesquare.utils.AudioPlayerPlaylist

import nl.selvalia.selvalia_extensions.font
import nl.selvalia.selvalia_extensions.color
import nl.selvalia.selvalia_extensions.startActivityIfFound
import nl.selvalia.selvalia_extensions.webIntent

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.padding
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.textColor
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.seekBar
import org.jetbrains.anko.imageView
import org.jetbrains.anko.view

/**
 * All lateinit views are assigned in the constructor, so they exist before any bind, click or
 * AudioPlayer callback touches them.
 */
class AudioPlayerView: _LinearLayout {

    /**
     * Makes setAudioPlayerListener and removeAudioPlayerListener idempotent: listeners are added
     * at most once per binding, and removing without a prior add does nothing.
     */
    private var didSetAudioPlayerListeners: Boolean = false
    /**
     * Null until the first onBind; while null, isSamePlaylistAsPlaying is false and every button
     * handler finds no track and does nothing.
     */
    private var audioPlayerPlaylist: AudioPlayerPlaylist? = null
    lateinit var playImageView: ImageView
    lateinit var previousImageView: ImageView
    lateinit var nextImageView: ImageView
    lateinit var linkImageView: ImageView
    lateinit var playlistImageView: ImageView
    lateinit var titleTextView: TextView
    lateinit var subtitleTextView: TextView
    lateinit var progressSeekBar: SeekBar
    lateinit var elapsedTimeTextView: TextView
    lateinit var durationTextView: TextView

    constructor(context: Context): super(context) {
        verticalPadding = context.dip(16)
        backgroundColorResource = R.color.mediaitem_text_background

        layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)

        verticalLayout {

            titleTextView = textView {
                horizontalPadding = context.dip(8)
                textColor = Color.WHITE
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER
                typeface = context.font(R.font.montserrat_semibold)
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                textSize = 16f
                text = ""
            }.lparams(matchParent, wrapContent)

            subtitleTextView = textView {
                horizontalPadding = context.dip(8)
                textColor = Color.WHITE
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER
                typeface = context.font(R.font.montserrat_medium)
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                textSize = 14f
                text = ""
            }.lparams(matchParent, wrapContent)

            linearLayout {

                horizontalPadding = context.dip(16)

                // Both time labels take weight 1 with width 0, so each gets half of the row:
                // elapsed time sits at the left edge and duration at the right.
                elapsedTimeTextView = textView {
                    textColor = Color.WHITE
                    gravity = Gravity.LEFT
                    textSize = 12f
                    // Placeholder text until updateTimeViews or onAudioPlayerError writes
                    // AudioPlayer.timeToString values.
                    text = "00:00"
                }.lparams(0, wrapContent, 1f)

                durationTextView = textView {
                    textColor = Color.WHITE
                    gravity = Gravity.RIGHT
                    textSize = 12f
                    text = "00:00"
                }.lparams(0, wrapContent, 1f)

            }.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                bottomMargin = context.dip(4)
            }

            progressSeekBar = seekBar {
                isFocusable = false
                // MULTIPLY tints the progress track, while SRC_ATOP recolours the thumb but keeps
                // its shape; updateDesign reapplies the same two modes with a custom colour.
                progressDrawable.setColorFilter(context.color(R.color.festivalYellow), PorterDuff.Mode.MULTIPLY)
                thumb.setColorFilter(context.color(R.color.festivalYellow), PorterDuff.Mode.SRC_ATOP)
            }.lparams(matchParent, wrapContent)

            linearLayout {

                // Opens the link of the current or first track through linkPressed.
                linkImageView = imageView {
                    setColorFilter(Color.WHITE)
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    imageResource = R.drawable.ic_social_spotify
                }.lparams(context.dip(32), context.dip(32))

                // Weighted spacers keep the playback controls centered
                view().layoutParams = LinearLayout.LayoutParams(0, 1, 1f)

                linearLayout {

                    gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL

                    previousImageView = imageView {
                        setColorFilter(Color.WHITE)
                        scaleType = ImageView.ScaleType.CENTER_CROP
                        padding = context.dip(8)
                        imageResource = R.drawable.ic_audio_player_previous
                    }.lparams(context.dip(32), context.dip(32))

                    playImageView = imageView {
                        setColorFilter(Color.WHITE)
                        scaleType = ImageView.ScaleType.CENTER_CROP
                        imageResource = R.drawable.ic_audio_player_play
                    }.lparams(context.dip(32), context.dip(32)) {
                        horizontalMargin = context.dip(24)
                    }

                    nextImageView = imageView {
                        setColorFilter(Color.WHITE)
                        scaleType = ImageView.ScaleType.CENTER_CROP
                        padding = context.dip(8)
                        imageResource = R.drawable.ic_audio_player_next
                    }.lparams(context.dip(32), context.dip(32))

                }.layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent)

                // Matches the first spacer; with equal weights the two split the free width
                // evenly, so the nested control group stays centred between the link and playlist
                // icons.
                view().layoutParams = LinearLayout.LayoutParams(0, 1, 1f)

                playlistImageView = imageView {
                    setColorFilter(Color.WHITE)
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    imageResource = R.drawable.ic_audio_player_playlist
                }.lparams(context.dip(32), context.dip(32))

            }.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                verticalMargin = context.dip(12)
                horizontalMargin = context.dip(12)
            }


        }.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)

        playImageView.setOnClickListener {
            playPausePressed()
        }

        previousImageView.setOnClickListener {
            previousPressed()
        }

        nextImageView.setOnClickListener {
            nextPressed()
        }

        linkImageView.setOnClickListener {
            linkPressed()
        }

        // Dragging only moves the elapsed label; the actual seek is sent once, on release.
        progressSeekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {

            // Last position the user dragged to, applied in onStopTrackingTouch.
            private var seekedToProgress = 0

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress set in code by updateTimeViews arrives with fromUser false, so it
                // neither overwrites the seek target nor rewrites the label here.
                if (fromUser) {
                    seekedToProgress = progress
                    elapsedTimeTextView.text = AudioPlayer.timeToString(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // A touch that does not move the thumb reports no progress change, so the target
                // starts at the current position.
                seekedToProgress = seekBar?.progress ?: 0
                // When another playlist is active, this loads this playlist's first track into
                // AudioPlayer and pauses it at once. The seek on release still only runs if
                // AudioPlayer then reports this playlist.
                if (isSamePlaylistAsPlaying().not()) {
                    val firstTrack = audioPlayerPlaylist?.audioPlayerTracks?.firstOrNull()
                    firstTrack?.let {
                        AudioPlayer.playPauseTrack(it)
                        AudioPlayer.pause()
                    }
                } else {
                    if (AudioPlayer.isPlaying) {
                        // Playback resumes after the seek only when AudioPlayer reports
                        // isSecretivelyPaused, so this pause(true) is paired with the check in
                        // onStopTrackingTouch.
                        AudioPlayer.pause(true)
                    }
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // A release while another playlist is active sends no seek; the moved thumb is
                // replaced by the next time update.
                if (isSamePlaylistAsPlaying().not()) {
                    return
                }
                // With no current track, no seek is sent and nothing resumes.
                AudioPlayer.currentTrack?.let {
                    AudioPlayer.seekTo(seekedToProgress)
                    if (AudioPlayer.isSecretivelyPaused) {
                        AudioPlayer.play()
                    }
                }
            }
        })
    }

    /**
     * Rebinds the stored playlist, for example after onUnbind, so the views repaint from
     * AudioPlayer's current state; does nothing if the view was never bound.
     */
    fun onBind() {
        this.audioPlayerPlaylist?.let {
            onBind(it)
        }
    }

    fun onBind(audioPlayerPlaylist: AudioPlayerPlaylist) {

        // Unbinding first clears the guard flag; without it, a second bind would return early in
        // setAudioPlayerListener and leave the old playlist's texts on screen.
        this.onUnbind()

        this.audioPlayerPlaylist = audioPlayerPlaylist
        this.setAudioPlayerListener()

    }

    fun onUnbind() {
        this.removeAudioPlayerListener()
    }

    /**
     * Pause is shown only when this playlist is the active one and AudioPlayer is playing; a
     * preview always shows play.
     */
    private fun updatePlayPauseButton() {
        val isSamePlaylist = isSamePlaylistAsPlaying()
        if (isSamePlaylist.not())  {
            playImageView.imageResource = R.drawable.ic_audio_player_play
        } else if (AudioPlayer.isPlaying) {
            playImageView.imageResource = R.drawable.ic_audio_player_pause
        } else {
            playImageView.imageResource = R.drawable.ic_audio_player_play
        }
    }

    /**
     * For the active playlist this toggles the current track; otherwise it starts the bound
     * playlist's first track. An empty or missing track list does nothing.
     */
    private fun playPausePressed() {
        val isSamePlaylist = isSamePlaylistAsPlaying()
        if (isSamePlaylist) {
            AudioPlayer.playPauseCurrentTrack()
        } else {
            val firstTrack = audioPlayerPlaylist?.audioPlayerTracks?.firstOrNull()
            firstTrack?.let {
                AudioPlayer.playPauseTrack(it)
            }
        }
    }

    /**
     * The preview always shows the first track, so previous has no meaning until this playlist is
     * active.
     */
    private fun previousPressed() {
        val isSamePlaylist = isSamePlaylistAsPlaying()
        if (isSamePlaylist == false)  {
            return
        }

        if (AudioPlayer.hasPreviousTrack()) {
            AudioPlayer.playPreviousTrack()
        }
    }

    /**
     * For an inactive playlist, next starts the track after the previewed first one. For example,
     * with three tracks it plays tracks[1]; with one track it does nothing.
     */
    private fun nextPressed() {
        val isSamePlaylist = isSamePlaylistAsPlaying()
        if (isSamePlaylist)  {
            if (AudioPlayer.hasNextTrack()) {
                AudioPlayer.playNextTrack()
            }
        } else {
            val playlist = this.audioPlayerPlaylist?.audioPlayerTracks
            playlist?.let {
                if (it.size > 1) {
                    AudioPlayer.playPauseTrack(it[1])
                }
            }
        }
    }

    /**
     * Prefers AudioPlayer.currentTrack when this playlist is active, and falls back to the first
     * track when it is not or when currentTrack is null.
     */
    private fun linkPressed() {
        val currentTrack = if (isSamePlaylistAsPlaying()) {
            AudioPlayer.currentTrack
        } else {
            null
        } ?: this.audioPlayerPlaylist?.audioPlayerTracks?.firstOrNull()

        currentTrack?.let {
            context.startActivityIfFound(webIntent(it.linkUrl))
        }
    }

    /**
     * Registers the four callbacks, then paints the initial state: the first track at time 0 for
     * an inactive playlist, the current track at AudioPlayer.elapsedTime for the active one, and
     * otherwise cleared views.
     */
    fun setAudioPlayerListener() {
        if (this.didSetAudioPlayerListeners) {
            return
        }

        AudioPlayer.addOnStateChangeListener(this::onAudioPlayerStateChanged)
        AudioPlayer.addOnTrackChangeListener(this::onAudioPlayerTrackChanged)
        AudioPlayer.addOnTimeChangeListener(this::onAudioPlayerTimeChanged)
        AudioPlayer.addOnErrorListener(this::onAudioPlayerError)
        // Sets the play/pause icon right away instead of waiting for the next state event.
        onAudioPlayerStateChanged()

        var didSetTrack = false

        if (isSamePlaylistAsPlaying().not()) {
            val firstTrack = audioPlayerPlaylist?.audioPlayerTracks?.firstOrNull()
            firstTrack?.let {
                didSetTrack = true
                updateViewsWithTrack(it)
                // A preview starts at 0 out of the track's own duration.
                updateTimeViews(0, it.duration)
            }
        }

        if (!didSetTrack && this.isSamePlaylistAsPlaying()) {
            AudioPlayer.currentTrack?.let {
                didSetTrack = true
                updateViewsWithTrack(it)
                // Resumes the display at the player's position instead of 0.
                updateTimeViews(AudioPlayer.elapsedTime, it.duration)
            }
        }

        // No track could be shown; the texts of an earlier binding are cleared here, as
        // onAudioPlayerError only clears them when this playlist is the playing one.
        if (!didSetTrack) {
            updateTimeViews(0, 0)
            titleTextView.text = ""
            subtitleTextView.text = ""
            onAudioPlayerError()
        }

        // Set last, so an early return above never leaves the flag set without registered
        // listeners.
        this.didSetAudioPlayerListeners = true
    }

    /**
     * Removes the same four callbacks that setAudioPlayerListener adds; the flag check skips
     * removal when nothing was added.
     */
    fun removeAudioPlayerListener() {
        if (!this.didSetAudioPlayerListeners) {
            return
        }
        AudioPlayer.removeOnStateChangeListener(this::onAudioPlayerStateChanged)
        AudioPlayer.removeOnTrackChangeListener(this::onAudioPlayerTrackChanged)
        AudioPlayer.removeOnTimeChangeListener(this::onAudioPlayerTimeChanged)
        AudioPlayer.removeOnErrorListener(this::onAudioPlayerError)

        this.didSetAudioPlayerListeners = false
    }

    /**
     * Runs for every state change, whatever the playlist; updatePlayPauseButton itself decides
     * whether this playlist counts.
     */
    internal fun onAudioPlayerStateChanged() {
        updatePlayPauseButton()
    }

    /**
     * Track changes of other playlists are ignored, so a preview keeps showing its first track.
     */
    internal fun onAudioPlayerTrackChanged(track: AudioPlayerTrack) {
        val isSamePlaylist = isSamePlaylistAsPlaying()
        if (isSamePlaylist) {
            updateViewsWithTrack(track)
        }
    }

    internal fun onAudioPlayerTimeChanged(timeElapsed: Int, totalTime: Int) {
        val isSamePlaylist = isSamePlaylistAsPlaying()
        if (isSamePlaylist) {
            updateTimeViews(timeElapsed, totalTime)
        }
    }

    /**
     * Clears texts and times only when the error belongs to this playlist; other views keep their
     * previews.
     */
    internal fun onAudioPlayerError() {
        if (isSamePlaylistAsPlaying().not()) {
            return
        }
        titleTextView.text = ""
        subtitleTextView.text = ""
        elapsedTimeTextView.text = AudioPlayer.timeToString(0)
        durationTextView.text = AudioPlayer.timeToString(0)
    }

    /**
     * A view with no bound playlist never counts as playing; otherwise only the ids are compared.
     */
    private fun isSamePlaylistAsPlaying(): Boolean {
        if (this.audioPlayerPlaylist == null) {
            return false
        }
        if (AudioPlayer.playlistId == this.audioPlayerPlaylist?.audioPlayerPlaylistId) {
            return true
        }
        return false
    }

    /**
     * A total of zero or less resets the bar and both labels to zero. Otherwise, for example
     * elapsed 30 and total 180, max becomes 180 and progress 30. Max is set first because SeekBar
     * clamps progress to its current max.
     */
    private fun updateTimeViews(timeElapsed: Int, totalTime: Int) {
        if (totalTime <= 0) {
            progressSeekBar.progress = 0
            elapsedTimeTextView.text = AudioPlayer.timeToString(0)
            durationTextView.text = AudioPlayer.timeToString(0)
            return
        }

        if (progressSeekBar.max != totalTime) {
            progressSeekBar.max = totalTime
        }
        progressSeekBar.progress = timeElapsed
        elapsedTimeTextView.text = AudioPlayer.timeToString(timeElapsed)
        durationTextView.text = AudioPlayer.timeToString(totalTime)
    }

    /**
     * The bar is reset to 0 out of the track's duration; a following updateTimeViews call or time
     * event moves it on.
     */
    private fun updateViewsWithTrack(track: AudioPlayerTrack) {
        titleTextView.text = track.title
        subtitleTextView.text = track.subtitle
        progressSeekBar.max = track.duration
        progressSeekBar.progress = 0

        val hasNextTrack: Boolean
        val hasPreviousTrack: Boolean

        // The active playlist asks AudioPlayer for neighbours. A preview has no previous track,
        // and it has a next one only when the list holds more than one track; a null track list
        // counts as none.
        if (isSamePlaylistAsPlaying()) {
            hasNextTrack = AudioPlayer.hasNextTrack()
            hasPreviousTrack = AudioPlayer.hasPreviousTrack()
        } else {
            val playlist = this.audioPlayerPlaylist?.audioPlayerTracks
            hasPreviousTrack = false
            hasNextTrack = playlist?.let {
                it.size > 1
            } ?: kotlin.run { false }
        }

        // Unavailable buttons are dimmed to half opacity but stay clickable; their handlers do the
        // availability checks themselves.
        previousImageView.alpha = if (hasPreviousTrack) 1f else 0.5f
        nextImageView.alpha = if (hasNextTrack) 1f else 0.5f
    }

    /**
     * Overrides the colours and fonts set in the constructor; the seek bar keeps the same MULTIPLY
     * and SRC_ATOP pairing as in the constructor.
     */
    fun updateDesign(titleColor: Int, titleFont: Typeface,
                     subtitleColor: Int, subtitleFont: Typeface,
                     progressBarColor: Int) {

        titleTextView.textColor = titleColor
        titleTextView.typeface = titleFont

        subtitleTextView.textColor = subtitleColor
        subtitleTextView.typeface = subtitleFont

        progressSeekBar.progressDrawable.setColorFilter(progressBarColor, PorterDuff.Mode.MULTIPLY)
        progressSeekBar.thumb.setColorFilter(progressBarColor, PorterDuff.Mode.SRC_ATOP)

    }

}
