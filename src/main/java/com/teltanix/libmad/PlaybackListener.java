package com.teltanix.libmad;

/**
 * 播放结束监听器接口
 * @see AudioPlayer#setListener
 */
public interface PlaybackListener {
	/**
	 * 播放结束时调用此函数. 此函数不在UI线程中运行.
	 * @param position 已解码播放的音频数据总量.
	 */
    public abstract void onFinished(int position);
}
