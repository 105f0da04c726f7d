/*
 * States the video editor moves through during playback, arming and recording.
 */
package com.obnebex.v360.activities.videoeditor;

public enum EditorState {
	Initialized,
	Ready,
	PlayingClip,
	PlayingFullVideo,
	Recording,
	Prepared,
	Stopped
}
