// Stand-in for the native libmad glue that AudioPlayer calls: it decodes, with JLayer, the MP3
// bytes [pos, pos + len) of the data file into mono 16-bit samples.
package com.teltanix.libmad;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

public class NativeMP3Decoder {
	private String path;
	private Bitstream bitstream;
	private Decoder decoder;
	private Header header;
	private short[] frame = new short[0];
	private int frameLength, framePos;
	private int sampleRate;

	public int SetDataFile(String path) {
		this.path = path;
		return new File(path).isFile() ? 0 : -1;
	}

	/** Opens the clip at [pos, pos + len) of the data file; -1 when it holds no MP3 frame. */
	public int initAudioPlayer(int pos, int len) {
		closeAduioFile();
		try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
			byte[] data = new byte[len];
			file.seek(pos);
			file.readFully(data);
			bitstream = new Bitstream(new ByteArrayInputStream(data));
			decoder = new Decoder();
			header = bitstream.readFrame();
			if (header == null) {
				closeAduioFile();
				return -1;
			}
			sampleRate = header.frequency();
			return 0;
		} catch (Exception e) {
			closeAduioFile();
			return -1;
		}
	}

	public int getAudioSamplerate() {
		return sampleRate;
	}

	/** Fills size mono samples (zero-padded) and returns how many were decoded; 0 at the end. */
	public int getAudioBuf(short[] buf, int size) {
		int count = 0;
		while (count < size && nextFrame()) {
			int n = Math.min(size - count, frameLength - framePos);
			System.arraycopy(frame, framePos, buf, count, n);
			framePos += n;
			count += n;
		}
		for (int i = count; i < size; i++)
			buf[i] = 0;
		return count;
	}

	private boolean nextFrame() {
		while (framePos >= frameLength) {
			if (header == null)
				return false;
			try {
				SampleBuffer out = (SampleBuffer) decoder.decodeFrame(header, bitstream);
				bitstream.closeFrame();
				short[] pcm = out.getBuffer();
				int channels = out.getChannelCount();
				frameLength = out.getBufferLength() / channels;
				if (frame.length < frameLength)
					frame = new short[frameLength];
				for (int i = 0; i < frameLength; i++) {
					int sum = 0;
					for (int c = 0; c < channels; c++)
						sum += pcm[i * channels + c];
					frame[i] = (short) (sum / channels);
				}
				framePos = 0;
				header = bitstream.readFrame();
			} catch (Exception e) {
				header = null;
				return false;
			}
		}
		return true;
	}

	public void closeAduioFile() {
		if (bitstream != null) {
			try {
				bitstream.close();
			} catch (Exception e) {
			}
		}
		bitstream = null;
		decoder = null;
		header = null;
		frameLength = framePos = 0;
	}
}
