/*
 * Records whether the ffmpeg binary loaded: onSuccess sets ready, and onFinish copies it into the
 * service's ffmpegAvailable flag.
 */
package com.cydalin.jerrybrothers.service;

import com.cydalin.libffmpeg.FFmpegLoadBinaryResponseHandler;

class InitHandler implements FFmpegLoadBinaryResponseHandler {
	
	final VideoCreationService service;
	boolean ready;
	
	InitHandler(VideoCreationService service) {
		this.service = service;
		ready = false;
	}
	
	@Override
	public void onFailure() { }

	@Override
	public void onFinish() {
		service.ffmpegAvailable = ready;
	}

	@Override
	public void onSuccess() {
		ready = true;
	}

}
