/*
 * Plays one bundled WAV resource through a single shared Clip, and can push a volume value to the
 * speaker, headphone and line-out ports of every mixer the system reports. play() gets the audio
 * stream and releases any earlier clip. It then tries gain controls on a new clip, calls
 * setGain(1F), and only then opens, starts and loops the clip. stop() releases the same clip
 * field, which is the only state play and stop share.
 */
package com.selnolia.core.sound;

import com.selnolia.view2.components.JOFrame;

import java.io.IOException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.Port;
import javax.sound.sampled.UnsupportedAudioFileException;

public class AudioPlayer {
	
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static AudioPlayer instance = null;
	/**
	 * The clip now playing; null before the first play and after stop.
	 */
	private Clip clip;
	
	public static AudioPlayer getInstance() {
		if (instance == null) {
			instance = new AudioPlayer();
		}
		return instance;
	}
	
	
	/**
	 * loop is passed to Clip.loop as the number of extra passes from the end back to the start, so
	 * 0 plays once, 2 plays three times and Clip.LOOP_CONTINUOUS repeats until stop.
	 */
	public void play(int loop) {
        try {
            AudioInputStream audioIn = AudioSystem.getAudioInputStream(this.getClass().getResource("/sounds/pluck-pcm8.wav"));
            // The earlier clip is stopped and closed before a new one is made, so only one clip
            // plays at a time.
            if (clip != null) {
                clip.stop();
                clip.close();
                clip = null;
            }

            // Returning here leaves clip null, since any earlier clip was already released above.
            if (audioIn == null) {
                System.out.println("NAO ACHOU ARQUIVO DE AUDIO....");
                return;
            }
            
            clip = AudioSystem.getClip();
            
            try {
				// Each control is tried in its own block, so an unsupported control type only
				// prints a stack trace and playback still goes on; MASTER_GAIN values are in
				// decibels.
				FloatControl volume = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
				volume.setValue(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
            
            try {
				FloatControl volume = (FloatControl) clip.getControl(FloatControl.Type.VOLUME);
				volume.setValue(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
            
            // Sets the volume of the system output ports, not of this clip.
            setGain(1F);
            
            // The clip must be opened with the stream before it can start or loop.
            clip.open(audioIn);
            clip.start();
            clip.loop(loop);
        } catch (UnsupportedAudioFileException | IOException | LineUnavailableException e) {
            e.printStackTrace();
        }
	}
	
	
	/**
	 * For every mixer, tries its SPEAKER, HEADPHONE and LINE_OUT ports in turn. Each port has its
	 * own try-with-resources, so a mixer without that port, or a failed open, is silently skipped
	 * and the next port is still tried. Each port is closed when its block ends.
	 */
	public void setGain(float volume) {
		System.out.println("AudioPlayer.setGain() "+volume);
		
		try {
			for(Mixer.Info info: AudioSystem.getMixerInfo()){
				Mixer mixer = AudioSystem.getMixer(info);
				
				System.out.println("MIXER: "+mixer);
				System.out.println("MIXER:OK ");
				 
				// Try controlling the SPEAKER
				try (Port port = (Port) mixer.getLine(Port.Info.SPEAKER);) {
				    System.out.println("port "+port);
				    port.open();
				    
				    if (port.isControlSupported(FloatControl.Type.VOLUME)) {
				 
				    	System.out.println("VLOLUME OK  SPEAKER"+port);
				    
				        FloatControl volumeControl = (FloatControl) port.getControl(FloatControl.Type.VOLUME);
				        // A value outside the control's minimum to maximum range throws, and the
				        // empty catch below ignores it.
				        volumeControl.setValue(volume);
				    }
				} catch (Exception ex) {
				}
		
				 
				// Try controlling the HEADPHONE
				try (Port port = (Port) mixer.getLine(Port.Info.HEADPHONE);) {
				    System.out.println("port "+port);
				    port.open();
				    
				    if (port.isControlSupported(FloatControl.Type.VOLUME)) {
				 
				    	System.out.println("VLOLUME OK  HEADPHONE " + port);
				    	
				    	FloatControl volumeControl = (FloatControl) port.getControl(FloatControl.Type.VOLUME);
				    	volumeControl.setValue(volume);
				    }
				} catch (Exception ex) {
				}
				 
				// Try controlling the LINE_OUT
				try (Port port = (Port) mixer.getLine(Port.Info.LINE_OUT);) {
				    System.out.println("port "+port);
				    port.open();
				    
				    if (port.isControlSupported(FloatControl.Type.VOLUME)) {
				 
				    	System.out.println("VLOLUME OK  LINE_OUT " + port);
				    
				        FloatControl volumeControl = (FloatControl) port.getControl(FloatControl.Type.VOLUME);
				        volumeControl.setValue(volume);
				    }
				} catch (Exception ex) {
				    
				}
			}
		} catch (Exception e) {
			
		}
	}
	

	/**
	 * Does nothing when no clip exists; the next play makes a fresh clip.
	 */
	public void stop() {
		if (clip != null) {
			clip.stop();
			clip.close();
			clip = null;
		}
	}
	
	/**
	 * Only creates a JOFrame and shows it; no sound is played here.
	 */
	public static void main(String[] args) {
		JOFrame f = new JOFrame();
		f.setVisible(true);
	}
}
