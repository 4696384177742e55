/*
 * Background thread that sends InfoCommitActivity's params through its helper and parses the reply
 * with the activity's parseResult. It writes the raw reply and the command back into the
 * activity's fields before posting on its mHander.
 */
package com.daltatra.citybike;

/**
 * 提交留言的线程：应答交给InfoCommitActivity，消息1为收到应答，消息2为网络错误。
 */
public class SendMessageThread extends Thread {
	private InfoCommitActivity activity;

	public SendMessageThread(InfoCommitActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String response = activity.helper.sendMessage(activity, activity.params);
		activity.response = response;
		activity.resultCmd = activity.parseResult(response);
		if (activity.resultCmd == null) {
			activity.mHander.sendEmptyMessage(2);
			return;
		}
		if (!activity.resultCmd.equals("SENDMSGSUCC")) {
			// 失败时提示服务器的DESCRIPT
			activity.response = activity.resultCmd;
		}
		activity.mHander.sendEmptyMessage(1);
	}
}
