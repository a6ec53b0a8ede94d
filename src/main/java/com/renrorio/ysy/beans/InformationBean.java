/*
 * Immutable activity details; Utils.analyInformation_yi fills any missing key with an empty
 * string.
 */
package com.renrorio.ysy.beans;

/**
 * 活动详情
 */
public class InformationBean {
	private String title;
	private String content;
	private String time;
	private String collect;

	public InformationBean(String title, String content, String time, String collect) {
		this.title = title;
		this.content = content;
		this.time = time;
		this.collect = collect;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public String getCollect() {
		return collect;
	}
}
