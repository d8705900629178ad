/*
 * Serializable record of one transition: its index in the transition list, its id and its length
 * in seconds.
 */
package org.xvideo.videoeditor.database;

import java.io.Serializable;

public class FxTransEntityNew implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static final float DEFAULT_TRANS_TIME = 1.0f;


	/**
	 * index and transId start at -1, and duration starts at DEFAULT_TRANS_TIME, one second.
	 */
	public FxTransEntityNew()
	{
		// 转场索引，指向整个转场效果阵列:
		index = -1;

		// 转场ID
		transId = -1;

		// 转场时长(s)
		duration = DEFAULT_TRANS_TIME;
	}


	@Override
	public String toString()
	{
		String result = "FxTransEntity Object Info:\n";
		result += "transId:" + transId + "\n";
		result += "duration:" + duration + "\n";

		return result;
	}


	// 转场索引，指向整个转场效果阵列:
	public int index;

	// 转场ID
	public int transId;

	// 转场时长(s)
	public float duration;

}
