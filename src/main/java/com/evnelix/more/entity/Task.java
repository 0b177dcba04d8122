package com.evnelix.more.entity;

/**
 * One free-coin task of the member task list; status 1 = reward ready to claim, 2 = not done,
 * 3 = claimed; go_to names the page that does the task.
 */
public class Task {

	private String tid;
	private String name;
	private String goldcoin;
	/**
	 * Holds the text "1", "2" or "3". Only status has a setter, so a row can be moved to "3" once
	 * claimed.
	 */
	private String status;
	private String go_to;

	public String getTid() {
		return tid;
	}

	public String getName() {
		return name;
	}

	public String getGoldcoin() {
		return goldcoin;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getGo_to() {
		return go_to;
	}

}
