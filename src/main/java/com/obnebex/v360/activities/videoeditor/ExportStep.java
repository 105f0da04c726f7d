/*
 * Steps of a clip export, from configuration through cancellation or completion.
 */
package com.obnebex.v360.activities.videoeditor;

enum ExportStep {
	Configure,
	Transcode,
	Download,
	Finish,
	Cancel,
	Done
}
