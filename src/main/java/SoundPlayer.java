/*
 * Holds one MMAPI Player at a time, created by load from a bundled resource, which first releases
 * any earlier player and then realizes and prefetches the new one so play can start it with the
 * stored volume and loop count. A failed load clears working, and play and stop then do nothing
 * until a later load succeeds.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Sound player that supports both WAV and Midi sound files.
 */
public final class SoundPlayer {

	private boolean volumeSet = false;
	private boolean working = true;
	/**
	 * Level passed to VolumeControl.setLevel on every play call.
	 */
	private int volume = 50;//[0-100]    
	private Player player;
	public VolumeControl volumeControl;

	public SoundPlayer() {
	}

	//precache the sound so it is ready to be played
	public final void load(String fileName, byte type) {

		if (player != null) {
			this.release();
		}

		try {

			// Type 0 is MIDI and 1 is WAV; any other value leaves player null, so realize throws
			// and the catch clears working. Unless volumeSet is true, MIDI resets volume to 50 and
			// WAV to 100.
			switch (type) {

				//Midi
				case 0: {

					if (!volumeSet) {
						volume = 50;
					}

					this.player = Manager.createPlayer(this.getClass().getResourceAsStream(fileName),
							"audio/midi");
					break;
				}

				//WAV
				case 1: {

					if (!volumeSet) {
						volume = 100;
					}
					this.player = Manager.createPlayer(this.getClass().getResourceAsStream(fileName),
							"audio/x-wav");

					break;
				}

			}

			player.realize();
			player.prefetch();
			// getControl returns null when the player offers no volume control, which play checks
			// before setting the level.
			volumeControl = (VolumeControl) player.getControl("VolumeControl");
			working = true;

		} catch (Exception ex) {

			System.out.println(ex);
			//stop trying to play this sound
			working = false;
		}
	}

	//return whether the resources have been preloaded to memory
	public final boolean isReady() {
		if (player.getState() == Player.PREFETCHED) {
			return true;
		} else {
			return false;
		}
	}

	public final void play(int loopCount) {

		if (!working || player == null) {
			return;
		}

		try {
			if (volumeControl != null) {
				volumeControl.setLevel(volume);
			}
			// A loop count of -1 repeats until stopped; calling this while the player is still
			// started throws, and the catch only prints the exception.
			player.setLoopCount(loopCount);
			player.start();
		} catch (Exception ex) {
			System.out.println(ex);
		}

	}

	public final void stop() {

		if (!working || player == null) {
			return;
		}

		if (player.getState() == Player.STARTED) {
			try {

				player.stop();

			} catch (Exception ex) {
				System.out.println(ex);
			}
		}
	}

	//destructor
	private void release() {
		if (player != null) {
			this.stop();
			// Spins until the player has left STARTED, so close never runs on a playing player.
			while (player.getState() == Player.STARTED) {
			}
			player.close();
			player = null;
		}
	}
}
