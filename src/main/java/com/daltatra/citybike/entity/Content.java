/*
 * Holds one question-content entry: four C_ strings, the content, a create time, evaluate text and
 * an int is_state, with no logic beyond accessors and toString; QuestContent carries a list of
 * these.
 */
package com.daltatra.citybike.entity;

public class Content {

	private String C_1;
	private String C_2;
	private String C_3;
	private String C_4;
	private String content;
	private String create_time;
	private String evaluate;
	/**
	 * An int, so it reads as 0 until setIs_state is called.
	 */
	private int is_state;

	public String getEvaluate() {
		return evaluate;
	}

	public void setEvaluate(String evaluate) {
		this.evaluate = evaluate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getC_4() {
		return C_4;
	}

	public void setC_4(String c_4) {
		C_4 = c_4;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getC_1() {
		return C_1;
	}

	public void setC_1(String c_1) {
		C_1 = c_1;
	}

	@Override
	public String toString() {
		// Lists every field except evaluate, in an order that differs from the declarations.
		return "Content [content=" + content + ", C_4=" + C_4
				+ ", create_time=" + create_time + ", C_1=" + C_1 + ", C_2="
				+ C_2 + ", C_3=" + C_3 + ", is_state=" + is_state + "]";
	}

	public String getC_2() {
		return C_2;
	}

	public void setC_2(String c_2) {
		this.C_2 = c_2;
	}

	public String getC_3() {
		return C_3;
	}

	public void setC_3(String c_3) {
		this.C_3 = c_3;
	}

	public int getIs_state() {
		return is_state;
	}

	public void setIs_state(int is_state) {
		this.is_state = is_state;
	}

}
