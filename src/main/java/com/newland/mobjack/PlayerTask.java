/*
 * A Runnable that calls AudioSender.playLoop on the thread that startPlayback creates.
 */
package com.newland.mobjack;

class PlayerTask implements Runnable {
	final AudioSender player;

	PlayerTask(AudioSender audioSender) {
		this.player = audioSender;
	}

	public void run() {
		this.player.playLoop();
	}
}
