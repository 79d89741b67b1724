package com.cydalin.jerrybrothers.service;

import com.cydalin.libffmpeg.i_2;

class InitHandler implements i_2 {
	
	final VideoCreationService service;
	boolean ready;
	
	InitHandler(VideoCreationService service) {
		this.service = service;
		ready = false;
	}
	
	@Override
	public void b() { }

	@Override
	public void a() {
		service.ffmpegAvailable = ready;
	}

	@Override
	public void onSuccess() {
		ready = true;
	}

}
